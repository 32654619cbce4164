package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.IIdentifier;
import gov.va.med.br.psd.psdInterface.common.IInstitution;
import gov.va.med.br.psd.psdInterface.common.Identifier;
import gov.va.med.br.psd.psdInterface.common.Institution;
import gov.va.med.br.psd.psdInterface.common.VistaDate;
import gov.va.med.br.psd.psdInterface.delegate.PatientServiceRequest;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.framework.VistaLinkAdapter;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;
import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;
import gov.va.med.vistalink.rpc.RpcRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Gets the patient service document of a patient from VistA, and reads the parts that every data
 * group shares. Its subclasses read one data group each.
 * <p>
 * The document is the reply of the VistA RPC {@value #RPC_NAME} (context {@value #RPC_CONTEXT}),
 * whose parameters are the ICN, a list of the requested services (subscripts "1".."n", values the
 * DataSet names of {@link gov.va.med.br.psd.psdInterface.common.RequestedServices}) and the FileMan
 * date the data is wanted for. Its shape:
 * <pre>
 * &lt;Patient&gt;
 *   &lt;Identifier ICN="" DFN="" SSN="" FullName="" PrimaryLongId="" PrimaryShortId="" DateOfBirth=""/&gt;
 *   &lt;Institution StationNumber="" Name=""/&gt;
 *   &lt;DataSet Name="(one per requested service)" (attributes)&gt;(row elements)&lt;/DataSet&gt;
 * &lt;/Patient&gt;
 * </pre>
 * or {@code <Patient><Error>text</Error></Patient>} when VistA has no data for the patient. Dates are
 * FileMan dates ({@link VistaDate}); an empty attribute is no value.
 */
public class PatientServiceDAO
{
    private static final Logger log = LogManager.getLogger(PatientServiceDAO.class);

    /** The patient service RPC and the context it runs in. */
    public static final String RPC_NAME = "ANRV PATIENT SERVICE DATA";
    public static final String RPC_CONTEXT = "ANRVJ_BLINDREHAB";

    private IIdentifier _identifier = null;
    private IInstitution _institution = null;

    /**
     * Asks VistA for the requested services of the request's patient.
     *
     * @param conn the connection to use; null: one is opened for this request and closed after it
     */
    public Document buildDocument(PatientServiceRequest req, VistaLinkConnection conn) throws Exception
    {
        VistaLinkConnection vlConn = conn;
        if ( conn == null )
        {
            HashMap params = new HashMap();
            params.put("SECURITYTYPE", req.getSecurityMethod());
            params.put("DUZ", req.getUserCredential());
            params.put("USERDIVISION", req.getUserDivision());
            vlConn = VistaLinkAdapter.getVistaLinkConnection(params);
        }
        try
        {
            RpcRequest rpc = new RpcRequest(RPC_CONTEXT);
            rpc.setRpcName(RPC_NAME);
            Map services = new LinkedHashMap();
            for (int i = 0; i < req.getRequestedServicesSize(); i++)
            {
                services.put(String.valueOf(i + 1), req.getRequestedService(i).getDescription());
            }
            rpc.getParams().setParam(1, "string", req.getPatientIdentifier().getICN());
            rpc.getParams().setParam(2, "array", services);
            rpc.getParams().setParam(3, "string", req.getRequestedFileManDate());
            String xml = vlConn.executeRPC(rpc).getResults();
            log.debug("PatientServiceDAO.buildDocument -> {} for {}", RPC_NAME, req.getPatientIdentifier().getICN());
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        finally
        {
            if ( conn == null )
            {
                vlConn.close();
            }
        }
    }

    /**
     * @return true, with the error put on the transfer object, when the document reports an error
     */
    protected boolean hasErrors(IPatientServiceTO psto, Document doc) throws JaxenException
    {
        Element error = (Element) new DOMXPath("Patient/Error").selectSingleNode(doc);
        if ( error == null )
        {
            return false;
        }
        psto.setErrorCheck(true);
        psto.setErrorMessage(error.getTextContent());
        return true;
    }

    /**
     * Reads the identifier and institution of the document into this DAO; a found identifier is
     * marked on the transfer object as common data found.
     */
    protected void checkForIdentifierAndInstitution(IPatientServiceTO psto, Document doc) throws JaxenException
    {
        Element id = (Element) new DOMXPath("Patient/Identifier").selectSingleNode(doc);
        if ( id != null )
        {
            _identifier = new Identifier(id.getAttribute("ICN"), id.getAttribute("DFN"), id.getAttribute("SSN"),
                id.getAttribute("FullName"), id.getAttribute("PrimaryLongId"), id.getAttribute("PrimaryShortId"),
                getDate(id, "DateOfBirth"));
            psto.setCommonFound(true);
        }
        Element inst = (Element) new DOMXPath("Patient/Institution").selectSingleNode(doc);
        if ( inst != null )
        {
            _institution = new Institution(inst.getAttribute("StationNumber"), inst.getAttribute("Name"));
        }
    }

    /**
     * Runs the error and identifier checks and returns the DataSet of a data group.
     *
     * @return the DataSet, or null when the document reports an error
     * @throws PatientServiceException the document has no such DataSet
     */
    protected Element getDataSet(Document doc, IPatientServiceTO psto, String name) throws PatientServiceException
    {
        try
        {
            if ( hasErrors(psto, doc) )
            {
                return null;
            }
            checkForIdentifierAndInstitution(psto, doc);
            Element dataSet = (Element) new DOMXPath("Patient/DataSet[@Name='" + name + "']").selectSingleNode(doc);
            if ( dataSet == null )
            {
                throw new PatientServiceException("The patient document has no " + name + " data");
            }
            return dataSet;
        }
        catch ( JaxenException ex )
        {
            throw new PatientServiceException("JaxenException caught in PatientServiceDAO.getDataSet(...) " + ex.getMessage());
        }
    }

    /** @return the row elements of that name under the DataSet, in document order (none for null) */
    protected static List<Element> getRows(Element dataSet, String name)
    {
        List<Element> rows = new ArrayList<>();
        NodeList nl = dataSet == null ? null : dataSet.getElementsByTagName(name);
        for (int i = 0; nl != null && i < nl.getLength(); i++)
        {
            rows.add((Element) nl.item(i));
        }
        return rows;
    }

    /** @return the attribute's value, "" when absent or when there is no element */
    protected static String getValue(Element e, String name)
    {
        return e == null ? "" : e.getAttribute(name);
    }

    /** @return the attribute as a date, null when it is empty */
    protected static VistaDate getDate(Element e, String name)
    {
        String value = getValue(e, name);
        return value.isEmpty() ? null : new VistaDate(value);
    }

    public IIdentifier getIdentifier()
    {
        return _identifier;
    }

    public IInstitution getInstitution()
    {
        return _institution;
    }
}
