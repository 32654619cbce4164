package gov.va.med.via.rpc.client;

import gov.va.med.via.rpc.DictionaryHashList;
import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of RpcClient that allows an SSO-I token to authenticate 
 * a user to VistA.
 */
public final class SsoRpcClient extends RpcClient {
	/** The SSO-I token to authenticate with. */
	private String ssoToken;
	
	/**
	 * Creates an RPC client using the SSO authentication method.
	 * @param ssoToken the stringified SSOI token
	 * @param brokerContext
	 * @param siteCode
	 * @throws IllegalArgumentException if constructor arguments are null
	 * @throws RPCException
	 */
	public SsoRpcClient(String ssoToken, String brokerContext, String siteCode) throws RPCException{

		// Java requires super first, so siteCode goes to the connection lookup before the null
		// checks below run.
		super(siteCode);
		
		String errConst = "RPCClient - constructor {} argument cannot be null.";
		if (ssoToken == null) {
			throw new IllegalArgumentException(errConst.replace("{}", "ssoToken"));
		}
		if (siteCode == null) {
			throw new IllegalArgumentException(errConst.replace("{}", "siteCode"));
		}
		if (brokerContext == null) {
			throw new IllegalArgumentException(errConst.replace("{}", "brokerContext"));
		}
		
		setSsoToken(ssoToken);
		setContext(brokerContext);
	}
	
	/**
	 * Same sign-on setup as access/verify login, but the user is validated with XUS ESSO VALIDATE
	 * against the SSO-I token.
	 */
	@Override
	protected String authenticateUser() throws RPCException {
		String duz = null;
		this.initializeSignOnSetup();
		
		// build query to authenticate via SSO VistA RPC
		VistaQuery vq = new VistaQuery("XUS ESSO VALIDATE");
		DictionaryHashList list = new DictionaryHashList();
		// The token is sent as a global list keyed "1", "2", … with chunks of at most 200
		// characters. For example, a 450-character token gives "1"=200, "2"=200, "3"=50.
		int MAX_CHAR_LEN = 200;
		List<String> tokenizedTokenList = this.tokenizeStringByLen(MAX_CHAR_LEN, this.ssoToken);
		for (int i = 0; i < tokenizedTokenList.size(); i++) {
			String idx = Integer.toString(i + 1);
			list.add(idx, tokenizedTokenList.get(i));
		}
		vq.addParameter(vq.GLOBAL, list);
		//Query the service
		VistaResponse vr = executeMultiQuery(vq);
		// parse response
		duz = parseDuz(vr);
		String msg = parseMessage(vr);
		
		// parseDuz returns null for a missing or blank first line, so this covers both.
		if (duz == null) {
			throw new RPCException("Provider DUZ cannot be an empty string");
		}	
		
		// A DUZ of "0" always fails, using the server message when a non-blank one comes with it.
		if (duz.equals("0")){
			throw new RPCException(msg != null ? msg : "SSO token was not accepted");
		}
		
		// set XWB context
		createContextInRpcConnection(getContext());
		setIsAuthenticated(true);
		
		return duz;
	}
	
	/**
	 * Parses a string into a list of strings divided by the 'len'. Used to break up
	 * SSO tokens into a list of strings of at most 200 chars.
	 * @param len the length to parse the string up to
	 * @param baseString the string to break up
	 * @return the tokenized string list, or null if tokenization fails
	 */
	private List<String> tokenizeStringByLen(int len, String baseString) {
		List<String> strings = new ArrayList<String>();

		//Replace control characters 
		baseString = baseString.replace("\t", "").replace("\n", "").replace("\r", "");
		
		if (baseString.length() <= len) {
			//No need to tokenize
			strings.add(baseString);
		} else {
			//Need to tokenize
			char[] charAry = baseString.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < charAry.length; i++) {
				sb.append(charAry[i]);
				// A chunk closes as soon as it reaches len, so a length that is an exact multiple
				// of len leaves no empty trailing chunk. The last shorter chunk is added at the
				// final index.
				if (sb.length() >= len) {
					strings.add(sb.toString());
					sb = new StringBuffer();
				} else if (i == charAry.length - 1) {
					strings.add(sb.toString());
				}
			}
		}
		return strings.size() == 0 ? null : strings;
	}

	/**
	 * @return the SSO-I token associated with this client.
	 */
	public String getSsoToken() {
		return ssoToken;
	}
	/**
	 * @param ssoToken changes the token to be used for authentication and storage.
	 */
	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}
	/**
	 * Returns the Provider DUZ from the VistA response.
	 * @return
	 */
	private static String parseDuz(VistaResponse vistaResponse){
		return trimToNull(vistaResponse.getPiece("\r\n", 1));
	}
	
	/**
	 * Returns the Message from the VistA response.
	 * @return
	 */
	private static String parseMessage(VistaResponse vistaResponse){
		return trimToNull(vistaResponse.getPiece("\r\n", 4));
	}
	/**
	 * Utility method which performs both a string trim operation
	 * and converts the string to null if it is then empty or equal
	 * to null. 
	 * @param str the string to be trimmed.
	 * @return the trimmed string, or null if empty.
	 */
	private static String trimToNull(String str){
		// Whitespace-only counts as absent, and values are trimmed, e.g. " 42 " gives "42".
		return str == null || str.trim().equals("") ? null : str.trim();
	}
}
