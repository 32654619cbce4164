/*
 * Parses an XML template for a Security Token Service SOAP request and lets callers fill in two
 * fixed elements, the binary security token and the AppliesTo address. It keeps the serialized
 * document as a string. Each setter edits the shared parsed document in place and then serializes
 * all of it again, so the stored string reflects every edit made so far. getNodeValue reads from
 * the same document.
 */
package gov.va.med.web.ssoi.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Builds the Security Token Service SOAP request from a template document
 * and keeps its serialized form.
 * 
 */
public class SecurityTokenServiceSoapRequest {
	
	/**
	 * Set only by the stream constructor; the setters and getNodeValue need document and xPath to
	 * be non-null.
	 */
	private  DocumentBuilderFactory factory = null;
	private  DocumentBuilder builder = null;
	private  Document document = null;
	private  XPath xPath = null;
	/**
	 * Fixed paths to the two elements the setters overwrite; the template must contain both.
	 */
	private final String BINARY_SECURITY_TOKEN_PATH = "/Envelope/Body/RequestSecurityToken/OnBehalfOf/Base/BinarySecurityToken";
	private final String APPLICATION_ENDPOINT_ADDRESS_PATH = "/Envelope/Body/RequestSecurityToken/AppliesTo/EndpointReference/Address";
	/**
	 * Null until a setter runs or setSoapRequestString is called.
	 */
	private String soapRequestString;
	
	/**
	 * @return the soapRequestString
	 */
	public String getSoapRequestString() {
		return soapRequestString;
	}

	/**
	 * @param soapRequestInput the soapRequestString to set
	 */
	public void setSoapRequestString(String soapRequestInput) {
		this.soapRequestString = soapRequestInput;
	}
	
	/**
	 * Leaves every field null, so only setSoapRequestString and getSoapRequestString are usable on
	 * an object built this way.
	 */
	public SecurityTokenServiceSoapRequest() 
		{		
		this.factory = null;
		this.builder = null;
		this.document = null;
		this.xPath = null;
		this.soapRequestString = null;
	}
	
	public SecurityTokenServiceSoapRequest(InputStream configFileStream) 
		throws ParserConfigurationException, SAXException, IOException {
		
		this.factory = null;
		this.builder = null;
		this.document = null;
		this.xPath = null;
		this.soapRequestString = null;
		
		this.factory = DocumentBuilderFactory.newInstance();
		// DOCTYPE declarations are rejected, so a template that contains one makes parse throw.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); 
		this.builder = factory.newDocumentBuilder();	
		this.xPath = XPathFactory.newInstance().newXPath();
		this.document = builder.parse(configFileStream);	    		
	} 

	/*
	 * Once the node's text is set, the related document 
	 * must be serialized to string and stored.
	 */
	public void setNodeBinaryTokenValue(String expression)
			throws XPathExpressionException, TransformerFactoryConfigurationError, TransformerException {
		
		StringWriter soapRequestWriter = new StringWriter();

	    // If the template lacks this element, evaluate returns null and setTextContent throws
	    // before anything is serialized.
	    Node node = (Node) xPath.compile(this.BINARY_SECURITY_TOKEN_PATH).evaluate(this.document, XPathConstants.NODE);	    
	    node.setTextContent(expression);
	    
	    TransformerFactory transFact = TransformerFactory.newInstance();
	    transFact.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    
	    Transformer transformer = transFact.newTransformer();
	    transformer.transform(new DOMSource(this.document), new StreamResult(soapRequestWriter));
	    // Stores the output of the whole document, including this element and any value set
	    // earlier by setNodeApplicationValue.
	    this.setSoapRequestString(this.soapRequestString = soapRequestWriter.toString());    
	}
	
	/*
	 * Once the node's text is set, the related document 
	 * must be serialized to string and stored.
	 */
	public void setNodeApplicationValue(String expression)
			throws XPathExpressionException, TransformerFactoryConfigurationError, TransformerException {
		
		StringWriter soapRequestWriter = new StringWriter();

	    // Same steps as setNodeBinaryTokenValue, but on the AppliesTo address; calling the two
	    // setters in either order gives the same final string.
	    Node node = (Node) xPath.compile(this.APPLICATION_ENDPOINT_ADDRESS_PATH).evaluate(this.document, XPathConstants.NODE);	    
	    node.setTextContent(expression);
	    
	    TransformerFactory transFact = TransformerFactory.newInstance();
	    transFact.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
	    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    
	    Transformer transformer = transFact.newTransformer();
	    transformer.transform(new DOMSource(this.document), new StreamResult(soapRequestWriter));
	    this.setSoapRequestString(this.soapRequestString = soapRequestWriter.toString());    
		 
	}
	
	public String getNodeValue(String expression)
			throws XPathExpressionException, TransformerFactoryConfigurationError {

		String nodeValue = null;
		// Evaluates any caller-supplied XPath against the current document, so it sees values
		// written by the setters; a path that matches nothing does not yield null.
		nodeValue = (String) xPath.compile(expression).evaluate(this.document);
		
		return nodeValue;
	
	}
}
