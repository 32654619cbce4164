package gov.va.med.br.psl.vista;

import gov.va.med.br.psl.common.IPLUConstants;
import gov.va.med.br.psl.patient.exception.PLVistALinkException;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.exception.FoundationsException;
import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;
import gov.va.med.vistalink.adapter.record.VistaLinkFaultException;
import gov.va.med.vistalink.rpc.RpcRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.resource.ResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the patient lookup RPCs on VistA through VistALink.
 */
public class PLVistaLinkMgr
{
    private static Logger _logger = LogManager.getLogger(PLVistaLinkMgr.class);

    private PLVistaLinkMgr()
    {
    }

    /**
     * Runs DGRR PATIENT LOOKUP SEARCH in context DGRR GUI PATIENT LOOKUP at the VistA of the user's
     * division, as the user (the credential is the DUZ). Its one parameter is a list of the search
     * keys (SEARCH_TYPE, SEARCH_VALUE, FILTER_TYPE, FILTER_VALUE, CLINIC_STARTDATE, CLINIC_ENDDATE
     * as MM/dd/yyyy, MAX_PATIENTS, SECURITYTYPE, USERDIVISION, SITE_OF_INTEREST, JOB); null values
     * are left out. The LDAP, generic id and M screen arguments are not sent.
     *
     * @return the reply: the patient list XML
     */
    public static String getPatientListXML(String searchType, String searchValue, String filterType,
        String filterValue, Date startDate, Date endDate, String securityType, String userCredential,
        String ldapServiceName, String distinguishedName, String genericId, String userDivision,
        String siteOfInterest, String mScreen, String maxPatients, String guid) throws PLVistALinkException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Map<String, String> search = new LinkedHashMap<String, String>();
        put(search, IPLUConstants.PARAM_SEARCH_TYPE, searchType);
        put(search, IPLUConstants.PARAM_SEARCH_VALUE, searchValue);
        put(search, IPLUConstants.PARAM_FILTER_TYPE, filterType);
        put(search, IPLUConstants.PARAM_FILTER_VALUE, filterValue);
        put(search, IPLUConstants.PARAM_CLINIC_STARTDATE, startDate == null ? null : dateFormat.format(startDate));
        put(search, IPLUConstants.PARAM_CLINIC_ENDDATE, endDate == null ? null : dateFormat.format(endDate));
        put(search, IPLUConstants.PARAM_MAX_NUM_RETURNED, maxPatients);
        put(search, IPLUConstants.PARAM_SECURITYTYPE, securityType);
        put(search, IPLUConstants.PARAM_USERDIVISION, userDivision);
        put(search, IPLUConstants.PARAM_VISTA_SITE_NAME, siteOfInterest);
        put(search, IPLUConstants.PARAM_GUID, guid);

        VistaLinkConnection connection = null;
        try
        {
            connection = new VistaLinkConnection(userDivision, ApplicationProperties.getProperty("ProxyUserName"),
                userCredential);
            RpcRequest request = new RpcRequest(IPLUConstants.RPC_CONTEXT_NAME);
            request.setRpcName(IPLUConstants.RPC_NAME_SEARCH);
            request.getParams().setParam(1, "array", search);
            String xml = connection.executeRPC(request).getResults();
            _logger.debug("Patient lookup for \"{}\" at {}: {}", searchValue, userDivision, xml);
            return xml;
        }
        catch (ResourceException | VistaLinkFaultException | FoundationsException e)
        {
            _logger.error("Patient lookup at " + userDivision + " failed: " + e.getMessage());
            throw new PLVistALinkException(e.getMessage());
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (ResourceException e)
            {
                _logger.error(e.getMessage());
            }
        }
    }

    private static void put(Map<String, String> search, String key, String value)
    {
        if (value != null)
        {
            search.put(key, value);
        }
    }
}
