package gov.va.med.br.web.backing.templates;

import gov.va.med.br.web.backing.BaseBacking;
import gov.va.med.web.ssoi.core.model.LoginConfiguration;
import gov.va.med.web.ssoi.core.model.SsoiAuthenticationTraits;

import java.io.IOException;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ManagedBean (name="headerTemplateBacking",eager=true)
@RequestScoped
public class HeaderTemplateBacking extends BaseBacking 
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1604345123419682943L;
	
	private static final Logger log = LogManager.getLogger(HeaderTemplateBacking.class);

	/**
	 * Log out of app.
	 *
	 * @param event the event
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void btnLogoutClick(ActionEvent event) throws IOException 
	{
		//Verify whether SSOi is enabled
		boolean isSsoiEnabled = (LoginConfiguration.getAuthenticationMode()==LoginConfiguration.AuthenticationMode.SSOi) || (LoginConfiguration.getAuthenticationMode()==LoginConfiguration.AuthenticationMode.MIXED);
		//Invalidate the session
		getSession(true).invalidate();
		
		log.info("SsioEnabled flag inside btnLogoutClick method ="+isSsoiEnabled);
		
		// MIXED mode is treated like SSOi here, so those users are also sent to the SSOi logout
		// page rather than the local home view.
		if(isSsoiEnabled)
		{
			// Build an SSOi authentication-traits object.
			SsoiAuthenticationTraits traits = new
					SsoiAuthenticationTraits((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest());

			// Redirect a user to the SSOi logout URL, using a target for successful logout.
			String logoutURL = traits.getSsoiLandingURL()+"?appid=BRS&target=https://" + traits.getHost() + "/index.jsf";
			// The logout target always uses https and the host taken from the SSOi traits,
			// whatever scheme the current request came in on.
			getExternalContext().redirect(logoutURL);
		}
		else
		{
			FacesContext ctxt = FacesContext.getCurrentInstance();
			//Redirect to the view of the "Home_Index" navigation case
			ConfigurableNavigationHandler configNavHandler;
			// The cast requires the application's navigation handler to be a
			// ConfigurableNavigationHandler.
			configNavHandler = (ConfigurableNavigationHandler) ctxt.getApplication().getNavigationHandler();
			// A null from-action matches the "Home_Index" outcome alone; that case must be defined
			// in the navigation rules, or no case is returned.
			NavigationCase navCase = configNavHandler.getNavigationCase(ctxt, null,"Home_Index");
			String toViewId = navCase.getToViewId(ctxt);
			// The view id (/index.xhtml) becomes its URL (/index.jsf) through the view handler.
			getExternalContext().redirect(ctxt.getApplication().getViewHandler().getActionURL(ctxt, toViewId));
		}
	}

}
