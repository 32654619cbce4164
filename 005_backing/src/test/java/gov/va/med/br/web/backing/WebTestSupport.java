/*
 * Builds the Mockito doubles the sign-on tests share. These are a filter initialised from the
 * init-params in the web application's web.xml, a request that returns a given URI and session, a
 * session whose attributes live in a plain map, and a mocked faces context made the current one.
 * facesContext must run before any code that reads the current faces context, because installing
 * that context is its side effect.
 */
package gov.va.med.br.web.backing;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the sign-on tests: the authentication filter configured from web.xml, a request, a
 * session backed by a map and a mocked faces context of that session.
 */
final class WebTestSupport
{
	private WebTestSupport()
	{
	}

	static VistAAuthenticationFilter filterFromWebXml() throws Exception
	{
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds 005_backing.
		Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("005_backing/src/main/webapp/WEB-INF/web.xml"));
		NodeList params = webXml.getElementsByTagName("init-param");
		Map<String, String> init = new HashMap<>();
		// Every init-param in the file goes into one map, whichever element encloses it; a name
		// that repeats later overwrites the earlier value.
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			init.put(param.getElementsByTagName("param-name").item(0).getTextContent(),
					param.getElementsByTagName("param-value").item(0).getTextContent());
		}
		FilterConfig config = mock(FilterConfig.class);
		// Names missing from web.xml yield null.
		when(config.getInitParameter(anyString())).thenAnswer(a -> init.get(a.getArgument(0)));
		VistAAuthenticationFilter filter = new VistAAuthenticationFilter();
		filter.init(config);
		return filter;
	}

	static HttpServletRequest request(String uri, HttpSession session)
	{
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURI()).thenReturn(uri);
		// Only getSession(true) is stubbed; getSession() and getSession(false) return the mock's
		// default null.
		when(request.getSession(true)).thenReturn(session);
		return request;
	}

	static HttpSession session()
	{
		return session(new HashMap<>());
	}

	static HttpSession session(Map<String, Object> attributes)
	{
		HttpSession session = mock(HttpSession.class);
		// Reads, writes and removals all go through the map, so a value the filter sets is seen by
		// later getAttribute calls.
		when(session.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
		doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(a -> attributes.remove(a.getArgument(0))).when(session).removeAttribute(anyString());
		return session;
	}

	static ExternalContext facesContext(HttpSession session)
	{
		ExternalContext external = mock(ExternalContext.class);
		when(external.getSession(true)).thenReturn(session);
		when(external.getRequest()).thenReturn(mock(HttpServletRequest.class));
		// An empty context path makes redirects go to bare paths such as /index.jsf.
		when(external.getRequestContextPath()).thenReturn("");
		FacesContext context = mock(FacesContext.class);
		when(context.getExternalContext()).thenReturn(external);
		setCurrent(context);
		return external;
	}

	static void setCurrent(FacesContext context)
	{
		CurrentFacesContext.set(context);
	}

	/** Reaches the protected setter of the current faces context. */
	private abstract static class CurrentFacesContext extends FacesContext
	{
		/**
		 * setCurrentInstance is protected and static, so a nested subclass can call it without
		 * ever being instantiated.
		 */
		static void set(FacesContext context)
		{
			setCurrentInstance(context);
		}
	}
}
