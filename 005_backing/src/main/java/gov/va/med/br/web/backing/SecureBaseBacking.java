package gov.va.med.br.web.backing;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.RoleDTO;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the screens that need menu items: each constructor in the chain adds the menu key (a
 * MENU_ITEMS description) its screen needs, and the screen is refused with 403 when none of the
 * signed-on user's roles holds that key.
 * <p>
 * The key is checked as it is added, so the check is over once the bean is constructed and does
 * not depend on an init method: Mojarra calls only the first {@code @PostConstruct} method it finds
 * from the bean's class upwards, and several screens declare their own without calling
 * {@code super.init()}.
 */
public abstract class SecureBaseBacking extends BaseBacking
{
    private static final long serialVersionUID = 2218393817706592563L;
    private static final Logger log = LogManager.getLogger(SecureBaseBacking.class);

    private boolean refused = false;

    /**
     * Requires one more menu key for this screen.
     *
     * @param menuKey a menu item description, compared ignoring case
     */
    protected void addMenuSecurityString(String menuKey)
    {
        if (refused || hasMenuItem(menuKey))
        {
            return;
        }
        refused = true;
        log.info("Screen {} refused: the user's roles lack the menu key {}", getClass().getSimpleName(), menuKey);
        try
        {
            getExternalContext().responseSendError(HttpServletResponse.SC_FORBIDDEN,
                    "You are not authorized to use this screen.");
        }
        catch (IOException e)
        {
            log.error(e);
        }
        getFacesContext().responseComplete();
    }

    private boolean hasMenuItem(String menuKey)
    {
        for (Object role : getCurrentUser().getRoles())
        {
            if (role == null)
            {
                continue;
            }
            for (CodeDTO menuItem : ((RoleDTO) role).getMenuItems())
            {
                if (menuKey.equalsIgnoreCase(menuItem.getDescription()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initialisation after construction, for subclasses that declare it their
     * {@code @PostConstruct} method; the menu check has already run.
     */
    public void init()
    {
    }
}
