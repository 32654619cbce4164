package gov.va.med.br.web.backing;

import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.web.common.PatientState;
import gov.va.med.br.web.common.UserState;

import java.io.Serializable;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of the JSF managed beans: the faces and external contexts, the flash, the HTTP session and
 * request of the current request, and the signed-on user and the current patient kept in the
 * session. Everything is looked up per call, so it works in constructors and after the bean is
 * restored from the view state.
 */
public abstract class BaseBacking implements Serializable
{
    private static final long serialVersionUID = -3059514374317306120L;

    /** Session attribute holding the signed-on Blind Rehabilitation user (a UserState) */
    public static final String USER_STATE = "Security_Userstate";

    /** Session attribute holding the current patient (a PatientState) */
    public static final String PATIENT_STATE = "SessionPatientState";

    protected FacesContext getFacesContext()
    {
        return FacesContext.getCurrentInstance();
    }

    protected ExternalContext getExternalContext()
    {
        return getFacesContext().getExternalContext();
    }

    protected Flash getFlash()
    {
        return getExternalContext().getFlash();
    }

    protected HttpSession getSession(boolean create)
    {
        return (HttpSession) getExternalContext().getSession(create);
    }

    protected HttpServletRequest getRequest()
    {
        return (HttpServletRequest) getExternalContext().getRequest();
    }

    /**
     * @return the signed-on user's state, which UserStateFilter put into the session at sign-on
     */
    public UserState getUserState()
    {
        return (UserState) getSession(true).getAttribute(USER_STATE);
    }

    public UserDTO getCurrentUser()
    {
        return getUserState().getUserInfo();
    }

    /**
     * @return the current patient, or null when none has been selected
     */
    public PatientState getPatientState()
    {
        return (PatientState) getSession(true).getAttribute(PATIENT_STATE);
    }
}
