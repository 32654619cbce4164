package gov.va.med.br.web.backing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.vista.VistaBroker;

/**
 * A/V sign-on as the program joins it: the filter (configured from web.xml) sends an unsigned
 * request to the login page, and the login bean signs on against the VistA stand-in.
 */
public class LoginBackingTest
{
	private static VistaBroker broker;
	private static VistAAuthenticationFilter filter;

	@BeforeAll
	public static void start() throws Exception
	{
		broker = VistaBroker.start(VistaBroker.DEFAULT_DATA);
		Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("005_backing/src/main/webapp/WEB-INF/web.xml"));
		NodeList params = webXml.getElementsByTagName("init-param");
		Map<String, String> init = new HashMap<>();
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			init.put(param.getElementsByTagName("param-name").item(0).getTextContent(),
					param.getElementsByTagName("param-value").item(0).getTextContent());
		}
		FilterConfig config = mock(FilterConfig.class);
		when(config.getInitParameter(anyString())).thenAnswer(a -> init.get(a.getArgument(0)));
		filter = new VistAAuthenticationFilter();
		filter.init(config);
	}

	@AfterAll
	public static void stop()
	{
		broker.stop();
	}

	@Test
	public void goodPairReachesTheIndexPage() throws Exception
	{
		HttpSession session = session();
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		filter.doFilter(request("/index.jsf", session), response, chain);
		verify(response).sendRedirect("/login.jsf");
		verify(chain, never()).doFilter(any(), any());

		ExternalContext external = facesContext(session);
		login("442", "BRUSER1", "BRVERIFY1!");
		verify(external).redirect("/index.jsf");
		UserTO user = (UserTO) session.getAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT);
		assertEquals("10001", user.getVistaDUZ());
		assertEquals("442", user.getSiteId());

		filter.doFilter(request("/index.jsf", session), response, chain);
		verify(chain).doFilter(any(), any());
	}

	@Test
	public void wrongPairStaysOnTheLoginPageWithTheAccountError() throws Exception
	{
		HttpSession session = session();
		ExternalContext external = facesContext(session);
		login("442", "BRUSER1", "WRONG");
		verify(external, never()).redirect(anyString());
		assertEquals(Boolean.TRUE, session.getAttribute("VISTA_ACCOUNT_ERROR"));
		assertNull(session.getAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT));
		ArgumentCaptor<FacesMessage> message = ArgumentCaptor.forClass(FacesMessage.class);
		verify(FacesContext.getCurrentInstance()).addMessage(any(), message.capture());
		assertTrue(message.getValue().getSummary().contains("Not a valid ACCESS CODE/VERIFY CODE pair"));
	}

	private static void login(String station, String access, String verify) throws Exception
	{
		LoginBacking bean = new LoginBacking();
		bean.setStation(station);
		bean.setAccessCode(access);
		bean.setVerifyCode(verify);
		bean.login();
	}

	private static HttpServletRequest request(String uri, HttpSession session)
	{
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getRequestURI()).thenReturn(uri);
		when(request.getSession(true)).thenReturn(session);
		return request;
	}

	private static HttpSession session()
	{
		Map<String, Object> attributes = new HashMap<>();
		HttpSession session = mock(HttpSession.class);
		when(session.getAttribute(anyString())).thenAnswer(a -> attributes.get(a.getArgument(0)));
		doAnswer(a -> attributes.put(a.getArgument(0), a.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(a -> attributes.remove(a.getArgument(0))).when(session).removeAttribute(anyString());
		return session;
	}

	private static ExternalContext facesContext(HttpSession session)
	{
		ExternalContext external = mock(ExternalContext.class);
		when(external.getSession(true)).thenReturn(session);
		when(external.getRequestContextPath()).thenReturn("");
		FacesContext context = mock(FacesContext.class);
		when(context.getExternalContext()).thenReturn(external);
		CurrentFacesContext.set(context);
		return external;
	}

	/** Reaches the protected setter of the current faces context. */
	private abstract static class CurrentFacesContext extends FacesContext
	{
		static void set(FacesContext context)
		{
			setCurrentInstance(context);
		}
	}
}
