/*
 * Holds an IAM session value and an application URL and turns them, with fixed issuer and type
 * values, into the form parameters of an OAuth token request.
 */
package gov.va.med.web.ssoi.core.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OAuthTokenServiceRequest {
			
		private static final String BST_TYPE = "urn:ibm:names:ISAM:oauth:iamsession:param";
		private static final String ISSUER = "https://sts.va.gov/Issuer/smtoken/SAML2";
		private static final String REQUEST_TYPE = "http://schemas.xmlsoap.org/ws/2005/02/trust/Issue";
		private static final String TOKEN_TYPE = "access_token";
		/**
		 * Placeholder kept when the constructor gets a null session.
		 */
		private String iamSession = "IAM SESSION Unknown";
		private String appURL;
		
		public OAuthTokenServiceRequest(String iamSession, String appURL) {
			if (iamSession != null) {
				// Strips every "IAMSESSION=" occurrence, so a cookie-style "IAMSESSION=abc"
				// becomes "abc".
				this.iamSession = iamSession.replace("IAMSESSION=", "");
			}
			this.appURL = appURL;
		}

		/**
		 * Builds a new list on each call, always six pairs in this order; appURL is passed as
		 * given, even if null.
		 */
		public List<NameValuePair> getRequestParamters() {
			List<NameValuePair> ret = new ArrayList<NameValuePair>();
			
			ret.add(new BasicNameValuePair("BST", this.iamSession));
			ret.add(new BasicNameValuePair("BSTtype", BST_TYPE));
			ret.add(new BasicNameValuePair("Issuer", ISSUER));
			ret.add(new BasicNameValuePair("AppliesTo", this.appURL));
			ret.add(new BasicNameValuePair("RequestType", REQUEST_TYPE));
			ret.add(new BasicNameValuePair("TokenType", TOKEN_TYPE));	
			
			return ret;
		}

		@Override
		public String toString() {
			// Lists the same six values that getRequestParamters sends, BST included.
			StringBuffer sb = new StringBuffer();
			sb.append("Token[ ");				
			sb.append("BST:").append(this.iamSession).append(", ");
			sb.append("BSTtype:").append(BST_TYPE).append(", ");
			sb.append("Issuer:").append(ISSUER).append(", ");
			sb.append("AppliesTo:").append(this.appURL).append(", ");
			sb.append("RequestType:").append(REQUEST_TYPE).append(", ");
			sb.append("TokenType:").append(TOKEN_TYPE).append(" ");
			sb.append("]");
			
			return sb.toString();
		}
				
}
