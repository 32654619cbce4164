package standin.sts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the SSOi Security Token Service (STS), which no registry serves: an HTTPS server
 * (TLS 1.2, its own key store /standin/sts/sts-server.jks; it requires a client certificate that
 * /standin/sts/sts-trust.jks trusts) answering the WS-Trust issue request that
 * gov.va.med.web.ssoi.core.manager.SecurityTokenServiceManager posts to /sts. The session is the
 * IAMSESSION cookie value in the request's BinarySecurityToken; the data file
 * /standin/sts-sessions.txt (format at its top) tells whose session it is. The answer is a SOAP
 * envelope holding a SAML assertion that names the user (NameID: the SECID; attribute "name") and
 * carries the user's VistA SSO token id (attribute "vistaid"), by which the VistA stand-in signs
 * the user on (XUS ESSO VALIDATE). A request without a known session or without the AppliesTo
 * address is refused with a SOAP fault (status 500). Start: {@code java -cp target/classes
 * standin.sts.StsService [port]} (port 19443 by default).
 */
public final class StsService
{
    public static final int DEFAULT_PORT = 19443;
    private static final String DATA_FILE = "/standin/sts-sessions.txt";
    /** Phrase of the three key stores in /standin/sts/ (also named in loginConfig.xml) */
    private static final String STORE_PHRASE = "standin-sts";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Keyed by IAMSESSION value; value: session, SECID, name, VistA SSO token id. */
    private final Map<String, String[]> sessions = new HashMap<>();

    private StsService()
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StsService.class.getResourceAsStream(DATA_FILE), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (!line.isBlank() && !line.startsWith("#"))
                {
                    String[] s = line.split("\\|", -1);
                    sessions.put(s[0], s);
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /**
     * @return the started server; stop it with {@code stop(0)}
     */
    public static HttpsServer start(int port) throws IOException, GeneralSecurityException
    {
        StsService service = new StsService();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store("sts-server.jks"), STORE_PHRASE.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store("sts-trust.jks"));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl)
        {
            @Override
            public void configure(HttpsParameters params)
            {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[] {"TLSv1.2"});
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/sts", service::answer);
        server.start();
        return server;
    }

    private static KeyStore store(String name) throws IOException, GeneralSecurityException
    {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = StsService.class.getResourceAsStream("/standin/sts/" + name))
        {
            store.load(in, STORE_PHRASE.toCharArray());
        }
        return store;
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String token = "";
        String address = "";
        try (InputStream in = exchange.getRequestBody())
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document request = factory.newDocumentBuilder().parse(in);
            token = text(request, "BinarySecurityToken");
            address = text(request, "Address");
        }
        catch (ParserConfigurationException | SAXException e)
        {
            // not a well-formed request: it names no session, and is refused below
        }
        String[] s = sessions.get(token);
        int status = 500;
        String body;
        if (s == null)
        {
            body = fault("No known SSOi session (IAMSESSION) in the request");
        }
        else if (address.isEmpty())
        {
            body = fault("No AppliesTo address in the request");
        }
        else
        {
            status = 200;
            body = envelope("<wst:RequestSecurityTokenResponseCollection xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">"
                    + "<wst:RequestSecurityTokenResponse><wst:RequestedSecurityToken>" + assertion(s)
                    + "</wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></wst:RequestSecurityTokenResponseCollection>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** @return the trimmed text of the first element of that local name (any namespace), or "" */
    private static String text(Document document, String localName)
    {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String assertion(String[] s)
    {
        return "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID()
                + "\" IssueInstant=\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\" Version=\"2.0\">"
                + "<saml:Issuer>urn:standin:sts</saml:Issuer>"
                + "<saml:Subject><saml:NameID>" + s[1] + "</saml:NameID></saml:Subject>"
                + "<saml:AttributeStatement>"
                + "<saml:Attribute Name=\"name\"><saml:AttributeValue>" + s[2] + "</saml:AttributeValue></saml:Attribute>"
                + "<saml:Attribute Name=\"vistaid\"><saml:AttributeValue>" + s[3] + "</saml:AttributeValue></saml:Attribute>"
                + "</saml:AttributeStatement></saml:Assertion>";
    }

    private static String fault(String message)
    {
        return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + message
                + "</faultstring></soapenv:Fault>");
    }

    private static String envelope(String body)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }
}
