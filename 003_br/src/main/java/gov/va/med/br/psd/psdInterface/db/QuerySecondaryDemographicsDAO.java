/*
 * Reads the SecondaryDemographics DataSet of a patient service document. parseXMLDocument must run
 * first, because every getter reads the DataSet element it keeps. Before that call, or after a
 * document with an Error element, the element is null: the string getters then give "", the date
 * getter null and the list getters an empty list.
 */
package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.Ethnicity;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.Race;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data object for the secondary demographics: DataSet "SecondaryDemographics" with the attributes
 * SecurityAssignedBy, SecuritySource, DateTimeSecurityAssigned and PrimaryCareProvider, and the rows
 * {@code <Race Row="n" Race="" MethodOfCollection=""/>} and
 * {@code <Ethnicity Row="n" Ethnicity="" MethodOfCollection=""/>}.
 */
public class QuerySecondaryDemographicsDAO extends PatientServiceDAO
{
    /**
     * Set by parseXMLDocument; getDataSet returns null for an error document and throws
     * PatientServiceException when the DataSet is missing.
     */
    private Element _dataSet = null;

    public void parseXMLDocument(Document patientXML, IPatientServiceTO psto) throws PatientServiceException
    {
        _dataSet = getDataSet(patientXML, psto, "SecondaryDemographics");
    }

    /** @return the Ethnicity rows */
    public List getEthnicities()
    {
        List list = new ArrayList();
        // getRows uses getElementsByTagName, so Ethnicity elements at any depth under the DataSet
        // match, in document order; each call builds new objects.
        for (Element row : getRows(_dataSet, "Ethnicity"))
        {
            list.add(new Ethnicity(getValue(row, "Ethnicity"), getValue(row, "MethodOfCollection")));
        }
        return list;
    }

    /** @return the Race rows */
    public List getRaces()
    {
        List list = new ArrayList();
        // Same row walk as getEthnicities, over Race elements, with a new list on each call.
        for (Element row : getRows(_dataSet, "Race"))
        {
            list.add(new Race(getValue(row, "Race"), getValue(row, "MethodOfCollection")));
        }
        return list;
    }

    public String getSecurityAssignedBy()
    {
        return getValue(_dataSet, "SecurityAssignedBy");
    }

    public String getSecuritySource()
    {
        return getValue(_dataSet, "SecuritySource");
    }

    public IVistaDate getDateTimeSecurityAssigned()
    {
        // An empty attribute gives null; a value that is not a FileMan date throws
        // NumberFormatException from the VistaDate constructor.
        return getDate(_dataSet, "DateTimeSecurityAssigned");
    }

    public String getPrimaryCareProvider()
    {
        return getValue(_dataSet, "PrimaryCareProvider");
    }
}
