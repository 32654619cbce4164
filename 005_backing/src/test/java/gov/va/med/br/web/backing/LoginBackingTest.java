/*
 * Checks access/verify sign-on from the first request to the page the user reaches. The
 * authentication filter, built from web.xml, redirects a request with no signed-on user, and the
 * login bean signs on against the running broker. Once the user object is in the session, the same
 * filter passes that session's request on. Each test makes its own session and mocked faces
 * context, and login creates a fresh bean on every call. Outcomes are read from the redirect the
 * bean makes, the session attributes and the message added to the current faces context.
 */
package gov.va.med.br.web.backing;

import static gov.va.med.br.web.backing.WebTestSupport.facesContext;
import static gov.va.med.br.web.backing.WebTestSupport.request;
import static gov.va.med.br.web.backing.WebTestSupport.session;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.model.UserTO;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;

import standin.vista.VistaBrokerRunning;

/**
 * A/V sign-on as the program joins it: the filter (configured from web.xml) sends an unsigned
 * request to the login page, and the login bean signs on against the VistA stand-in.
 */
@ExtendWith(VistaBrokerRunning.class)
public class LoginBackingTest
{
	/**
	 * Built once for the class, because its settings come from web.xml and do not change between
	 * tests.
	 */
	private static VistAAuthenticationFilter filter;

	@BeforeAll
	public static void start() throws Exception
	{
		filter = WebTestSupport.filterFromWebXml();
	}


	@Test
	public void goodPairReachesTheIndexPage() throws Exception
	{
		HttpSession session = session();
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		// The session holds no user object yet, so the filter answers with a redirect and never
		// calls the chain.
		filter.doFilter(request("/index.jsf", session), response, chain);
		verify(response).sendRedirect("/login.jsf");
		verify(chain, never()).doFilter(any(), any());

		// facesContext installs the current faces context over this same session, so the user
		// object that login stores is what the second filter call finds.
		ExternalContext external = facesContext(session);
		login("442", "BRUSER1", "BRVERIFY1!");
		verify(external).redirect("/index.jsf");
		UserTO user = (UserTO) session.getAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT);
		assertEquals("10001", user.getVistaDUZ());
		assertEquals("442", user.getSiteId());

		// The same filter and session now hand the request on to the chain.
		filter.doFilter(request("/index.jsf", session), response, chain);
		verify(chain).doFilter(any(), any());
	}

	@Test
	public void wrongPairStaysOnTheLoginPageWithTheAccountError() throws Exception
	{
		HttpSession session = session();
		ExternalContext external = facesContext(session);
		// A wrong verify code sets VISTA_ACCOUNT_ERROR, stores no user and adds the account error
		// message, without any redirect.
		login("442", "BRUSER1", "WRONG");
		verify(external, never()).redirect(anyString());
		assertEquals(Boolean.TRUE, session.getAttribute("VISTA_ACCOUNT_ERROR"));
		assertNull(session.getAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT));
		ArgumentCaptor<FacesMessage> message = ArgumentCaptor.forClass(FacesMessage.class);
		// getCurrentInstance returns the mock that facesContext installed, so the message the bean
		// added can be captured there.
		verify(FacesContext.getCurrentInstance()).addMessage(any(), message.capture());
		assertTrue(message.getValue().getSummary().contains("Not a valid ACCESS CODE/VERIFY CODE pair"));
	}

	@Test
	public void signOnAtAStationThatIsNotTheUsersDivisionReachesTheDivisionErrorPage() throws Exception
	{
		ExternalContext external = facesContext(session());
		// The same valid pair at station 442GC redirects to the division error page instead of the
		// index page.
		login("442GC", "BRUSER1", "BRVERIFY1!");
		verify(external).redirect("/error/division.jsf");
	}

	/**
	 * Sets the bean's three fields and calls login. The bean reads everything else from the
	 * current faces context, so facesContext must be called first.
	 */
	private static void login(String station, String access, String verify) throws Exception
	{
		LoginBacking bean = new LoginBacking();
		bean.setStation(station);
		bean.setAccessCode(access);
		bean.setVerifyCode(verify);
		bean.login();
	}
}
