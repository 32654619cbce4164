/*
 * Backs the access/verify sign-on form, holding the chosen station and both codes for the request.
 * login() calls the authentication filter's static helpers in a fixed order: sign on, set the
 * division, then check the security keys. Only when all three pass does it store the user in the
 * session under the filter's attribute and redirect to the home page. On a failure it clears the
 * session values and either adds an error message, sends 403, or redirects to the configured
 * division error page. getStations and getGovernmentAccessMessage fill the form from
 * LoginConfiguration.
 */
package gov.va.med.br.web.backing;

import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.exception.ValidationException_Exception;
import gov.va.med.web.ssoi.core.exception.VistAConnectionException;
import gov.va.med.web.ssoi.core.exception.VistADivisionException;
import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SdsInstitutionTO;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Access/verify sign-on page: signs the user on to VistA at the chosen station through the
 * authentication filter's helpers, sets the division, checks the security keys and keeps the
 * signed-on user in the session as the filter does.
 */
@ManagedBean(name = "loginBacking")
@RequestScoped
public class LoginBacking implements Serializable
{
	private static final long serialVersionUID = 4305618823946015742L;

	private static final Logger log = LogManager.getLogger(LoginBacking.class);

	private String station;
	private String accessCode;
	private String verifyCode;

	/**
	 * Signs on with the access and verify codes; on success goes to the home page.
	 *
	 * @return null: the page stays, or the response was redirected
	 * @throws IOException if the redirect fails
	 */
	public String login() throws IOException
	{
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext external = context.getExternalContext();
		// The session is created here so that error flags can be set even on a first visit.
		HttpSession session = (HttpSession) external.getSession(true);
		try {
			UserTO user = VistAAuthenticationFilter.login(accessCode, verifyCode, station);
			// A fault means VistA refused the sign-on, and its message text decides which session
			// flag is set.
			if (user.getFault() != null) {
				String message = user.getFault().getMessage();
				VistAAuthenticationFilter.clearSessionValuesOnError(session);
				// A message that matches neither pair of phrases sets no flag, but it is still
				// shown below.
				if (message.contains("ACCESS CODE") || message.contains("VERIFY CODE")) {
					session.setAttribute("VISTA_ACCOUNT_ERROR", Boolean.TRUE);
				} else if (message.contains("Access Denied") || message.contains("Invalid siteCode")) {
					session.setAttribute("ACCESS_DENIED", Boolean.TRUE);
				}
				// A null client id makes this a global message on the page.
				context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, null));
				return null;
			}
			// The division is set to the user's own site, and a VistADivisionException from here
			// is handled by the redirect below.
			VistAAuthenticationFilter.setDivision(user, user.getSiteId());
			if (!VistAAuthenticationFilter.checkSecurityKeys(user)) {
				log.info("{} at site {} is not authorized to access the application", user.getVistaDUZ(), user.getSiteId());
				VistAAuthenticationFilter.clearSessionValuesOnError(session);
				// responseComplete after the error keeps JSF from rendering the page over the 403.
				external.responseSendError(HttpServletResponse.SC_FORBIDDEN, null);
				context.responseComplete();
				return null;
			}
			// This clears flags left by earlier failed attempts in the same session.
			session.removeAttribute("VISTA_ACCOUNT_ERROR");
			session.removeAttribute("ACCESS_DENIED");
			((HttpServletRequest) external.getRequest()).changeSessionId();
			// The user is stored only after the session id has changed, so the signed-on session
			// never carries its old id.
			session.setAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT, user);
			external.redirect(external.getRequestContextPath() + "/index.jsf");
		} catch (VistADivisionException e) {
			log.error(e);
			// The error page path comes from the filter's init parameter and is appended to the
			// context path.
			external.redirect(external.getRequestContextPath() + VistAAuthenticationFilter.config.getInitParameter(
					VistAAuthenticationFilter.SET_DIVISION_ERROR_PAGE_URI));
		} catch (VistAConnectionException | MalformedURLException | ValidationException_Exception
				| LoginConfigurationException e) {
			log.error(e);
			// Users see a generic message, and the details go only to the log.
			context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "There was an issue accessing VistA", null));
		}
		return null;
	}

	/** @return the stations users may sign on to (loginConfig.xml) */
	public List<SdsInstitutionTO> getStations()
	{
		return LoginConfiguration.getInstitutions();
	}

	public String getGovernmentAccessMessage()
	{
		return LoginConfiguration.getGovernmentAccessMessage();
	}

	public String getStation()
	{
		return station;
	}

	public void setStation(String station)
	{
		this.station = station;
	}

	public String getAccessCode()
	{
		return accessCode;
	}

	public void setAccessCode(String accessCode)
	{
		this.accessCode = accessCode;
	}

	public String getVerifyCode()
	{
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode)
	{
		this.verifyCode = verifyCode;
	}
}
