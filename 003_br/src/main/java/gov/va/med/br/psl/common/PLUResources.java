package gov.va.med.br.psl.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to get resource properties.
 * 
 */
public class PLUResources
{
    /** Log4j logger */
    private static Logger _logger = LogManager.getLogger(PLUResources.class );
    
    /** The bundle name  */
	private static final String BUNDLE_NAME = "PatientLookup";
	/**
	 * Both bundles load once, when the class initializes. If either cannot be found, loading the
	 * class fails, and every later use of PLUResources fails with it.
	 */
	private static final String RESOURCES_BUNDLE_NAME = "PersonLookupResources";

	/** Resource bundle */
	private static final ResourceBundle _resourceBundle =
        ResourceBundle.getBundle(BUNDLE_NAME);
    
    /** Resources properties */
    private static final ResourceBundle _resources =
        ResourceBundle.getBundle(RESOURCES_BUNDLE_NAME);

    /**
     * Uninstantiable class, function as a static class
     */
    private PLUResources()
    {
        // Must never be initialized.
    }
    
    /**
     * Returns the string for a given key from resource bundle.
     * 
     * @param key specifies the key
     * @return the string
     */
    public static String getString(String key)
    {
        // A missing key yields "" rather than an exception, so callers cannot tell a missing key
        // from an empty value.
        try
        {
            String res = _resourceBundle.getString(key);
            return res;
        }
        catch (MissingResourceException e)
        {
            _logger.debug(key + " = \"\" (default since key not found)");
            return "";
        }
    }
    
    /**
     * Returns the string for a given key from resource bundle.
     * 
     * @param key specifies the key
     * @return the string
     */
    public static String getPerpertyValue(String key)
    {
        try
        {
            String res = _resources.getString(key);
            return res;
        }
        catch (MissingResourceException e)
        {
            _logger.debug(key + " = \"\" (default since key not found)");
            return "";
        }
    }

    /**
     * Returns the boolean for a given key from resource bundle.
     * 
     * @param key specifies the key
     * @return true for all variations of TRUE, and false otherwise
     */
    public static boolean getBoolean(String key)
    {
        try
        {
            String value = _resourceBundle.getString(key);
            // Boolean.valueOf is true only for "true" in any letter case. "yes", "1" or a missing
            // key all give false.
            return Boolean.valueOf(value).booleanValue();
        }
        catch (MissingResourceException e)
        {
            _logger.debug(key + " = false (default since key not found)");
            return false;
        }
    }    
}
