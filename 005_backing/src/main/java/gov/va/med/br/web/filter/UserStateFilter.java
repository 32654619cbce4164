package gov.va.med.br.web.filter;

import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.SecurityDAO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.web.backing.BaseBacking;
import gov.va.med.br.web.common.UserState;
import gov.va.med.term.access.Institution;
import gov.va.med.web.ssoi.core.filter.VistAAuthenticationFilter;
import gov.va.med.web.ssoi.core.model.UserTO;

import java.io.IOException;
import java.sql.SQLException;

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

/**
 * Runs after VistAAuthenticationFilter, for both sign-on modes: once a VistA user is signed on
 * (session VISTA_AUTHENTICATED_USER), puts the Blind Rehabilitation user into the session as
 * "Security_Userstate": the STAFF row of the user's DUZ that serves the signed-on station, with
 * its roles, menu items and institutions, the station being its current institution. A VistA user
 * who is no BR staff there is refused with 403.
 */
public class UserStateFilter implements Filter
{
    private static final Logger log = LogManager.getLogger(UserStateFilter.class);

    public void init(FilterConfig config)
    {
    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        UserTO vistaUser = session == null ? null
                : (UserTO) session.getAttribute(VistAAuthenticationFilter.AUTHENTICATED_USER_SESSION_OBJECT);
        if (vistaUser != null && !isStateOf((UserState) session.getAttribute(BaseBacking.USER_STATE), vistaUser))
        {
            UserDTO user;
            try
            {
                user = findUser(vistaUser);
            }
            catch (SQLException | DAOException e)
            {
                throw new ServletException("Unable to read the staff user of DUZ " + vistaUser.getDUZ(), e);
            }
            if (user == null)
            {
                log.info("DUZ {} at {} is no Blind Rehabilitation staff", vistaUser.getDUZ(), vistaUser.getSiteId());
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN,
                        "You are not a Blind Rehabilitation user at this station.");
                return;
            }
            session.setAttribute(BaseBacking.USER_STATE, new UserState(user));
        }
        chain.doFilter(request, response);
    }

    /**
     * @return the staff user of the VistA user's DUZ with an institution at (or under) the signed-on
     *         station, that station as its current institution; null when there is none
     */
    public static UserDTO findUser(UserTO vistaUser) throws SQLException, DAOException
    {
        UserDTO query = new UserDTO();
        query.setDuzCode(vistaUser.getDUZ());
        for (UserDTO user : SecurityDAO.search(query, query))
        {
            for (InstitutionDTO institution : user.getInstitutions())
            {
                Institution parent = institution.getInstitution() == null ? null : institution.getInstitution().getParent();
                if (vistaUser.getSiteId().equals(institution.getStationNumber())
                        || parent != null && vistaUser.getSiteId().equals(parent.getStationNumber()))
                {
                    user.setInstitutionCurrent(InstitutionDAO.getInstitutionByStationNumber(vistaUser.getSiteId()));
                    return user;
                }
            }
        }
        return null;
    }

    /** @return whether the state is that of the signed-on VistA user (a new sign-on replaces it) */
    private static boolean isStateOf(UserState state, UserTO vistaUser)
    {
        return state != null && vistaUser.getDUZ().equals(state.getUserInfo().getDuzCode())
                && vistaUser.getSiteId().equals(state.getUserInfo().getInstitutionCurrent().getStationNumber());
    }
}
