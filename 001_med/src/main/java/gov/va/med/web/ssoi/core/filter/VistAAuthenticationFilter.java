/*
 * Guards every request that does not match a URI exclusion regex, which is built from filter init
 * parameters in init. If the session has no authenticated user and the mode is SSOi or MIXED, it
 * reads SSOi traits from the request, picks a VistA site, gets a SAML token, logs in through the
 * RPC service, sets the division and checks security keys, then stores the user in the session.
 * Any failure ends the request with an HTTP error or a redirect and never reaches the chain. The
 * static config field set in init is shared state that every static helper reads, so init must run
 * before any of them.
 */
package gov.va.med.web.ssoi.core.filter;

import gov.va.med.web.ssoi.core.exception.LoginConfigurationException;
import gov.va.med.web.ssoi.core.exception.SAMLException;
import gov.va.med.web.ssoi.core.exception.ValidationException_Exception;
import gov.va.med.web.ssoi.core.exception.VistAConnectionException;
import gov.va.med.web.ssoi.core.exception.VistADivisionException;
import gov.va.med.web.ssoi.core.manager.RpcServiceManager;
import gov.va.med.web.ssoi.core.manager.SecurityTokenServiceManager;
import gov.va.med.web.ssoi.core.manager.VistASecurityManager;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SdsInstitutionTO;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VistAAuthenticationFilter implements Filter {
    private static final Logger log = LogManager.getLogger(VistAAuthenticationFilter.class);

    private static final String REQUIRES_SECURITY_KEY = "requires-security-key";
    private static final String MIN_SECURITY_KEYS = "min-security-keys";
    private static final String DEFAULT_RPC_CONTEXT = "default-rpc-context";
    private static final String AUTHENTICATION_URI_MAPPING = "authentication-uri-mapping";
    private static final String ERROR_URI_MAPPING = "error-uri-mapping";
    private static final String URI_EXCLUSION_LIST = "uri-exclusion-list";
    private static final String LOGIN_PAGE_URI = "login-page-uri";
    private static final String SITELIST_PAGE_URI = "sitelist-page-uri";
    private static final String SITEMAPPING_PAGE_URI = "sitemapping-error-uri";

    public static final String AUTHENTICATED_USER_SESSION_OBJECT = "VISTA_AUTHENTICATED_USER";
    public static final String SELECTED_LOGIN_SDS_INST = "SELECTED_LOGIN_SDS_INST";
    public static final String SET_DIVISION_ERROR_PAGE_URI = "set-division-error-uri";
    public static final String CHECK_KEYS_ERROR_PAGE_URI = "check-keys-error-uri";

    /**
     * Static and shared by all instances. Every helper below calls getInitParameter on it, so
     * calling login, setDivision or checkSecurityKeys before init throws a NullPointerException.
     */
    public static FilterConfig config = null;

    /**
     * Compiled once in init and only read per request afterwards.
     */
    private Pattern exclusionPattern = null;

    /**
     * Assigns config before building the pattern, because createExclusionPattern reads the init
     * parameters through that static field.
     */
    public void init(FilterConfig config) {
        VistAAuthenticationFilter.config = config;

        exclusionPattern = Pattern.compile(createExclusionPattern());
    }

    public void destroy() {
    }

    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
            final FilterChain filterChain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Passing true creates a session when none exists, so the attribute reads and writes below
        // always have a session to work on.
        final HttpSession session = request.getSession(true);

        log.trace("uri: {}", request.getRequestURI());

        // The pattern starts with ^, so find() matches only at the start of the URI, which gives a
        // prefix test. For example, ^(\/auth) matches "/auth/callback" but not "/app/auth".
        final Matcher m = this.exclusionPattern.matcher(request.getRequestURI());

        // Excluded URIs skip all checks and go straight to the chain.
        if (!m.find()) {
            debug("Pattern did not match");

            // Only sessions without a stored user go through login. Sessions that already hold one
            // fall through to the chain.
            if (session.getAttribute(AUTHENTICATED_USER_SESSION_OBJECT) == null) {
                debug("Session does not contain: {}",
                            AUTHENTICATED_USER_SESSION_OBJECT);

                try {
                    // Any mode other than SSOi or MIXED goes to the login page. A
                    // LoginConfigurationException thrown while reading the mode or logging in is
                    // caught at the bottom and becomes a 500.
                    if (LoginConfiguration.getAuthenticationMode() == LoginConfiguration.AuthenticationMode.SSOi
                                || LoginConfiguration.getAuthenticationMode() == LoginConfiguration.AuthenticationMode.MIXED) {
                        debug("SSOi Login is enabled");

                        final SsoiAuthenticationTraits ssoiTraits = new SsoiAuthenticationTraits(request);

                        // Both the IAM session cookie and a non-empty host are required. Otherwise
                        // the request gets a 401 without any further work.
                        if (ssoiTraits.getIamSessionCookie() == null || ssoiTraits.getHost().isEmpty()) {
                            debug("Missing IAMSESSION");

                            // Missing the IAMSESSION
                            response.sendError(
                                        HttpServletResponse.SC_UNAUTHORIZED,
                                        "Missing IAMSESSION");

                            return;
                        }

                        debug("The selected sds: {}",
                                    session.getAttribute(SELECTED_LOGIN_SDS_INST));

                        boolean provideSiteSelect = false;
                        List<SdsInstitutionTO> inst = null;

                        // With no VistA site logins, EMPTY_SITE is flagged for the login page.
                        // MIXED mode falls back to the login page, and pure SSOi mode gets a 401.
                        if (ssoiTraits.getVistASiteLogin().isEmpty()) {
                            session.setAttribute("EMPTY_SITE", Boolean.TRUE);

                            if (LoginConfiguration.getAuthenticationMode() != LoginConfiguration.AuthenticationMode.MIXED) {

                                response.sendError(
                                            HttpServletResponse.SC_UNAUTHORIZED,
                                            "No Valid Institutions.");

                                return;
                            } else {

                                response.sendRedirect(getLoginPage());

                                return;
                            }
                        } else {
                            // With more than one filtered site and no choice yet, the user is sent
                            // to the site list page. With exactly one site, or none, there is no
                            // redirect, and the empty case is handled at the login step below.
                            inst = VistASecurityManager.getFilteredSiteList(ssoiTraits);

                            if (inst.size() > 1) {
                                provideSiteSelect = true;
                            }

                            if (provideSiteSelect
                                        && session.getAttribute(SELECTED_LOGIN_SDS_INST) == null) {
                                response.sendRedirect(getSiteListPage());

                                return;
                            }
                        }

                        debug("requesting SAML token");

                        final String saml;

                        try {
                            // The token is built from the current request. A SAMLException becomes
                            // a 500 and no login is attempted.
                            saml = SecurityTokenServiceManager.getSAMLToken(request);

                            debug("Retrieved saml token");
                        } catch (final SAMLException e) {
                            log.error(e);

                            response.sendError(
                                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                        "Error with STS Request");

                            return;
                        }

                        // User to be logged in
                        UserTO user = null;

                        try {
                            // A site already chosen in the session takes priority over the
                            // filtered list, even when the list has only one entry.
                            if (session.getAttribute(SELECTED_LOGIN_SDS_INST) != null) {
                                final SdsInstitutionTO site = (SdsInstitutionTO) session.getAttribute(SELECTED_LOGIN_SDS_INST);

                                debug("Login user using selected site: {}",
                                            site.getStationNumber());

                                user = login(saml, site.getStationNumber());

                                // On a successful login that reports a different site, the chosen
                                // station number is forced onto the user, because setDivision and
                                // checkSecurityKeys work from user.getSiteId().
                                if (user.getFault() == null
                                            && !user.getSiteId().equals(site.getStationNumber())) {
                                    user.setSiteId(site.getStationNumber());
                                }
                            } else {
                                if (inst.isEmpty()) {
                                    clearSessionValuesOnError(session);

                                    response.sendError(
                                                HttpServletResponse.SC_UNAUTHORIZED,
                                                "No Valid Institutions.");

                                    return;
                                } else {
                                    // With no selection, the first filtered site is used. Given
                                    // the redirect above, that only happens when the list has
                                    // exactly one entry.
                                    user = login(saml, inst.get(0).getStationNumber());
                                }
                            }

                            // Faults are sorted by substring. Access/verify code messages set
                            // VISTA_ACCOUNT_ERROR, and "Access Denied" or "Invalid siteCode" set
                            // ACCESS_DENIED, and both go to the login page. Any other fault gives
                            // a 401 carrying the fault message. The session is cleared first, so a
                            // stale selected site is not reused on the next try.
                            if (user.getFault() != null) {
                                log.error("User Fault Message: {}",
                                            user.getFault().getMessage());

                                log.error("User Fault StackTrace: {}",
                                            user.getFault().getStackTrace());

                                clearSessionValuesOnError(session);

                                if (user.getFault().getMessage().contains("ACCESS CODE")
                                            || user.getFault().getMessage().contains("VERIFY CODE")
                                            || user.getFault().getMessage().contains(
                                                        "Not a valid ACCESS CODE/VERIFY CODE pair")) {
                                    session.setAttribute("VISTA_ACCOUNT_ERROR", Boolean.TRUE);

                                    response.sendRedirect(getLoginPage());

                                    return;
                                } else if (user.getFault().getMessage().contains("Access Denied")
                                            || user.getFault().getMessage().contains("Invalid siteCode")) {
                                    session.setAttribute("ACCESS_DENIED", Boolean.TRUE);

                                    response.sendRedirect(getLoginPage());

                                    return;
                                }

                                response.sendError(
                                            HttpServletResponse.SC_UNAUTHORIZED,
                                            user.getFault().getMessage());

                                return;
                            }
                        } catch (MalformedURLException | ValidationException_Exception e) {
                            log.error(e);

                            clearSessionValuesOnError(session);

                            response.sendError(
                                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                        "There was an issue accessing the VIA EMRService");

                            return;
                        }

                        try {
                            // The returned boolean is not checked here, only the exceptions count.
                            // A division error removes only the selected site so the user can pick
                            // again, and leaves the rest of the session untouched.
                            setDivision(user, user.getSiteId());
                        } catch (final VistAConnectionException e) {
                            log.error(e);

                            response.sendError(
                                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                        "There was an issue accessing VistA");

                            return;
                        } catch (final VistADivisionException e) {
                            log.error(e);

                            session.removeAttribute(SELECTED_LOGIN_SDS_INST);

                            response.sendRedirect(getSetDivisionErrorPage());

                            return;
                        }

                        try {
                            // Users lacking the configured keys get their session values cleared
                            // and a bare 403.
                            if (!checkSecurityKeys(user)) {
                                debug("{} at site: {} is not authorized to access the application",
                                            user.getVistaDUZ(),
                                            user.getSiteId());

                                clearSessionValuesOnError(session);

                                response.sendError(HttpServletResponse.SC_FORBIDDEN);

                                return;
                            }
                        } catch (final VistAConnectionException e) {
                            log.error(e);

                            response.sendError(
                                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                        "There was an issue accessing VistA");

                            return;
                        } catch (final VistADivisionException e) {
                            log.error(e);

                            response.sendRedirect(getCheckKeysErrorPage());

                            return;
                        }

                        // Gives the session a new id while keeping its attributes, so an id issued
                        // before login is not the one used afterwards. The session object held
                        // above still refers to this same session.
                        request.changeSessionId();

                        // Storing the user marks the session authenticated, so later requests skip
                        // straight to the chain at the check above.
                        session.setAttribute(AUTHENTICATED_USER_SESSION_OBJECT, user);
                    } else {
                        debug("redirect to AV Login");

                        // SSOi is not enabled. Redirect to the Login Page Defined.
                        response.sendRedirect(getLoginPage());
                        return;
                    }
                } catch (final LoginConfigurationException e) {
                    log.error(e);

                    response.sendError(
                                HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                e.getMessage());

                    return;
                }
            }
        }

        // Reached only for excluded URIs, already-authenticated sessions and logins that just
        // passed every check. Every failure path returns before this line.
        filterChain.doFilter(request, response);
    }

    /**
     * Shorthand that logs the message alone, by way of the two-argument form with a null argument.
     */
    private void debug(final String msg) {
        debug(msg, null);
    }

    /**
     * A null argument takes the message-only branch, so a "{}" placeholder in msg is then logged
     * without substitution.
     */
    private void debug(final String msg, final Object obj) {
        if (obj != null) {
            debug(msg, obj, null);
        } else if (log.isDebugEnabled()) {
            log.debug(msg);
        }
    }

    /**
     * The isDebugEnabled check skips the logging calls entirely when debug is off.
     */
    private void debug(final String msg, final Object obj1, final Object obj2) {
        if (log.isDebugEnabled()) {
            if (obj2 != null) {
                log.debug(msg, obj1, obj2);
            } else {
                log.debug(msg, obj1);
            }
        }
    }

    /**
     * Optional. A null or empty value adds no extra alternatives to the exclusion regex.
     */
    public static String getExclusionList() {
        return config.getInitParameter(URI_EXCLUSION_LIST);
    }

    /**
     * Required. createExclusionPattern calls replaceAll on this value without a null check.
     */
    public static String getAuthenticationURI() {
        return config.getInitParameter(AUTHENTICATION_URI_MAPPING);
    }

    /**
     * Also required by createExclusionPattern, for the same reason.
     */
    public static String getErrorURI() {
        return config.getInitParameter(ERROR_URI_MAPPING);
    }

    /**
     * Adds a leading slash when it is missing, so "login.jsp" becomes "/login.jsp". The parameter
     * must be set, or startsWith throws.
     */
    private static String getLoginPage() {
        String login = config.getInitParameter(LOGIN_PAGE_URI);

        if (!login.startsWith("/")) {
            login = "/" + login;
        }

        return login;
    }

    private static String getSiteListPage() {
        String siteList = config.getInitParameter(SITELIST_PAGE_URI);

        if (!siteList.startsWith("/")) {
            siteList = "/" + siteList;
        }

        return siteList;
    }

    /**
     * Same slash normalization, for the sitemapping-error-uri parameter.
     */
    private String getSiteMappingMissingPage() {
        String page = config.getInitParameter(SITEMAPPING_PAGE_URI);

        if (!page.startsWith("/")) {
            page = "/" + page;
        }

        return page;
    }

    /**
     * Same normalization, for the page shown when setting the division fails.
     */
    private static String getSetDivisionErrorPage() {
        String page = config.getInitParameter(SET_DIVISION_ERROR_PAGE_URI);

        if (!page.startsWith("/")) {
            page = "/" + page;
        }

        return page;
    }

    /**
     * Same normalization, for the page shown when the key check hits a division error.
     */
    private static String getCheckKeysErrorPage() {
        String page = config.getInitParameter(CHECK_KEYS_ERROR_PAGE_URI);

        if (!page.startsWith("/")) {
            page = "/" + page;
        }

        return page;
    }

    /**
     * Returns true unless key checking is switched on and the manager rejects the user. How the
     * listed keys are matched is left to VistASecurityManager.
     */
    public static boolean checkSecurityKeys(final UserTO user)
                throws VistAConnectionException,
                VistADivisionException {
        boolean hasKeys = true;

        // Boolean.valueOf is true only for "true" in any letter case. A missing or different value
        // turns the check off.
        if (Boolean.TRUE.equals(Boolean.valueOf(config.getInitParameter(REQUIRES_SECURITY_KEY)))) {
            // Splits on bare commas with no trimming, so "KEY1, KEY2" yields "KEY1" and " KEY2".
            // The parameter must be set whenever the check is on.
            final List<String> keys = Arrays.asList(config.getInitParameter(MIN_SECURITY_KEYS).split(
                        ","));

            // Retrieve all keys and make sure the user has the required key(s)
            log.debug("retrieving user's keys");

            if (!VistASecurityManager.containsRequiredLoginKey(
                        keys,
                        user,
                        config.getInitParameter(DEFAULT_RPC_CONTEXT))) {
                hasKeys = false;
            }
        }

        return hasKeys;
    }

    /**
     * Sends the user's site id and the default RPC context to the manager and returns its result.
     * The stationNumber argument is not passed on.
     */
    public static boolean setDivision(final UserTO user, String stationNumber)
                throws VistAConnectionException,
                VistADivisionException {
        log.debug("Setting Division: {}", user.getSiteId());

        boolean retVal = false;

        retVal = VistASecurityManager.setDivision(
                    user,
                    user.getSiteId(),
                    config.getInitParameter(DEFAULT_RPC_CONTEXT));

        log.debug("Division Set.");

        return retVal;
    }

    /**
     * SAML form of login, with null access and verify codes. doFilter uses only this form.
     */
    public static UserTO login(final String saml, String stationNumber)
                throws MalformedURLException,
                ValidationException_Exception,
                LoginConfigurationException {
        return RpcServiceManager.login(
                    saml,
                    null,
                    null,
                    stationNumber,
                    config.getInitParameter(DEFAULT_RPC_CONTEXT));
    }

    /**
     * Access/verify form of login, with a null SAML token and the same default RPC context.
     */
    public static UserTO login(final String accessCode, final String verifyCode, String stationNumber)
               throws MalformedURLException,
               ValidationException_Exception,
               LoginConfigurationException {
        return RpcServiceManager.login(
                    null,
                    accessCode,
                    verifyCode,
                    stationNumber,
                    config.getInitParameter(
                                DEFAULT_RPC_CONTEXT));
    }

    /**
     * Setting a session attribute to null removes it, so both the stored user and the selected
     * site are dropped.
     */
    public static void clearSessionValuesOnError(final HttpSession session) {
        session.setAttribute(AUTHENTICATED_USER_SESSION_OBJECT, null);
        session.setAttribute(SELECTED_LOGIN_SDS_INST, null);
    }

    /**
     * Joins the comma-separated URI lists into one anchored alternation and escapes each slash as
     * \/. For example, auth "/login,/sso", error "/error" and exclusion "/css" give
     * ^(\/login|\/sso|\/error|\/css). Other regex metacharacters such as "." are left as regex
     * syntax.
     */
    public static String createExclusionPattern() {
        final StringBuilder builder = new StringBuilder();

        builder.append("^(");
        builder.append(getAuthenticationURI().replaceAll(",", "|").replaceAll("\\/", "\\\\/"));
        builder.append("|");
        builder.append(getErrorURI().replaceAll(",", "|").replaceAll("\\/", "\\\\/"));

        if (getExclusionList() != null && !getExclusionList().isEmpty()) {
            builder.append("|");
            builder.append(getExclusionList().replaceAll(",", "|").replaceAll("\\/", "\\\\/"));
        }

        builder.append(")");

        log.debug("The regex: {}", builder.toString());

        return builder.toString();
    }
}
