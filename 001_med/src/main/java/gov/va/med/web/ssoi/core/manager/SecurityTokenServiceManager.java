package gov.va.med.web.ssoi.core.manager;

import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.exception.SAMLException;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SecurityTokenServiceSoapRequest;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * The SecurityTokenServiceManager class provides a mechanism for communicating with the STS and 
 * retrieving SAML tokens associated with a user.
 */
public class SecurityTokenServiceManager {
	private static final Logger log = LogManager.getLogger(SecurityTokenServiceManager.class);

    /**
     * Builds the STS SOAP request from the bundled template and the caller's SSOi traits, then
     * sends it. XML, key store, TLS and HTTP failures raised here are rethrown wrapped in a
     * SAMLException. Failures inside the send arrive as LoginConfigurationException.
     */
    public static String getSAMLToken(HttpServletRequest req) throws SAMLException, LoginConfigurationException {
    	InputStream resourceContent = null;
    	SsoiAuthenticationTraits ssoiTraits = new SsoiAuthenticationTraits(req);
    	String saml;
    	
    	log.debug("requesting SAML token");
        try {
            // The leading slash resolves from the classpath root, not this package. A missing
            // resource yields null rather than an exception, hence the check below.
            resourceContent = SecurityTokenServiceManager.class.getResourceAsStream("/sts/sts_request.xml");
            if (resourceContent == null) {
            	throw new SAMLException("Could not load the sts_request.xml file");
            }
            log.debug("found sts_request.xml");
            SecurityTokenServiceSoapRequest soapRequest = new SecurityTokenServiceSoapRequest(resourceContent);
            soapRequest.setNodeBinaryTokenValue(ssoiTraits.getIamSessionCookie().getValue());
            soapRequest.setNodeApplicationValue("https://" + ssoiTraits.getHost() + "/?userid=" + ssoiTraits.getSecId() + 
            	"%26TransactionID=" + ssoiTraits.getTransactionId());
            saml = getSAMLToken(soapRequest.getSoapRequestString());
            log.debug("Retrieved saml");
        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException | TransformerFactoryConfigurationError | TransformerException 
        	| UnrecoverableKeyException | KeyManagementException | KeyStoreException | NoSuchAlgorithmException | CertificateException | HttpException e) {
            throw new SAMLException(e);
        } finally {
        	// The template stream is closed on success and on failure. A close error is only
        	// logged, so it never replaces the token or the original exception.
        	if (resourceContent != null) {
            	try {
					resourceContent.close();
				} catch (IOException e) {
					log.error(e);
				}
        	}
        }
        return saml;
    }


    /**
     * Performs the steps necessary to retrieve the SAML token including:
     * 
     * <ul>
     * <li>Retrieves the key and trust stores
     * <li>Creates a connection to the STS server
     * <li>Builds the STS request
     * <li>Sends the request
     * <li>Parses the result to determine success/failure
     * <li>If successful, returns the SAML
     * </ul>
     * 
     * @param stsRequestXML SecurityTokenService request in raw XML
     * @return SAML String
     * @throws KeyStoreException 
     * @throws NoSuchAlgorithmException 
     * @throws CertificateException 
     * @throws UnrecoverableKeyException 
     * @throws KeyManagementException 
     * @throws HttpException
     * @throws LoginConfigurationException 
     */
    public static String getSAMLToken(String stsRequestXML) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, KeyManagementException, HttpException, LoginConfigurationException {
        log.debug("Sending STS request");

        String saml = "";

        // Setup our key/trust stores
        KeyStore ks = KeyStore.getInstance("JKS");
        // Both files are read as JKS key stores.
        KeyStore ts = KeyStore.getInstance("JKS");

        // A missing store file raises FileNotFoundException, which the catch below turns into
        // LoginConfigurationException. Both streams are closed by try-with-resources.
        try (FileInputStream keyStore = new FileInputStream(LoginConfiguration.getKeyStoreLocation());
                FileInputStream trustStore = new FileInputStream(LoginConfiguration.getTrustStoreLocation())) {
            // NOTE: The KEY store password is used for both loading the key store AND the key store password.
            ks.load(keyStore, LoginConfiguration.getKeyStorePhrase().toCharArray());

            // NOTE: The TRUST store password is used for loading the trust store.
            ts.load(trustStore, LoginConfiguration.getTrustStorePhrase().toCharArray());

            // access the key manager
            KeyManagerFactory kmf =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            // NOTE: The KEY store password is used for the key password.
            kmf.init(ks, LoginConfiguration.getKeyStorePhrase().toCharArray());

            // access the trust manager
            TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
 
            // TLS/SSL pool
            SSLContext sc = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source.
            sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // Set up our endpoint connection
            StringEntity entity = new StringEntity(stsRequestXML);

            HttpPost post = new HttpPost(LoginConfiguration.getStsEndpoint());
            post.setEntity(entity);
            
			// The same 5000 ms applies separately to connecting, leasing a pooled connection and
			// each wait between reads, so one call can take longer than 5 seconds in total.
			final int CONNECTION_TIMEOUT_MS = 5000; // Timeout in millis.
			
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECTION_TIMEOUT_MS)
					.setConnectionRequestTimeout(CONNECTION_TIMEOUT_MS)
					.setSocketTimeout(CONNECTION_TIMEOUT_MS)
					.build();
			post.setConfig(config);
            
            // Redirect handling is off, so a 3xx answer fails the status check below instead of
            // being followed. Only TLSv1.2 is offered, the null cipher list keeps the defaults,
            // and the endpoint host is checked against its certificate.
            try (CloseableHttpClient client = HttpClients.custom().disableRedirectHandling()
					.setSSLSocketFactory(new SSLConnectionSocketFactory(sc,
							new String[]{"TLSv1.2", },
					        null, new DefaultHostnameVerifier()))
					.build();

                    CloseableHttpResponse response = client.execute(post)) {
            	
            	// Any status other than 200, including other 2xx codes, is treated as failure.
            	if (response.getStatusLine().getStatusCode() != 200) {
            		throw new HttpException("*** STS Server Error: " + response.getStatusLine().getStatusCode() + " | " + response.getStatusLine().getReasonPhrase());
            	}
            	
            	HttpEntity entity2 = response.getEntity();
                // The body is returned as-is, decoded with the entity's charset or ISO-8859-1 when
                // none is given.
                saml = EntityUtils.toString(entity2);

                EntityUtils.consume(entity2);
            }
        } catch (IOException | HttpException e) {
        	// The HttpException thrown for a non-200 status is caught here too, so callers see it
        	// as LoginConfigurationException.
        	log.error("Error when getting SAML token from STS.", e);
        	throw new LoginConfigurationException("Error when getting SAML token from STS.", e);
        }
        return saml;
    }

  
}
