/*
 * Drives the authentication filter, built from web.xml, with mocked requests that carry SSOi
 * headers and an IAMSESSION cookie. The STS HTTPS server is started for the class, and the
 * extension provides a running VistA broker. Each test gets its own map-backed session, so what
 * the filter stores there is read back from that map. One filter instance serves every test, and
 * the class setup must switch the static mode to SSOi before it builds that filter. The tests
 * cover a one-site sign-on, the site list round trip for a user with two sites, a missing session
 * cookie, and a refused user.
 */
package gov.va.med.br.web.backing;

import static gov.va.med.br.web.backing.WebTestSupport.facesContext;
import static gov.va.med.br.web.backing.WebTestSupport.request;
import static gov.va.med.br.web.backing.WebTestSupport.session;
import static gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import gov.va.med.br.web.backing.components.VistASearchCriteriaBacking;
import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.manager.SecurityTokenServiceManager;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SAMLToken;
import gov.va.med.web.ssoi.core.model.UserTO;

import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.context.ExternalContext;
import javax.servlet.FilterChain;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.sts.StsService;
import standin.vista.VistaBrokerRunning;

/**
 * SSOi sign-on as the program joins it: the filter (configured from web.xml) reads the SSOi headers
 * and the IAMSESSION cookie, sends a user with several sites to the site list, gets the SAML
 * assertion from the STS stand-in and signs on to the VistA stand-in with it.
 */
@ExtendWith(VistaBrokerRunning.class)
public class SsoiSignOnTest
{
	/**
	 * HTTPS server of the STS service, started once before the tests and stopped once after them.
	 */
	private static HttpsServer sts;
	/**
	 * Built once from web.xml's init-params; each test reaches it only through its own request and
	 * session.
	 */
	private static VistAAuthenticationFilter filter;

	@BeforeAll
	public static void start() throws Exception
	{
		// loginConfig.xml, read once at class load, keeps the other tests (one class path) in A/V mode
		Field mode = LoginConfiguration.class.getDeclaredField("authenticationMode");
		// The field is private, so access is opened; set(null, ...) works because the field is
		// static.
		mode.setAccessible(true);
		mode.set(null, LoginConfiguration.AuthenticationMode.SSOi);
		// Started before any test so that sign-ons can fetch their SAML assertion over HTTPS.
		sts = StsService.start(StsService.DEFAULT_PORT);
		// Created only after the mode switch and the STS start, so both are in place from the
		// filter's first use.
		filter = WebTestSupport.filterFromWebXml();
	}

	@AfterAll
	public static void stop()
	{
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		sts.stop(0);
	}

	@Test
	public void oneSiteSignsOnWithTheStsAssertion() throws Exception
	{
		HttpSession session = session();
		HttpServletRequest request = ssoiRequest(session, "SSO-SESSION-BRDAYTON1", "1012000004", "552|20001^PN^552^USVHA|A");
		FilterChain chain = mock(FilterChain.class);
		// With a single site, the filter passes the request down the chain and stores the
		// signed-on user in the session, carrying the DUZ and site the VISTAID header names.
		filter.doFilter(request, mock(HttpServletResponse.class), chain);
		verify(chain).doFilter(any(), any());
		UserTO user = (UserTO) session.getAttribute(AUTHENTICATED_USER_SESSION_OBJECT);
		assertEquals("20001", user.getVistaDUZ());
		assertEquals("552", user.getSiteId());

		// the VistA patient search's token for VDIF: the assertion alone, Base64-encoded
		ExternalContext external = facesContext(session);
		// facesContext stubs only getSession(true); getToken also needs getSession(false) to
		// return the same map-backed session the filter wrote.
		when(external.getSession(false)).thenReturn(session);
		// Replaces the blank request from facesContext, so the bean sees the SSOi headers and
		// cookie.
		when(external.getRequest()).thenReturn(request);
		// getToken is private, so it is called through reflection on a fresh bean.
		Method getToken = VistASearchCriteriaBacking.class.getDeclaredMethod("getToken");
		getToken.setAccessible(true);
		// The token text is Base64; once decoded, it must be a bare saml:Assertion element whose
		// NameID equals the SECID header.
		String token = new String(Base64.getDecoder().decode(
				((SAMLToken) getToken.invoke(new VistASearchCriteriaBacking())).getToken()));
		assertTrue(token.startsWith("<saml:Assertion ") && token.endsWith("</saml:Assertion>"));
		assertTrue(token.contains("<saml:NameID>1012000004</saml:NameID>"));
	}

