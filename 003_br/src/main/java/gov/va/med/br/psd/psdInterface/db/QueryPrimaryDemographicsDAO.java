package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data object for the primary demographics: DataSet "PrimaryDemographics" with the attributes
 * Gender, Age, SecurityLevel, Remarks, MaritalStatus, ReligiousPref, DateOfDeath, DeathEnteredBy and
 * DeathEnteredByVPID. The getters give "" (0, null) when the document reported an error.
 */
public class QueryPrimaryDemographicsDAO extends PatientServiceDAO
{
    private Element _dataSet = null;

    public void parseXMLDocument(Document patientXML, IPatientServiceTO psto) throws PatientServiceException
    {
        _dataSet = getDataSet(patientXML, psto, "PrimaryDemographics");
    }

    public String getGender()
    {
        return getValue(_dataSet, "Gender");
    }

    /** @return the age in years, 0 when not given */
    public int getAge()
    {
        String age = getValue(_dataSet, "Age");
        return age.isEmpty() ? 0 : Integer.parseInt(age);
    }

    public String getSecurityLevel()
    {
        return getValue(_dataSet, "SecurityLevel");
    }

    public String getRemarks()
    {
        return getValue(_dataSet, "Remarks");
    }

    public String getMaritalStatus()
    {
        return getValue(_dataSet, "MaritalStatus");
    }

    public String getReligiousPref()
    {
        return getValue(_dataSet, "ReligiousPref");
    }

    public IVistaDate getDateOfDeath()
    {
        return getDate(_dataSet, "DateOfDeath");
    }

    public String getDeathEnteredByVPID()
    {
        return getValue(_dataSet, "DeathEnteredByVPID");
    }

    public String getDeathEnteredBy()
    {
        return getValue(_dataSet, "DeathEnteredBy");
    }
}
