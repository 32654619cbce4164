package gov.va.med.br.psl.patient.dao;

import gov.va.med.br.psl.patient.transfer.PatientVO;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the reply of the DGRR PATIENT LOOKUP SEARCH RPC:
 * {@code <patients><patient icn="" dfn="" name="LAST,FIRST" ssn="" gender=""/>...<error>text</error></patients>}.
 * Each patient element becomes a PatientVO, each error element's text an error.
 */
public class PatientListHandler extends DefaultHandler
{
    private final ArrayList patientList = new ArrayList();
    private final ArrayList errorList = new ArrayList();
    private StringBuilder errorText;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if ( "patient".equals(qName) )
        {
            PatientVO patient = new PatientVO();
            patient.setICN(attributes.getValue("icn"));
            patient.setDFN(attributes.getValue("dfn"));
            patient.setFullName(attributes.getValue("name"));
            patient.setSSN(attributes.getValue("ssn"));
            patient.setGender(attributes.getValue("gender"));
            patient.setSensitiveRecord("1".equals(attributes.getValue("sensitive")));
            patientList.add(patient);
        }
        else if ( "error".equals(qName) )
        {
            errorText = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if ( errorText != null )
        {
            errorText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if ( "error".equals(qName) )
        {
            errorList.add(errorText.toString().trim());
            errorText = null;
        }
    }

    /** @return the PatientVOs, in reply order */
    public ArrayList getPatientList()
    {
        return patientList;
    }

    /** @return the error texts */
    public ArrayList getErrorList()
    {
        return errorList;
    }
}
