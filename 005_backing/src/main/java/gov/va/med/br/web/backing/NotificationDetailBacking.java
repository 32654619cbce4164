/*
 * Shows one notification handed over through the JSF flash under "notification" and deletes it on
 * request. The constructor reads the entry and then clears the flash, so the value is only
 * available to this bean. After a successful delete it sets "Reload_Notifications" in the session,
 * which makes the home view rebuild its list. The delete action always navigates to "Home_Index".
 */
package gov.va.med.br.web.backing;

import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.manager.UserSecurityManager;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * View Controller for viewing Notifications details
 *
 */
@ManagedBean(name="notificationDetailBacking", eager=true)
@ViewScoped
public final class NotificationDetailBacking extends BaseBacking
{
    private static final long serialVersionUID = 4919047022616710220L;
    private NotificationDTO notification;
    
    public NotificationDetailBacking()
    {
    	// take the notification handed over through the flash scope
    	setNotification((NotificationDTO)getFlash().get("notification"));  
    	//clear the value of flash
    	getFlash().clear();
    }
    
    /**
     * @return the notification
     */
    public NotificationDTO getNotification()
    {
        return notification;
    }

    /**
     * @param notification the notification to set
     */
    public void setNotification(NotificationDTO notification)
    {
        this.notification = notification;
    }
    
    public String  btnDelete_Click()
    {
        // Null when the view opens without a flash entry; the action then only navigates home.
        if(notification != null)
        {
            try
            {
                UserSecurityManager.deleteUserNotification(notification.getNotificationKey(), getCurrentUser());
                // Set only after the delete succeeds; on failure the error message is queued and
                // the home list is left as it was.
                getSession(true).setAttribute("Reload_Notifications", true);
            }
            catch (Exception e)
            {
                getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Unable to delete Notification at this time.", ""));
            }
        }
        return "Home_Index";
    }
}
