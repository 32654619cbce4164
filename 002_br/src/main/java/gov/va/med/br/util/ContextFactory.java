/*
 * Builds JNDI naming contexts through a static method that names the WebLogic initial context
 * factory explicitly, so lookups do not rely on a default factory setting.
 */
package gov.va.med.br.util;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContextFactory {

    /**
     * Fully qualified factory class name; if it cannot be loaded, InitialContext construction
     * fails with a NamingException.
     */
    protected static final String INITIAL_CONTEXT_FACTORY =
        "weblogic.jndi.WLInitialContextFactory";
	private final static Logger log = LogManager.getLogger(ContextFactory.class);

    public ContextFactory() throws ServiceLocatorException {

    }
    
    /**
     * Creates a JNDI context backed by the WebLogic initial context factory.
     * @return the new initial context.
     */
    public static Context getInitialContext() throws NamingException {
      Properties properties = null;

      properties = new Properties();
      // Only the factory is set, so a provider URL or credentials must come from the standard JNDI
      // environment sources.
      properties.put("java.naming.factory.initial", INITIAL_CONTEXT_FACTORY);
      return new InitialContext(properties);
    }


}
