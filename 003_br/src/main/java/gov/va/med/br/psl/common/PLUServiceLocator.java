/*
 * Looks up EJB homes and DataSources through one JNDI context built from settings in the
 * PatientLookup bundle, held by a single lazily created instance. The constructor reads those
 * settings through getInitialContext and creates an empty synchronized map. getLocalHome and
 * getRemoteHome consult that map by JNDI name first and store each successful lookup, while
 * getDataSource goes to JNDI on every call. Naming failures reach callers as
 * PLUServiceLocatorException, and a failed lookup caches nothing, so the next call tries again.
 */
package gov.va.med.br.psl.common;

import gov.va.med.br.psl.patient.exception.PLUServiceLocatorException;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton that allows for the retrieval of EJBHome from JNDI or cache and
 * the caching of EJBHome retrieved from the services infrastructure.
 *
 */
public final class PLUServiceLocator implements Serializable
{
    /** Context **/
    private Context _context;

    /** Cache of ejb home objects **/
    private Map _cache = null;
    
    /** This class is a singleton **/
    private static PLUServiceLocator _instance;
    
    /** Log4j logger */
    private static Logger _logger = LogManager.getLogger(PLUServiceLocator.class);

    /** Returns a singleton of this class. **/
    public static synchronized PLUServiceLocator getInstance() throws PLUServiceLocatorException
    {
        // If the constructor throws, _instance stays null and the exception reaches the caller, so
        // a later call tries to build the context again; synchronized keeps two threads from
        // creating two instances.
        if (_instance == null)
        {
            _instance = new PLUServiceLocator();
        }
        
        return _instance;
    }
    
    /** Constructor **/
    private PLUServiceLocator() throws PLUServiceLocatorException
    {
        _context = getInitialContext();
        _cache = Collections.synchronizedMap(new HashMap());
    }
    
    /**
     * Returns local home.
     *
     * @param jndiHomeName
     * @return EJBLocalHome
     * @throws PLUServiceLocatorException
     */
    public EJBLocalHome getLocalHome(String jndiHomeName)
            throws PLUServiceLocatorException
    {
        // One cache serves both local and remote homes, keyed only by JNDI name, so a name first
        // fetched through getRemoteHome and later asked for here fails this cast with
        // ClassCastException.
        EJBLocalHome home = (EJBLocalHome) _cache.get(jndiHomeName);

        if (home == null)
        {
            try
            {
                home = (EJBLocalHome) _context.lookup(jndiHomeName);
                
                // The null check and this put are separate calls on the synchronized map, so two
                // threads that miss at once both look up the name and the later put replaces the
                // earlier entry.
                _cache.put(jndiHomeName, home);
            }
            catch (NamingException e)
            {
                StringWriter sw = new StringWriter();
                _logger.error(sw.toString());
                throw new PLUServiceLocatorException(e);
            }
        }

        return home;
    }
    
    /**
     * Returns remote home.
     *
     * @param jndiHomeName
     * @param className
     * @return EJBHome
     * @throws PLUServiceLocatorException
     */
    public EJBHome getRemoteHome(String jndiHomeName, Class className)
            throws PLUServiceLocatorException
    {
        EJBHome home = (EJBHome) _cache.get(jndiHomeName);

        if (home == null)
        {
            try
            {
                Object objref = _context.lookup(jndiHomeName);
                // narrow casts the looked-up reference to className, which must be the home
                // interface; an incompatible class raises ClassCastException, which is unchecked
                // and so escapes unwrapped.
                Object obj = PortableRemoteObject.narrow(objref, className);
                home = (EJBHome) obj;
                
                _cache.put(jndiHomeName, home);
            }
            catch (NamingException e)
            {
                StringWriter sw = new StringWriter();
                _logger.error(sw.toString());
                throw new PLUServiceLocatorException(e);
            }
        }

        return home;
    }
    
    /**
     * Returns DataSource.
     * 
     * @param dsName
     * @return DataSource
     * @throws PLUServiceLocatorException
     */
    public DataSource getDataSource(String dsName)
            throws PLUServiceLocatorException
    {
        DataSource ds = null;

        try
        {
            // No caching here: every call performs a JNDI lookup.
            ds = (DataSource) _context.lookup(dsName);
            return ds;
        }
        
        catch (NamingException ne)
        {
            throw new PLUServiceLocatorException(ne);
        }
        
        catch (Exception e)
        {
            // Also catches the ClassCastException from the cast when the bound object is not a
            // DataSource, so every failure arrives as PLUServiceLocatorException.
            throw new PLUServiceLocatorException(e);
        }
    }

    /**
     * Returns initial context.
     * 
     * @return Context
     * @throws PLUServiceLocatorException
     */
    public Context getInitialContext() throws PLUServiceLocatorException
    {
        Context ctx = null;
        try
        {
            // PLUResources.getString returns an empty string for a missing key, so an absent
            // setting still goes into the environment as an empty value rather than being left
            // out.
            String initialContextFactory =
                PLUResources.getString(
                    "initialContextFactory");
            _logger.debug("InitialContextFactory = " + initialContextFactory);
            String providerURL = PLUResources.getString("providerURL");
            _logger.debug("ProviderURL = " + providerURL);
            String securityPrincipal = 
                PLUResources.getString("securityPrincipal");
            _logger.debug("SecurityPrincipal = " + securityPrincipal);
            String securityCredentials =
                PLUResources.getString("securityCredentials");
            _logger.debug("SecurityCredentials = ********");
           
            String dedicatedrmicontext = 
            	PLUResources.getString("dedicatedrmicontext");
            _logger.debug("Dedicatedrmicontext = "+dedicatedrmicontext);
            
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
            env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
            env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
            env.put(Context.PROVIDER_URL, providerURL);
            // A non-standard environment key, handed to the context factory as is, alongside the
            // four standard ones.
            env.put("dedicated.rmicontext", dedicatedrmicontext);

            // The method is public, so callers may also get a fresh context from it; that context
            // is not the one the lookups above use.
            ctx = new InitialContext(env);
        }
        catch (NamingException e)
        {
            StringWriter sw = new StringWriter();
            _logger.error(sw.toString());
            throw new PLUServiceLocatorException(e);
        }
        
        return ctx;
    }
    
}
