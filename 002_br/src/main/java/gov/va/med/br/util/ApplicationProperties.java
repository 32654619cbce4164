package gov.va.med.br.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The application's settings, read once from the class path file application.properties.
 */
public class ApplicationProperties {

    private static final String FILE_NAME = "/application.properties";
    private static final Logger log = LogManager.getLogger(ApplicationProperties.class);
    private static final Properties properties = load();

    private ApplicationProperties() {
    }

    private static Properties load() {
        Properties props = new Properties();
        try (InputStream in = ApplicationProperties.class.getResourceAsStream(FILE_NAME)) {
            if (in == null) {
                log.error("{} not found on the class path; no settings are known", FILE_NAME);
            } else {
                props.load(in);
            }
        } catch (IOException e) {
            log.error("Unable to read " + FILE_NAME, e);
        }
        return props;
    }

    /**
     * @return the value of the setting, or null when it is not set
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the value of the setting as a number
     * @throws NumberFormatException when the setting is missing or not a whole number
     */
    public static long getPropertyLong(String key) {
        return Long.parseLong(getProperty(key));
    }
}