	@Test
	public void twoSitesGoToTheSiteListThenSignOnAtTheChosenOne() throws Exception
	{
		HttpSession session = session();
		HttpServletRequest request = ssoiRequest(session, "SSO-SESSION-BRMULTI1", "1012000002", "442|10002^PN^442^USVHA|A");
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		filter.doFilter(request, response, chain);
		// With more than one site, the filter redirects to the site list and stops without calling
		// the chain.
		verify(response).sendRedirect("/siteList.jsf");
		verify(chain, never()).doFilter(any(), any());

		ExternalContext external = facesContext(session);
		when(external.getRequest()).thenReturn(request);
		SiteListBacking siteList = new SiteListBacking();
		assertEquals(List.of("442", "442GC"),
				siteList.getSites().stream().map(s -> s.getStationNumber()).collect(Collectors.toList()));
		siteList.setStation("442GC");
		// Choosing 442GC redirects to the home page, with the empty context path that facesContext
		// stubs.
		siteList.select();
		verify(external).redirect("/index.jsf");

		// The same request, with the choice now kept in the shared session, passes the filter and
		// signs on at 442GC.
		filter.doFilter(request, response, chain);
		verify(chain).doFilter(any(), any());
		UserTO user = (UserTO) session.getAttribute(AUTHENTICATED_USER_SESSION_OBJECT);
		assertEquals("10002", user.getVistaDUZ());
		assertEquals("442GC", user.getSiteId());
	}

	@Test
	public void noIamSessionIsUnauthorized() throws Exception
	{
		// No SECID or VISTAID headers and no cookie are stubbed on this request.
		HttpServletRequest request = request("/index.jsf", session());
		when(request.getHeader("HOST")).thenReturn("localhost:8080");
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		filter.doFilter(request, response, chain);
		// The filter answers 401 with exactly this message.
		verify(response).sendError(HttpServletResponse.SC_UNAUTHORIZED, "Missing IAMSESSION");
		verify(chain, never()).doFilter(any(), any());
		// the STS refuses a request that names no session
		assertThrows(LoginConfigurationException.class, () -> SecurityTokenServiceManager.getSAMLToken("<Envelope/>"));
	}

	@Test
	public void aVistAUserLackingTheKeyIsForbidden() throws Exception
	{
		HttpSession session = session();
		// Pre-selects the first configured institution in the session, as the site list would.
		session.setAttribute(VistAAuthenticationFilter.SELECTED_LOGIN_SDS_INST, LoginConfiguration.getInstitutions().get(0));
		HttpServletResponse response = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		filter.doFilter(ssoiRequest(session, "SSO-SESSION-BRNOKEY1", "1012000003", "442|10003^PN^442^USVHA|A"), response, chain);
		// The filter sends a bare 403, does not call the chain and leaves no user in the session.
		verify(response).sendError(HttpServletResponse.SC_FORBIDDEN);
		verify(chain, never()).doFilter(any(), any());
		assertNull(session.getAttribute(AUTHENTICATED_USER_SESSION_OBJECT));
	}

	/** A request for the home page as the SSOi web agent passes it on: its headers and cookie. */
	private static HttpServletRequest ssoiRequest(HttpSession session, String iamSession, String secId, String vistaId)
	{
		// Every SSOi request targets /index.jsf with HOST localhost:8080; TRANSACTIONID is derived
		// from SECID, so SECID 1012000004 gives T-1012000004.
		HttpServletRequest request = request("/index.jsf", session);
		when(request.getHeader("HOST")).thenReturn("localhost:8080");
		when(request.getHeader("SECID")).thenReturn(secId);
		when(request.getHeader("TRANSACTIONID")).thenReturn("T-" + secId);
		when(request.getHeader("VISTAID")).thenReturn(vistaId);
		when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("IAMSESSION", iamSession)});
		return request;
	}
}
