package gov.va.med.via.rpc.client;

import gov.va.med.via.rpc.RPCException;

public class RpcClientFactory {
	
	/**
	 * Creates an RPC client to authenticate using the Vista AV Code authentication method.
	 * @param accessCode the user's access code
	 * @param verifyCode the user's verify code
	 * @param applicationContext the RPC context
	 * @param siteCode the Vista site code 
	 * @return an RPC client object
	 * @throws RPCException if the RPC object could not be created
	 */
	public static RpcClient createAvRpcClient(String accessCode, String verifyCode, String applicationContext, 
			String siteCode) throws RPCException {
		
		// Both codes are required here. A null context passes this check and is rejected by the
		// AvRpcClient constructor with IllegalArgumentException instead.
		if (accessCode != null && verifyCode != null) {
			return new AvRpcClient(accessCode, verifyCode, applicationContext, siteCode);
		}
		throw new RPCException("RpcClientFactory could not create an RpcClient with provided arguments.");
	}
	
	/**
	 * Creates an RPC client to authenticate using the Single Sign On (SSO-I) authentication method.
	 * @param ssoToken the VISTA SSO-I token
	 * @param applicationContext the RPC context
	 * @param siteCode the Vista site code 
	 * @return an RPC client object
	 * @throws RPCException if the RPC object could not be created
	 */
	public static RpcClient createSsoRpcClient(String ssoToken, String applicationContext, 
			String siteCode) throws RPCException
	{
		// Only the token is checked here. SsoRpcClient checks the context and site code itself,
		// with IllegalArgumentException.
		if (ssoToken != null) {
			return new SsoRpcClient(ssoToken, applicationContext, siteCode);
		}
		throw new RPCException("RpcClientFactory could not create an RpcClient with provided arguments.");		
	}
}
