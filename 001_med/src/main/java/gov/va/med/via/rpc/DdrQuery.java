package gov.va.med.via.rpc;

/**
 * Utility class for executing DDR requests
 *
 */
public class DdrQuery {
    private RPCConnection cxn;

    /**
     * One time constructor
     * @param cxn Connection to a VistA system on which the requests will be executed
     */
    public DdrQuery(RPCConnection cxn) {
        this.cxn = cxn;
    }

    /**
     * Executes the RPC request contained in the input parameter
     * It also takes care of setting the proper option string if necessary.
     *
     * @param request - The RPC to execute
     * @return The response from the RPC call
     * @throws RPCException Indicates an error
     */
    public String execute(String request) throws RPCException {
      String response = "";
      String currentContext = this.cxn.getCurrentContext();
      if (!currentContext.equals("VIAB WEB SERVICES OPTION")) {
          if (!this.cxn.setContext("VIAB WEB SERVICES OPTION")) {
            throw new RPCException("Unable to set CAPRI context");
          }
      }
      response = (String)this.cxn.query(request);

      if ((!currentContext.equals("VIAB WEB SERVICES OPTION")) &&
          (!this.cxn.setContext(currentContext))) {
          throw new RPCException("Unable to reset " + currentContext + " context");
      }
      return response;
    }

}
