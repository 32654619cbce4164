package gov.va.med.vistalink.rpc;

/**
 * Stands in for the VistALink library's RPC response: the reply text of the RPC.
 */
public class RpcResponse
{
    private final String results;

    public RpcResponse(String results)
    {
        this.results = results;
    }

    public String getResults()
    {
        return results;
    }
}
