package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates the processing of the request headers for SSOi attributes.
 */
public class SsoiAuthenticationTraits implements Serializable {

	/**
	 * Keep this value fixed while the fields stay compatible, or instances serialized earlier will
	 * not deserialize.
	 */
	private static final long serialVersionUID = -681240269613696800L;
	private String firstName;
	private String lastName;
	private String ssoiLoggedOutURL;
	private String ssoiLandingURL;
	private String secId;
	private String emailAddress;
	private String mviICN;
	private String host;
	private Cookie iamSessionCookie;
	private String transactionId;
	
	/**
	 * SSOi request header names
	 *
	 */
	public enum SsoiHeaders {
		
		/**
		 * Each constant's name() is the exact header name the constructor reads, so renaming a
		 * constant changes which header is looked up.
		 */
		SM_REALM,
		SM_AUTHDIRNAME,
		SM_USER,
		SM_USERDN,
		PROOFINGAUTH,
		VISTAIDRAW,
		ASSURLEVEL,
		ADDOMAIN,
		ADSAMACCOUNTNAME,
		ADUPN, 
		ADEMAIL,
		VAUID, 
		FIRSTNAME,
		LASTNAME, 
		SECID,
		MVIICN, 
		VISTAID,
		CORPID,
		DODEDIPNID,
		ROLE,
		ORGANIZATION, 
		ORGANIZATIONID,
		SSOI_LOGGEDOUT_URL,
		SSOI_LANDING_URL,
		ACCESSROLES,
		HOST,
		TRANSACTIONID
		
	}
	
	/**
	 * Starts as an empty list, so an instance built with the no-argument constructor never returns
	 * null from getVistASiteLogin.
	 */
	public List<VistALogin> vistASiteLogin = new ArrayList<VistALogin>();

	public SsoiAuthenticationTraits() {
	}

	/**
	 * A header the request lacks leaves its field null, and values are neither validated nor
	 * trimmed. The site list is always replaced with a new one, which is empty when VISTAID is
	 * missing.
	 */
	public SsoiAuthenticationTraits(HttpServletRequest request) {

		firstName = request.getHeader(SsoiHeaders.FIRSTNAME.name());
		lastName = request.getHeader(SsoiHeaders.LASTNAME.name());
		ssoiLandingURL = request.getHeader(SsoiHeaders.SSOI_LANDING_URL.name());
		ssoiLoggedOutURL = request.getHeader(SsoiHeaders.SSOI_LOGGEDOUT_URL.name());
		secId = request.getHeader(SsoiHeaders.SECID.name());
		emailAddress = request.getHeader(SsoiHeaders.ADEMAIL.name());
		mviICN = request.getHeader(SsoiHeaders.MVIICN.name());
		host = request.getHeader(SsoiHeaders.HOST.name());
		transactionId = request.getHeader(SsoiHeaders.TRANSACTIONID.name());
		handleIAMSessionCookie(request);
		vistASiteLogin = parseVistALoginHeader(request.getHeader(SsoiHeaders.VISTAID.name()));
	}

	
	
	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the ssoiLoggedOutURL
	 */
	public String getSsoiLoggedOutURL() {
		return ssoiLoggedOutURL;
	}

	/**
	 * @param ssoiLoggedOutURL
	 *            the ssoiLoggedOutURL to set
	 */
	public void setSsoiLoggedOutURL(String ssoiLoggedOutURL) {
		this.ssoiLoggedOutURL = ssoiLoggedOutURL;
	}

	/**
	 * @return the secId
	 */
	public String getSecId() {
		return secId;
	}

	/**
	 * @param secId
	 *            the secId to set
	 */
	public void setSecId(String secId) {
		this.secId = secId;
	}

	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * @param emailAddress
	 *            the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * @return the mviICN
	 */
	public String getMviICN() {
		return mviICN;
	}

	/**
	 * @param mviICN
	 *            the mviICN to set
	 */
	public void setMviICN(String mviICN) {
		this.mviICN = mviICN;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}


	public Cookie getIamSessionCookie() {
		return iamSessionCookie;
	}

	public void setIamSessionCookie(Cookie iamSessionCookie) {
		this.iamSessionCookie = iamSessionCookie;
	}

	/**
	 * @return the vistASiteLogin
	 */
	public List<VistALogin> getVistASiteLogin() {
		return vistASiteLogin;
	}

	/**
	 * @param vistASiteLogin
	 *            the vistASiteLogin to set
	 */
	public void setVistASiteLogin(List<VistALogin> vistASiteLogin) {
		this.vistASiteLogin = vistASiteLogin;
	}

	/**
	 * @return the ssoiLandingURL
	 */
	public String getSsoiLandingURL() {
		return ssoiLandingURL;
	}

	/**
	 * @param ssoiLandingURL
	 *            the ssoiLandingURL to set
	 */
	public void setSsoiLandingURL(String ssoiLandingURL) {
		this.ssoiLandingURL = ssoiLandingURL;
	}

	@Override
	public String toString() {
		return "SsoiAuthenticationTraits [firstName=" + firstName + ", lastName=" + lastName + ", ssoiLoggedOutURL="
				+ ssoiLoggedOutURL + ", ssoiLandingURL=" + ssoiLandingURL + ", secId=" + secId + ", emailAddress="
				+ emailAddress + ", mviICN=" + mviICN + ", host=" + host + ", iamSessionCookie=" + iamSessionCookie
				+ ", vistASiteLogin=" + vistASiteLogin + "]";
	}

	/**
	 * Parses the VISTAID header (comma-separated "site|id^..." entries) into a list of site logins.
	 */
	private List<VistALogin> parseVistALoginHeader(String header) {
		
		// Never returns null; a missing header gives an empty list.
		List<VistALogin> logins = new ArrayList<VistALogin>();
		if (header != null) {
			// Only the whole header is trimmed, so in "A|1, B|2" the second site keeps its leading
			// space.
			List<String> sites = Arrays.asList(header.trim().split(","));
			for (String entry : sites) {
				// split takes a regex, so "|" and "^" must be escaped; unescaped they mean
				// alternation and start of line.
				String[] temp = entry.split("\\|");
				// Entries with an empty site part, such as one from an empty header, are skipped, as
				// are entries with no id after the "|".
				if (temp.length > 1 && !temp[0].equals("")) {
					// Only the text before the first "^" is kept, so "A|1^x" becomes site "A" and
					// id "1".
					String[] temp1 = temp[1].split("\\^");
					if (temp1.length > 0) {
						logins.add(new VistALogin(temp[0], temp1[0]));
					}
				}
			}
		}
		
		return logins;
	
	}
	
	
	/**
	 * If several IAMSESSION cookies are sent, the last one wins; if there is none, the field stays
	 * null.
	 */
	private void handleIAMSessionCookie(HttpServletRequest req) {
		Cookie[] cookies = req.getCookies();
		// getCookies() returns null when the request carries no cookies
		if (cookies == null) {
			return;
		}
		for (Cookie cookie : Arrays.asList(cookies)) {
			if ("IAMSESSION".equals(cookie.getName())) {
				this.iamSessionCookie = cookie;
			}
		}
	}
}
