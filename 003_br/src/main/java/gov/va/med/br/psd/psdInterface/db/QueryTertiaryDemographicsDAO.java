/*
 * Reads the TertiaryDemographics DataSet: name parts, birth and entry details, parents' names and
 * Alias rows. parseXMLDocument must run first, since every getter reads the kept DataSet element.
 * On an error document that element stays null, so string getters give "", date getters null, list
 * getters an empty list and getMultipleBirthIndicator false.
 */
package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.Alias;
import gov.va.med.br.psd.psdInterface.common.IName;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.Name;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data object for the tertiary demographics: DataSet "TertiaryDemographics" with the attributes
 * FirstName, MiddleName, LastName, Prefix, Suffix, Degree, MultipleBirthIndicator (Y/N), Occupation,
 * CityOfBirth, StateOfBirth, WhoEnteredPatient, WhoEnteredPatientVPID, FathersName, MothersName,
 * MothersMaidenName and DatePatientEntered, and the rows {@code <Alias Row="n" Name="" SSN=""/>}.
 */
public class QueryTertiaryDemographicsDAO extends PatientServiceDAO
{
    private Element _dataSet = null;

    /**
     * getDataSet also stores the identifier and institution on this DAO and marks common data
     * found on the transfer object.
     */
    public void parseXMLDocument(Document patientXML, IPatientServiceTO psto) throws PatientServiceException
    {
        _dataSet = getDataSet(patientXML, psto, "TertiaryDemographics");
    }

    public String getFirstName()
    {
        return getValue(_dataSet, "FirstName");
    }

    public String getMiddleName()
    {
        return getValue(_dataSet, "MiddleName");
    }

    public String getLastName()
    {
        return getValue(_dataSet, "LastName");
    }

    public String getPrefix()
    {
        return getValue(_dataSet, "Prefix");
    }

    public String getSuffix()
    {
        return getValue(_dataSet, "Suffix");
    }

    public boolean getMultipleBirthIndicator()
    {
        // True only for "Y" in either case; an empty value, "N" or any other text gives false.
        return "Y".equalsIgnoreCase(getValue(_dataSet, "MultipleBirthIndicator"));
    }

    /** @return the Alias rows */
    public List getAliases()
    {
        List list = new ArrayList();
        // Matches Alias elements at any depth under the DataSet, in document order, and builds new
        // Alias objects on each call.
        for (Element row : getRows(_dataSet, "Alias"))
        {
            list.add(new Alias(getValue(row, "Name"), getValue(row, "SSN")));
        }
        return list;
    }

    public IName getNameComponents()
    {
        // Builds a new Name on each call from the same attributes as the single getters, plus
        // Degree, which has no getter of its own; absent parts are "" rather than null.
        return new Name(getFirstName(), getMiddleName(), getLastName(), getPrefix(), getSuffix(),
            getValue(_dataSet, "Degree"));
    }

    public String getOccupation()
    {
        return getValue(_dataSet, "Occupation");
    }

    public String getCityOfBirth()
    {
        return getValue(_dataSet, "CityOfBirth");
    }

    public String getStateOfBirth()
    {
        return getValue(_dataSet, "StateOfBirth");
    }

    public String getWhoEnteredPatient()
    {
        return getValue(_dataSet, "WhoEnteredPatient");
    }

    public String getWhoEnteredPatientVPID()
    {
        return getValue(_dataSet, "WhoEnteredPatientVPID");
    }

    public String getFathersName()
    {
        return getValue(_dataSet, "FathersName");
    }

    public String getMothersName()
    {
        return getValue(_dataSet, "MothersName");
    }

    public String getMothersMaidenName()
    {
        return getValue(_dataSet, "MothersMaidenName");
    }

    public IVistaDate getDatePatientEntered()
    {
        // Null when the attribute is empty; a malformed FileMan date throws NumberFormatException.
        return getDate(_dataSet, "DatePatientEntered");
    }
}
