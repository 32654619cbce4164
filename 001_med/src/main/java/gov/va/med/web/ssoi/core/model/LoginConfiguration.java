/*
 * Loads the login settings once, when the class is first used, from the loginConfig.xml resource
 * on the classpath, and serves them through static getters. The static initializer calls init,
 * which parses the XML, reads each setting through a fixed XPath and writes it into a static
 * field. A field keeps its default when init never reaches it. Active stations become
 * SdsInstitutionTO entries, kept both in one list and in a map keyed by the leading digits of
 * their station number. AuthenticationMode turns the configured auth-mode text into one of three
 * modes.
 */
package gov.va.med.web.ssoi.core.model;

import gov.va.med.term.access.Institution;
import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginConfiguration {
	
	/**
	 * Authentication modes the application can be configured with:
	 * 	> SSOI: SSOi only.
	 * 	> AV:	access/verify codes only.
	 *  > MIXED: both, allowing either.
	 */
	public enum AuthenticationMode {
	    /**
	     * Each constant carries the text that fromString matches against the auth-mode element,
	     * e.g. "a/v" for AV.
	     */
	    SSOi("ssoi"),
	    AV("a/v"),
	    MIXED("mixed");
	    
	    private String text;
	    
	    AuthenticationMode(String text) {
	        this.text = text;
	    }

	    public String getText() {
	        return this.text;
	    }

	    /**
	     * Scans the constants and compares case-insensitively, so "SSOI" and "ssoi" both give
	     * SSOi; null or unknown text matches none and throws IllegalArgumentException, which init
	     * catches so the AV default stays.
	     */
	    public static AuthenticationMode fromString(String text) throws IllegalArgumentException{
	        for (AuthenticationMode mode : AuthenticationMode.values()) {
	            if (mode.text.equalsIgnoreCase(text)) {
	                return mode;
	            }
	        }
	        throw new IllegalArgumentException("No constant with text " + text + " found.");
	    }
	}

	private static final Logger log = LogManager.getLogger(LoginConfiguration.class);
	private static final String LOGIN_CONFIG_FILE = "/loginConfig.xml";
	private static final String GET_HOST_APPLICATION = "/login-configuration/host-application";
	private static final String GET_AUTHENTICATION_MODE = "/login-configuration/auth-mode";
	private static final String GET_SHOW_AUTHENTICATION_HELP ="/login-configuration/show-auth-help-messages";
	private static final String GET_STATIONS_EXPRESSION = "/login-configuration/stations/station";
	private static final String GET_STS_CONFIG = "/login-configuration/sts-config";
	private static final String GET_OAUTH_CONFIG = "/login-configuration/oauth-config";
	private static final String GET_GOVERNMENT_ACCESS_MESSAGE = "/login-configuration/government-access-message";	
	private static final String GET_KEYSTORE_CONFIG = "/login-configuration/ssl-configuration/keystore";
	private static final String GET_TRUSTSTORE_CONFIG = "/login-configuration/ssl-configuration/truststore";
	
	/**
	 * Defaults that the getters return until init overwrites them; if init fails part-way, the
	 * fields it had not reached keep these values.
	 */
	private static String hostApplication = "";
	private static AuthenticationMode authenticationMode = AuthenticationMode.AV;
	private static boolean showAuthenticationHelpMessages = true;
	private static String stsEndpoint = "";
	private static String oAuthEndpoint = "";
	private static String governmentAccessMessage = "";
	/**
	 * Every active station in document order, and the same objects grouped by the leading digits
	 * of their station number; the getters hand out these live collections.
	 */
	private static List<SdsInstitutionTO> institutions = new ArrayList<SdsInstitutionTO>();
	private static Map<String, List<SdsInstitutionTO>> institutionsMap = new HashMap<String, List<SdsInstitutionTO>>();
	private static boolean initialized = false;
	private static String keyStoreLocation = "";
	private static String trustStoreLocation = "";
	private static String trustStorePhrase = "";
	private static String keyStorePhrase = "";
	
	static {
		// Runs once when the class is initialized; a LoginConfigurationException is logged and
		// swallowed, so the class still loads and callers see whatever init had set before the
		// failure, with initialized left false.
		try {
			init();
		} catch (LoginConfigurationException e) {
			log.info("LoginConfigurtation Exception }", LOGIN_CONFIG_FILE);
			e.printStackTrace();
		}
	}

	private static void init() throws LoginConfigurationException {
		
		log.info("Attempting to initialize application configuration with file: {}", LOGIN_CONFIG_FILE);

		// If the resource is absent the stream is null and parsing fails, which the catch below
		// turns into LoginConfigurationException.
		try (InputStream  input = LoginConfiguration.class.getResourceAsStream(LOGIN_CONFIG_FILE)){
			
			// Matches the run of digits at the start of a station number, e.g. "528A6" gives the
			// key "528"; lookingAt below anchors at the start without needing the whole string to
			// match.
			Pattern pattern = Pattern.compile("^[0-9]+", Pattern.CASE_INSENSITIVE);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Rejects any DOCTYPE declaration, so a config file that contains one fails to parse.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); 
			DocumentBuilder builder = factory.newDocumentBuilder();	
			Document document = builder.parse(input);

			XPath xPath =  XPathFactory.newInstance().newXPath();

			// Collect the active stations, also grouped by their leading station number digits
			NodeList stations = (NodeList) xPath.compile(GET_STATIONS_EXPRESSION).evaluate(document, XPathConstants.NODESET);
			
			for (int i = 0; i <stations.getLength(); i++) {
				Element station = (Element) stations.item(i);
				// Only an active attribute equal to "true", in any case, counts; a missing
				// attribute or any other value leaves the station out.
				if (Boolean.valueOf(station.getAttribute("active"))) {
					if(log.isDebugEnabled()){
						log.debug("Adding Station: "+ station.getAttribute("number"));
					}
					SdsInstitutionTO inst = new SdsInstitutionTO(Institution.factory.obtainByStationNumber(station.getAttribute("number")));
					institutions.add(inst);
					
					// A number with no leading digit still goes into the list above but gets no
					// map entry.
					Matcher matcher = pattern.matcher(station.getAttribute("number"));
					if (matcher.lookingAt()) {
						String group = matcher.group(0);
						// Creates the group list the first time a key is seen, so stations that
						// share leading digits, e.g. "528" and "528A6", end up in the same list.
						if (!institutionsMap.containsKey(group)) {
							institutionsMap.put(group, new ArrayList<SdsInstitutionTO>());
						}
						List<SdsInstitutionTO> list = institutionsMap.get(group);
						list.add(inst);
					}				
				}
			}			
			log.debug("The institutions: {}",institutions);
			// Obtain the STS configuration from configuration file...			
			Element sts = (Element) xPath.compile(GET_STS_CONFIG).evaluate(document, XPathConstants.NODE);
			// sts-config and oauth-config are optional; when one is absent its endpoint holds a
			// placeholder message rather than an address.
			if(sts!=null){
				stsEndpoint = sts.getAttribute("endpoint");
			} else {
				stsEndpoint = "STS END POINT NOT DEFINED";
			}

			// Obtain the OAUTH configuration from configuration file...
			Element oAuth = (Element) xPath.compile(GET_OAUTH_CONFIG).evaluate(document, XPathConstants.NODE);
			if(oAuth!=null){
				oAuthEndpoint = oAuth.getAttribute("endpoint");
			} else {
				oAuthEndpoint = "OAUTH END POINT NOT DEFINED";
			}
			
			// Obtain the Host Application configuration from configuration file...
			Element host = (Element) xPath.compile(GET_HOST_APPLICATION).evaluate(document, XPathConstants.NODE);
			// host-application, government-access-message and both SSL store elements are
			// required: a missing one yields null here, the access throws, and the outer catch
			// reports it as LoginConfigurationException.
			hostApplication = host.getTextContent();

			// Obtain the Authentication Mode application configuration from configuration file...
			Element authMode = (Element) xPath.compile(GET_AUTHENTICATION_MODE).evaluate(document, XPathConstants.NODE);
			if(authMode!=null){
				try {
					// Text content is not trimmed, so " ssoi " matches no mode, is logged, and AV
					// stays in effect.
					authenticationMode = AuthenticationMode.fromString(authMode.getTextContent().toLowerCase());
				} catch (IllegalArgumentException ex ) {
					log.warn(ex.getMessage()+" Using default mode: A/V codes");
				}
			} else {
				log.warn("Authenntication Mode not spcifide using defualt mode: A/V codes ");
			}
			// Obtain the show authentication help messages setting from configuration file...
			Element showMessage = (Element) xPath.compile(GET_SHOW_AUTHENTICATION_HELP).evaluate(document, XPathConstants.NODE);
			if(showMessage!=null){
				// Anything other than "true", in any case, gives false; padded text such as " true
				// " also gives false.
				showAuthenticationHelpMessages = Boolean.valueOf(showMessage.getTextContent());
			} else {
				showAuthenticationHelpMessages = true;
				log.warn("Show authenntication messages not spcifide using defualt value: true");
			}		
			// Obtain the governmentAccessMessage
			Element govMessage = (Element) xPath.compile(GET_GOVERNMENT_ACCESS_MESSAGE).evaluate(document, XPathConstants.NODE);
			governmentAccessMessage = govMessage.getTextContent().trim();
						
			Element ks = (Element) xPath.compile(GET_KEYSTORE_CONFIG).evaluate(document, XPathConstants.NODE);
			keyStoreLocation = ks.getAttribute("location");
			keyStorePhrase = ks.getAttribute("phrase");
						
			Element ts = (Element) xPath.compile(GET_TRUSTSTORE_CONFIG).evaluate(document, XPathConstants.NODE);
			trustStoreLocation = ts.getAttribute("location");
			trustStorePhrase = ts.getAttribute("phrase");
			input.close();
			
			initialized = true;			
			log.info("Initialized Login Configuration with file: {}", LOGIN_CONFIG_FILE);	
			
		} catch (Exception e) {
			log.error("Error loading property file: {}", LOGIN_CONFIG_FILE, e);
			throw new LoginConfigurationException("Error loading or parsing Login Configuration, make sure the "
					+ "loginConfig.xml is on the classpath (HEV_CONFIG).",e);
		}
	}

	//Getters...
	public static AuthenticationMode getAuthenticationMode() {
		return authenticationMode;
	}

	public static boolean isShowAuthenticationHelpMessages() {
		return showAuthenticationHelpMessages;
	}

	public static String getStsEndpoint() {
		return stsEndpoint;
	}

	public static String getOAuthEndpoint() {
		return oAuthEndpoint;
	}

	public static String getGovernmentAccessMessage() {
		return governmentAccessMessage;
	}	
	
	/**
	 * Returns the live list shared by all callers, so a change made through it is seen by every
	 * later caller.
	 */
	public static List<SdsInstitutionTO> getInstitutions() {
		return institutions;
	}
	
	public static Map<String, List<SdsInstitutionTO>> getInstitutionsMap() {
		return institutionsMap;
	}

	public static String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public static String getTrustStoreLocation() {
		return trustStoreLocation;
	}

	public static String getTrustStorePhrase() {
		return trustStorePhrase;
	}

	public static String getKeyStorePhrase() {
		return keyStorePhrase;
	}
}
