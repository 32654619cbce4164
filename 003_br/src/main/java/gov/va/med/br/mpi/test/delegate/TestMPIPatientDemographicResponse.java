/*
 * Test implementation of MPIPatientDemographicResponse. The identity getters (ICN, DFN, station,
 * SSN, names, sex, birth date) forward to the wrapped TestMPIPatientIdentifier. Death date,
 * phones, marital status and religion are held in fields of their own. When no identifier was
 * given, the forwarding getters return null, or the zero char for sex, instead of failing.
 */
package gov.va.med.br.mpi.test.delegate;

import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;
import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponseAddress;

import java.util.Date;

/**
 * This is a class specially created to implement the MPIPatientDemographicResponse interface for testing purposes.
 *
 */
public class TestMPIPatientDemographicResponse implements MPIPatientDemographicResponse
{
    /**
     * Source of every identity getter below; the constructor accepts null here.
     */
    TestMPIPatientIdentifier patientId = null;
    Date dateOfDeath = null;
    String homePhone = "";
    String workPhone = "";
    /**
     * Defaults to the zero char, the same value getSex returns when there is no identifier.
     */
    char maritalStatus = 0x00;
    String religion = "";
    /**
     * The constructor never sets this, so getAddressList returns null unless code in the same
     * package assigns the field directly.
     */
    MPIPatientDemographicResponseAddress[] addresses = null;


    /**
     * Constructor
     * @param patientId
     * @param dateOfDeath
     * @param homePhone
     * @param workPhone
     * @param maritalStatus
     * @param religion
     */
    public TestMPIPatientDemographicResponse(TestMPIPatientIdentifier patientId, Date dateOfDeath, String homePhone,
                                             String workPhone, char maritalStatus, String religion)
    {
        this.patientId = patientId;
        this.dateOfDeath = dateOfDeath;
        this.homePhone = homePhone;
        this.workPhone = workPhone;
        this.maritalStatus = maritalStatus;
        this.religion = religion;
    }


    @Override
    public String getIcn()
    {
        // A null identifier yields null rather than a NullPointerException; the other forwarding
        // getters follow the same check.
        if (patientId == null)
            return null;

        return patientId.getIcn();
    }

    public String getDfn()
    {
        if (patientId == null)
            return null;

        return patientId.getDfn();
    }

    @Override
    public String getStationNumber()
    {
        if (patientId == null)
            return null;

        return patientId.getStationNumber();
    }

    @Override
    public Date getDateOfBirth()
    {
        if (patientId == null)
            return null;

        return patientId.getDateOfBirth();
    }

    public Date getDateOfDeath()
    {
        return dateOfDeath;
    }

    public String getSsn()
    {
        if (patientId == null)
            return null;

        return patientId.getSsn();
    }

    @Override
    public String getFirstName()
    {
        if (patientId == null)
            return null;

        return patientId.getFirstName();
    }

    @Override
    public String getMiddleName()
    {
        if (patientId == null)
            return null;

        return patientId.getMiddleName();
    }

    @Override
    public String getLastName()
    {
        if (patientId == null)
            return null;

        return patientId.getLastName();
    }

    @Override
    public char getSex()
    {
        // A char cannot be null, so the zero char is the result when no identifier is present.
        if (patientId == null)
            return 0x00;

        return patientId.getSex();
    }

    public String getHomePhone()
    {
        return homePhone;
    }

    public String getWorkPhone()
    {
        return workPhone;
    }

    @Override
    public char getMaritalStatus()
    {
        return maritalStatus;
    }


    @Override
    public String getReligion()
    {
        return religion;
    }


    @Override
    public MPIPatientDemographicResponseAddress[] getAddressList()
    {
        return addresses;
    }

}
