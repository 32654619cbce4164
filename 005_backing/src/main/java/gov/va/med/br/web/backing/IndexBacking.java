/*
 * Builds the home view's notification list: one summary entry for referrals matching the user's
 * notification criteria, followed by the user's own notifications. The constructor loads the list
 * once. getNotifications reloads it only when the session holds a "Reload_Notifications" flag, and
 * removes the flag so the reload runs once. Each load also stores the referral search criteria in
 * the session under "referral_list_criteria". Load failures are logged and shown as error messages
 * instead of being thrown.
 */
package gov.va.med.br.web.backing;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.manager.NotificationManager;
import gov.va.med.br.manager.ReferralManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JSF Managed Bean Supporting index.xhtml view
 *
 */
@ManagedBean(name="indexBacking", eager=true)
@ViewScoped
public class IndexBacking extends BaseBacking
{
    private static final long serialVersionUID = 2491960998346774715L;
    private static final Logger log = LogManager.getLogger(IndexBacking.class);
    
    /**
     * Replaced on each successful fetch; if the fetch throws, the previous list (empty on the
     * first load) is kept and still drives the summary entry.
     */
    private List<ReferralBaseDTO> referrals;
    private List<NotificationDTO> notifications;

    /**
     * Constructor
     */
    public IndexBacking()
    {
        // Both lists must exist before loadNotifications runs, because it clears notifications
        // first.
        referrals = new ArrayList<ReferralBaseDTO>();
        notifications = new ArrayList<NotificationDTO>();
        loadNotifications();
    }
 
    /**
     * Loads the users notifications
     */
    private void loadNotifications() 
    {
        // start from an empty list so a reload does not duplicate entries
        notifications.clear();
    	
        try
        {
        	//get list of pending referrals
            ReferralSearchCriteriaDTO criteria=ReferralManager.getCriteriaRefNotifications(getCurrentUser());
            // May hold null or an empty list; the check below then skips the summary entry.
            referrals = ReferralManager.getReferrals(criteria, getCurrentUser());            
        	// save it in session for later use on tab Referral List
            HttpSession ses = getSession(false);
            ses.setAttribute("referral_list_criteria",criteria);
        }
        catch(UserException e)
        {
        	log.error(e);
        	getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Role has been saved.", ""));
        }
        catch (DAOConnectionException | DAORetrievalException e)
		{
        	log.error(e);
        	getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Unable to retrieve referrals at this time.", ""));			
		}
        if(referrals != null && !referrals.isEmpty())
        {
            // The list was just cleared, so index 0 puts the summary first; a single entry stands
            // for all pending referrals, whatever their count.
            notifications.add(0, ReferralManager.createReferralNotification(referrals));
        }
        
        try
        {
            // Appended after the summary, so a failure here still leaves the referral summary in
            // the list.
            notifications.addAll(NotificationManager.getUserNotifications(getCurrentUser(), getCurrentUser()));
        }
        catch (DAOConnectionException | SQLException e)
        {
            log.error(e);
            getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Unable to retrieve your notifications at this time.", ""));
        }
    }
    
    
    /**
     * @return the notifications
     */
    public List<NotificationDTO> getNotifications()
    {
    	// true creates a session if none exists, so the flag check below never works on a null
    	// session.
    	HttpSession ses = getSession(true);
    	if (ses.getAttribute("Reload_Notifications") != null)
    	{
    		// Removed before reloading because JSF may call this getter several times per render;
    		// without the removal, each call would fetch again.
    		ses.removeAttribute("Reload_Notifications");
    		loadNotifications();
    	}
    	
    	return this.notifications;
    }

    /**
     * @param notifications the notifications to set
     */
    public void setNotifications(List<NotificationDTO> notifications)
    {
        this.notifications = notifications;
    }
    
    
}
