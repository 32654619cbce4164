package gov.va.med.br.psd.psdInterface.framework;

import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;

import java.util.HashMap;

import javax.resource.ResourceException;

/**
 * Opens the VistALink connections of the patient service requests.
 */
public class VistaLinkAdapter
{
    /**
     * Opens a connection to the VistA system of a division. With security type "PROXY" (the only
     * one the requests use) the "DUZ" value is the application proxy user name that the connection
     * signs on as, and the requests run as that proxy user.
     *
     * @param params "SECURITYTYPE", "DUZ" and "USERDIVISION" (the station number)
     */
    public static VistaLinkConnection getVistaLinkConnection(HashMap params) throws ResourceException
    {
        return new VistaLinkConnection((String) params.get("USERDIVISION"), (String) params.get("DUZ"), null);
    }
}
