package gov.va.med.vistalink.rpc;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the VistALink library's RPC request: the RPC context (the B-type option the
 * request runs under), the RPC name and its positional parameters.
 */
public class RpcRequest
{
    private String rpcContext;
    private String rpcName;
    private int timeOut;
    private final RpcRequestParams params = new RpcRequestParams();

    public RpcRequest(String rpcContext)
    {
        this.rpcContext = rpcContext;
    }

    public String getRpcContext()
    {
        return rpcContext;
    }

    public void setRpcContext(String rpcContext)
    {
        this.rpcContext = rpcContext;
    }

    public String getRpcName()
    {
        return rpcName;
    }

    public void setRpcName(String rpcName)
    {
        this.rpcName = rpcName;
    }

    /** @return the seconds to wait for the reply; 0: the broker client's default */
    public int getTimeOut()
    {
        return timeOut;
    }

    public void setTimeOut(int seconds)
    {
        this.timeOut = seconds;
    }

    public void clearParams()
    {
        params.values.clear();
    }

    public RpcRequestParams getParams()
    {
        return params;
    }

    /**
     * The parameters by position (1 is the first). Type "string" is a literal; type "array" takes a
     * Map of subscript to value (a list parameter).
     */
    public static class RpcRequestParams
    {
        final TreeMap<Integer, Object[]> values = new TreeMap<>();

        public void setParam(int index, String type, Object value)
        {
            values.put(index, new Object[] {type, value});
        }

        /** @return type and value of each parameter, in position order */
        public Map<Integer, Object[]> getValues()
        {
            return values;
        }
    }
}
