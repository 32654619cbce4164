package gov.va.med.br.clinical.services.generated.vdif;

import gov.va.med.web.ssoi.core.model.AbstractTO;

/**
 * A patient of the VDIF patient service: the request's identifiers (local pid = the DFN at the
 * site, MPI pid = the ICN without its checksum) and the selected patient's demographics. A failed
 * call carries a fault instead.
 */
public class PatientTO extends AbstractTO
{
    private static final long serialVersionUID = 1L;

    private String localPid;
    private String mpiPid;
    private String name;
    private String dob;
    private String deceasedDate;
    private String maritalStatus;

    public String getLocalPid()
    {
        return localPid;
    }

    public void setLocalPid(String localPid)
    {
        this.localPid = localPid;
    }

    public String getMpiPid()
    {
        return mpiPid;
    }

    public void setMpiPid(String mpiPid)
    {
        this.mpiPid = mpiPid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** @return the date of birth, yyyy-MM-dd */
    public String getDob()
    {
        return dob;
    }

    public void setDob(String dob)
    {
        this.dob = dob;
    }

    /** @return the date of death, yyyy-MM-dd, or empty */
    public String getDeceasedDate()
    {
        return deceasedDate;
    }

    public void setDeceasedDate(String deceasedDate)
    {
        this.deceasedDate = deceasedDate;
    }

    public String getMaritalStatus()
    {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus)
    {
        this.maritalStatus = maritalStatus;
    }
}
