/*
 * Builds one shared MPIDelegate on first use and hands the same instance to every later caller. It
 * reads connection settings and a class name from MPIProperties, loads that class by reflection
 * and calls its constructor that takes five Strings. Any reflection failure is wrapped in an
 * MPIException.
 */
package gov.va.med.br.mpi.delegate;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.properties.MPIProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class MPIDelegateSingleton
{
	private static MPIDelegate delegate = null;
	/**
	 * Synchronized so that concurrent first calls build only one delegate.
	 */
	public synchronized static MPIDelegate getInstance() 
	throws MPIException
	{
		try
		{
			// Once the delegate is built, later calls return it without reading the properties
			// again.
			if (delegate == null)
			{
				String factory = MPIProperties.getProperty("WEBLOGIC_FACTORY");
				String url = MPIProperties.getProperty("WEBLOGIC_URL");
				String ejb = MPIProperties.getProperty("MPI_EJB");
				String username = MPIProperties.getProperty("WEBLOGIC_USERNAME");
				String password = MPIProperties.getProperty("WEBLOGIC_PASSWORD");
				String delegateClassName = MPIProperties.getProperty("DELEGATE_CLASS_NAME");
				Class delegateClass = Class.forName(delegateClassName);
				// getInterfaces lists only the interfaces the class declares itself, so one
				// implemented through a superclass fails this check.
				if (!Arrays.asList(delegateClass.getInterfaces()).contains(MPIDelegate.class))
					throw new InstantiationException("Delegate Class does not implement MPIDelegate interface");
				// The constructor is matched with its arguments in the order url, factory, ejb,
				// username, password, which is not the order the properties are read in above.
				Constructor delegateConstructor = delegateClass.getConstructor(
						new Class[] {url.getClass(), factory.getClass(), ejb.getClass(), 
						username.getClass(), password.getClass()});
				delegate = (MPIDelegate) delegateConstructor.newInstance(
						new Object[] {url, factory, ejb, username, password});
			}
			return delegate;
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new MPIException(cnfe);
		}
		catch (NoSuchMethodException nsme)
		{
			throw new MPIException(nsme);
		}
		catch (InstantiationException ie)
		{
			throw new MPIException(ie);
		}
		catch (IllegalAccessException iae)
		{
			throw new MPIException(iae);
		}
		catch (InvocationTargetException ite)
		{
			throw new MPIException(ite);
		} 
	}
}
