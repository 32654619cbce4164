package gov.va.med.via.rpc;

/**
 * RPCException is thrown when a problem occurs while communicating with VistA
 *
 *
 */
public class RPCException extends java.lang.Exception
{
  public RPCException(Exception e)
  {
    super(e);
  }

  public RPCException(String error)
  {
    super(error);
  }
  
  public RPCException(String message, Throwable t)
  {
    super(message, t);
  }
}
