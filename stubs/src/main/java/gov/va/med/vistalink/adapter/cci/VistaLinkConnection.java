package gov.va.med.vistalink.adapter.cci;

import gov.va.med.exception.FoundationsException;
import gov.va.med.via.rpc.DictionaryHashList;
import gov.va.med.via.rpc.RPCConnection;
import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.site.SiteException;
import gov.va.med.vistalink.adapter.record.VistaLinkFaultException;
import gov.va.med.vistalink.rpc.RpcRequest;
import gov.va.med.vistalink.rpc.RpcResponse;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.resource.ResourceException;

/**
 * Stands in for the VistALink library's connection to one VistA system. It carries each request to
 * the VistA broker over the broker protocol (001_med {@link RPCConnection} and {@link VistaQuery};
 * host and port of the station's site from the site table, the site being the leading digits of the
 * station number, so "442GC" goes to 442).
 * <p>
 * As VistALink does, the connection signs on as an application proxy, never with access/verify
 * codes: each request opens a broker session, runs the stand-in RPC "XUS PROXY SIGNON" (proxy user
 * name, DUZ) and then "XWB CREATE CONTEXT" with the request's context before the RPC itself. With a
 * DUZ the request runs as that user, vouched for by the proxy; without one it runs as the proxy.
 * The session stays open until the next request or {@link #close()}.
 */
public class VistaLinkConnection
{
    private static final Pattern SITE_CODE = Pattern.compile("^[0-9]+");

    private final RPCConnection rpc;
    private final String proxyUserName;
    private final String duz;

    /**
     * @param stationNumber the station (division) whose VistA system is reached
     * @param proxyUserName the application proxy user the connection signs on as
     * @param duz the user the requests run as; null or empty: the proxy user
     * @throws ResourceException if the station's site is not in the site table
     */
    public VistaLinkConnection(String stationNumber, String proxyUserName, String duz) throws ResourceException
    {
        Matcher site = SITE_CODE.matcher(stationNumber == null ? "" : stationNumber);
        try
        {
            this.rpc = new RPCConnection(site.lookingAt() ? site.group() : stationNumber);
        }
        catch ( SiteException e )
        {
            throw new ResourceException("No VistA system for station " + stationNumber + ": " + e.getMessage(), e);
        }
        this.proxyUserName = proxyUserName;
        this.duz = duz == null ? "" : duz;
    }

    /**
     * Signs on, creates the request's context and runs the RPC.
     *
     * @return the RPC's reply text
     * @throws VistaLinkFaultException VistA refused the sign-on or context, or answered with an error
     * @throws FoundationsException the broker could not be reached
     */
    public RpcResponse executeRPC(RpcRequest request) throws VistaLinkFaultException, FoundationsException
    {
        closeSession();
        try
        {
            rpc.connect();
        }
        catch ( RPCException e )
        {
            throw new FoundationsException("Cannot reach VistA: " + e.getMessage(), e);
        }
        try
        {
            VistaQuery signOn = new VistaQuery("XUS PROXY SIGNON");
            signOn.addParameter(signOn.LITERAL, proxyUserName);
            signOn.addParameter(signOn.LITERAL, duz);
            rpc.query(signOn);
            if ( request.getRpcContext() != null )
            {
                VistaQuery context = new VistaQuery("XWB CREATE CONTEXT");
                context.addEncryptedParameter(context.LITERAL, request.getRpcContext());
                rpc.query(context);
            }
            if ( request.getTimeOut() > 0 )
            {
                rpc.getRPCSocket().setSoTimeout(request.getTimeOut() * 1000);
            }
            VistaQuery query = new VistaQuery(request.getRpcName());
            for (Object[] param : request.getParams().getValues().values())
            {
                if ( param[1] instanceof Map<?, ?> map )
                {
                    DictionaryHashList list = new DictionaryHashList();
                    map.forEach((k, v) -> list.add(String.valueOf(k), v == null ? "" : String.valueOf(v)));
                    query.addParameter(query.LIST, list);
                }
                else
                {
                    query.addParameter(query.LITERAL, param[1] == null ? "" : String.valueOf(param[1]));
                }
            }
            return new RpcResponse(rpc.query(query).getRawResponse());
        }
        catch ( RPCException | IOException e )
        {
            closeSession();
            throw new VistaLinkFaultException(e.getMessage(), e);
        }
    }

    /**
     * Ends the open broker session, if any.
     */
    public void close() throws ResourceException
    {
        try
        {
            if ( rpc.isConnected() )
            {
                rpc.getRPCSocket().close();
            }
        }
        catch ( IOException e )
        {
            throw new ResourceException(e.getMessage(), e);
        }
    }

    private void closeSession()
    {
        try
        {
            close();
        }
        catch ( ResourceException e )
        {
            // the old session is gone either way
        }
    }
}
