package gov.va.med.br.psd;

import gov.va.med.br.util.ApplicationProperties;

import java.util.Calendar;
import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts the nightly PSD demographic update with the program: schedules {@link PSDUpdater} once a
 * day at the hour (0-23) of the application setting "PSDUpdaterStartHour", first at its next
 * occurrence, and cancels it when the program stops. Without a valid hour nothing is scheduled.
 */
public class PSDUpdaterScheduler implements ServletContextListener {

    private static final Logger log = LogManager.getLogger(PSDUpdaterScheduler.class);

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Timer timer = null;

    public void contextInitialized(ServletContextEvent event) {
        String startHour = ApplicationProperties.getProperty("PSDUpdaterStartHour");
        Calendar firstRun = Calendar.getInstance();
        try {
            firstRun.setLenient(false);
            firstRun.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startHour.trim()));
            firstRun.set(Calendar.MINUTE, 0);
            firstRun.set(Calendar.SECOND, 0);
            firstRun.set(Calendar.MILLISECOND, 0);
            if (firstRun.getTimeInMillis() <= System.currentTimeMillis()) {
                firstRun.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (RuntimeException e) {
            log.error("PSDUpdaterScheduler.contextInitialized -> PSDUpdaterStartHour \"" + startHour
                + "\" is not an hour of the day; the PSD updates are not scheduled");
            return;
        }
        timer = new Timer("PSDUpdater", true);
        timer.scheduleAtFixedRate(new PSDUpdater(), firstRun.getTime(), ONE_DAY_MILLIS);
        log.info("PSDUpdaterScheduler.contextInitialized -> PSD updates scheduled daily from " + firstRun.getTime());
    }

    public void contextDestroyed(ServletContextEvent event) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
