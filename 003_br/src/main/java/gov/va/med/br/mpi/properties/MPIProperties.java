package gov.va.med.br.mpi.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the MPI interface, read once from MPIListener.properties in the working
 * directory (the file MPIListenerLauncher reads too). A Java system property of the same name
 * overrides a value, so that a test can listen on its own ports.
 */
public class MPIProperties
{
	private static final String FILE_NAME = "MPIListener.properties";
	private static final Properties properties = load();

	private MPIProperties()
	{
	}

	private static Properties load()
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FILE_NAME))
		{
			props.load(in);
		}
		catch (IOException e)
		{
			MPILogger.getLogger().error("Unable to read " + new File(FILE_NAME).getAbsolutePath(), e);
		}
		return props;
	}

	/**
	 * @return the value of the setting, or null when it is not set
	 */
	public static String getProperty(String key)
	{
		return System.getProperty(key, properties.getProperty(key));
	}
}
