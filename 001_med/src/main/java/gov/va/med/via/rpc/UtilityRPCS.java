/*
 * Wraps two broker calls behind a protocol check. When the connection's data source protocol is
 * exactly "VISTA", each public method builds a request string with VistaQuery, sends it through
 * cxn.query and casts the reply to String. Other protocols return without querying: null for the
 * welcome message and an empty string for the timestamp. Any exception along the way, including a
 * failed cast, is rethrown wrapped in RPCException.
 */
package gov.va.med.via.rpc;

import gov.va.med.via.rpc.site.DataSource;

import java.util.Map;

public class UtilityRPCS
{

    public static String getWelcomeMessage (RPCConnection cxn) throws RPCException
    {
        try
        {
            // If the data source isn't vista, the welcome message isn't 
            // available.
            if ( !isVamcDataSource (cxn.getDataSource()) )
                return null;

            String request = buildGetWelcomeMessageRequest();
            String response = (String)cxn.query(request);
            return response;
        }
        catch ( Exception e )
        {
            throw new RPCException (e);
        }
    }


    private static String buildGetWelcomeMessageRequest()
    {
        VistaQuery vq = new VistaQuery ("XUS INTRO MSG");
        return vq.buildMessage();
    }


    public static boolean isVamcDataSource (DataSource dataSource)
    {
        // The match is case-sensitive. A null protocol throws here, and the callers' catch turns
        // that into an RPCException.
        return dataSource.getProtocol().equals ("VISTA");
    }


    public static String getTimestamp (RPCConnection cxn) throws RPCException
    {
        try
        {
            // If the data source isn't vista, the timestamp isn't available.
            if ( !isVamcDataSource (cxn.getDataSource()) )
                return "";

            String request = buildGetTimestampRequest();
            String response = (String)cxn.query(request);
            return response;
        }
        catch ( Exception e )
        {
            throw new RPCException (e);
        }
    }


    private static String buildGetTimestampRequest()
    {
        VistaQuery vq = new VistaQuery ("ORWU DT");
        vq.addParameter (vq.LITERAL, "NOW");
        return vq.buildMessage();
    }


    public static Map getPatientTypes()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
