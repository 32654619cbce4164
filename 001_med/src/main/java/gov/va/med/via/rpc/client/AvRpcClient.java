package gov.va.med.via.rpc.client;

import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;

/**
 * Authenticates with one encrypted "access;verify" string sent to XUS AV CODE. The string is kept
 * on the client, so login can run again after a disconnect without asking for the codes.
 */
public class AvRpcClient extends RpcClient {

	private String encryptedAvCode = "";
	
	/**
	 * Do NOT use this constructor directly, use RpcClientFactory instead.
	 * Construct client with encrypted AV code and Broker context.
	 * @param encryptedAvCode
	 * @param brokerContext
	 * @param siteCode
	 * @throws RPCException
	 */
	public AvRpcClient(String encryptedAvCode, String brokerContext, String siteCode) throws RPCException {

		super(siteCode);
		
		if (encryptedAvCode == null || brokerContext == null) {
			throw new IllegalArgumentException("RPCClient - constructor arguments cannot be null.");
		}
		
		this.encryptedAvCode = encryptedAvCode;
		setContext(brokerContext);
	}
	
	/**
	 * This constructor leaves the code empty and the context null. Call setEncryptedAvCode and
	 * setContext before login, or the broker call and the context creation get empty input.
	 */
	public AvRpcClient(String siteCode) throws RPCException {
		super(siteCode);
	}
	
	/**
	 * Do NOT use this constructor directly, use RpcClientFactory instead.
	 * Construct client with access and verify codes and Broker context.
	 * @param accessCode
	 * @param verifyCode
	 * @param brokerContext
	 * @param siteCode
	 * @throws RPCException
	 */
	public AvRpcClient(String accessCode, String verifyCode, String brokerContext, String siteCode) throws RPCException {
		// The codes are joined with ";" before encryption, so "ABC" and "XYZ" become "ABC;XYZ".
		// Nulls are checked only after this, which is why the factory rejects them first.
		this(VistaQuery.encrypt(accessCode + ";" + verifyCode), brokerContext, siteCode);
	}
	
	@Override
	protected String authenticateUser() throws RPCException {
		
		String duz = null;
		
		// Sign-on setup has to run on the connection before XUS AV CODE is sent.
		initializeSignOnSetup();
		
		// query XUS AV CODE (DUZ returned for success, blank for failure)
		VistaQuery vq = new VistaQuery("XUS AV CODE");
		vq.addParameter(vq.LITERAL, encryptedAvCode);
		VistaResponse vr = executeMultiQuery(vq);
		
		// A response with no seventh line counts as a failure, and its fourth line carries VistA's
		// message. The stored code is cleared, so a retry needs setEncryptedAvCode.
		if(vr.getPiece("\r\n", 7) == null){
			encryptedAvCode = "";
			throw new RPCException(vr.getPiece("\r\n", 4));
		}
		else{
			duz = vr.getPiece("\r\n", 1);
			
			if (duz == null || duz.trim().equals("")) {
				throw new RPCException("Provider DUZ cannot be an empty string");
			}

			// A DUZ of 0 always fails, with VistA's message when one comes with it
			if(duz.trim().equals("0")) {
				throw new RPCException(vr.getPiece("\r\n", 4));
			}
			
			// A greeting that cannot be read from the eighth line becomes "" rather than failing
			// the login.
			try{
				setGreeting(vr.getPiece("\r\n", 8));
				
			}catch(Exception e){
				setGreeting("");
			}	
			
			// set XWB context
			createContextInRpcConnection(getContext());
			// Marked authenticated only after the context is created. If XWB CREATE CONTEXT
			// throws, the flag stays false.
			setIsAuthenticated(true);
		}
		
		return duz;
	}
	
	public void setEncryptedAvCode(String encryptedAvCode) {
		this.encryptedAvCode = encryptedAvCode;
	}

}
