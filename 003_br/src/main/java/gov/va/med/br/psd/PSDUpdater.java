/*
 * Timer-driven job that loads every patient with their roster institution, groups the ICNs by
 * institution, and submits one PSDQueryThread per institution to a PSDThreadPoolExecutor sized
 * from properties, optionally limited by an institution filter. Each query thread reports counts
 * through successesAndFailures, which adds them to totals reset at the start of each run. After
 * submitting, run shuts the executor down and waits on this object's monitor until
 * executorHasTerminated, called from the executor's terminated hook, sets executorFinished and
 * notifies; only then are the totals logged. run, executorHasTerminated and successesAndFailures
 * all synchronize on this instance, so callbacks block while run is submitting work and proceed
 * once run enters wait().
 */
package gov.va.med.br.psd;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dto.PatientAndHomeInstitutionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.ListMap;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class runs as a TimerTask and performs updates to BR patient data based on
 * PSD updates.
 * 
 * 
 */
public class PSDUpdater extends TimerTask implements PSDExecutorTerminationCallback, PSDSuccessesAndFailuresCallback {
    
    private static final String CLASS_NAME =
        "PSDUpdater";
    
    private static final Logger log = LogManager.getLogger(PSDUpdater.class);
    
    /**
     * These fallback pool and queue sizes apply when the matching property is missing or not a
     * number.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 20;
    
    private static final int DEFAULT_WORK_QUEUE_SIZE = 128;
    
    private static final String PSD_ICN_BATCH_MAX =
        "PSDUpdateMaxBatchICNs";
    
    private static final String PROXY_USER_NAME_PROPERTY =
        "ProxyUserName";
    
    private static final String BLIND_REHAB_ADT_SERVICE_TYPE =
        "B";
    
    /**
     * Set by executorHasTerminated and read in run's wait loop, both under this object's monitor;
     * run resets it at the start of each execution.
     */
    private boolean executorFinished = false;
    
    /**
     * Stays 0 if the batch property is missing or not an integer, since Integer.parseInt throws
     * NumberFormatException for null as well as for bad text; it is passed to each PSDQueryThread.
     */
    private int maxBatchICNs = 0;
    
    // Successes and failures are accumulated by the successesAndFailures method
    private int successes = 0;
    
    private int failures = 0;


    /**
     * Creates an instance of PSDUpdater
     */
    public PSDUpdater() {

        executorFinished = false;
        
        String maxBatchICNsStr = ApplicationProperties.getProperty(PSD_ICN_BATCH_MAX);
        try{
            maxBatchICNs = Integer.parseInt(maxBatchICNsStr);
            
        }catch(NumberFormatException e){
            log.error("Unable to parse PSDUpdateMaxBatchICNs value from the Blind Rehab properties file.");
        }
        
    }
    

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        
        final String func = "PSDUpdater.run";
        
        // Holding the monitor for the whole run means pool threads calling successesAndFailures
        // block until run reaches wait(), which releases it.
        synchronized(this){
            
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy - HH:mm:ss z"); 
            long startTime = System.currentTimeMillis();
            Date startDate = new Date();
            log.info(func + " -> ******** " 
                + CLASS_NAME + " started at: " 
                + sdf.format(startDate) + " ********");
                
            // Reset here because the same instance keeps its totals between scheduled executions.
            executorFinished = false;
            successes = 0;
            failures = 0;
           
            ListMap allPatientIcnsKeyedByInstitution =
                new ListMap();
            
            PatientAndHomeInstitutionDTO[] allPatients = new PatientAndHomeInstitutionDTO[0];
            // If the lookup fails, allPatients stays an empty array, so no institution is
            // submitted and the run ends with zero totals.
            try {
                
                allPatients = PatientManager.
                    getAllPatientsAndHomeInstitutions(new UserDTO());
                log.info(func + " -> ******** Count of patients to check for updates: "  
                        + allPatients.length + " ********");
                
            } catch (PatientDAOException | AuditTrailException e) {
                log.error("PSDUpdater.runUnable to retrieve all patients and their institutions for PSDUpdater ", e);
            }
            
            for (int i = 0; i < allPatients.length; i++) {
                
                // Groups ICNs by roster institution key, e.g. three patients at institutions 640,
                // 640 and 662 give key 640 with two ICNs and key 662 with one.
                allPatientIcnsKeyedByInstitution.add(
                    new Long(allPatients[i].getRosterInstitutionKey()), 
                    allPatients[i].getIcn());
            }

            int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            String threadPoolSizeStr = ApplicationProperties.getProperty("PSDUpdaterNumberOfThreads");
            try{
                threadPoolSize = Integer.parseInt(threadPoolSizeStr);
            }catch (NumberFormatException nfe){
                log.warn(func + " -> Unable to parse PSDUpdaterNumberOfThreads in application.properties, using default value of \"" + DEFAULT_THREAD_POOL_SIZE + "\"");
            }
            
            int workQueueSize = DEFAULT_WORK_QUEUE_SIZE;
            String workQueueSizeStr = ApplicationProperties.getProperty("PSDUpdaterWorkQueueSize");
            try{
                workQueueSize = Integer.parseInt(workQueueSizeStr);
            }catch (NumberFormatException nfe){
                log.warn(func + " -> Unable to parse PSDUpdaterWorkQueueSize in application.properties, using default value of \"" + DEFAULT_WORK_QUEUE_SIZE + "\"");
            }
            
            // Core and maximum pool sizes are equal and the queue is bounded by workQueueSize, so
            // tasks beyond the threads plus the queue slots are rejected.
            ThreadPoolExecutor executor =
                new PSDThreadPoolExecutor(threadPoolSize, workQueueSize, this);

            String proxyUserName =
                ApplicationProperties.getProperty(PROXY_USER_NAME_PROPERTY);
            
            Set keySet = allPatientIcnsKeyedByInstitution.keySet();
            Iterator psdInstitutions = keySet.iterator();
            Long currentInstitutionNumber;
            
            String strInstFilter = ApplicationProperties.getProperty("PSDUpdaterInstitutionFilter");
            
            log.info(func + " -> ******** Creating PSDQueryThreads  ********");

            Thread queryThread = null;
            
            int institutionCount = 0;
            while(psdInstitutions.hasNext()){
                
                // The filter is split on runs of non-digits, e.g. "640, 662" gives 640 and 662,
                // and an institution passes only if its number matches one of them exactly.
                currentInstitutionNumber = (Long)psdInstitutions.next();
                // An empty filter lets every institution through
                if (strInstFilter == null || "".equals(strInstFilter) || Arrays.asList(strInstFilter.split("[^0-9]+")).contains(String.valueOf(currentInstitutionNumber))) {
                	institutionCount++;
	                Collection icnList = 
		                (Collection)allPatientIcnsKeyedByInstitution.get(
		                    currentInstitutionNumber);
	                // This thread is never started. The executor calls its run() on a pool thread.
	                // More institutions than threads plus queue slots make execute throw; such a
	                // task is then run on this thread.
	                queryThread = new PSDQueryThread(currentInstitutionNumber.longValue(), 
	                    icnList, maxBatchICNs, this, proxyUserName);
	                try {
	                    executor.execute(queryThread);
	                } catch (RejectedExecutionException ree) {
	                    // This inline run calls successesAndFailures on the thread that already
	                    // holds the monitor, which works because Java monitors are reentrant.
	                    queryThread.run();
	                }
                }
            }
            log.info(func + " -> ******** Institution count: " + institutionCount + " ********");
            
            // shutdown lets queued and running tasks finish, then the terminated hook calls
            // executorHasTerminated; if no task was ever submitted, that happens inside shutdown
            // on this thread, so executorFinished is already true below.
            executor.shutdown();
            
            while (true) {
                
                try {
                    
                    // Wait for the executor to complete its work
                    while (!executorFinished) {
                       
                        log.debug(func + " -> Waiting for executor to shutdown");
                        // wait releases the monitor so the callbacks can run, and the loop
                        // rechecks the flag in case of a spurious wakeup.
                        wait();
                    }
                    
                    log.debug(func + " -> executorFinished - breaking");
                    break;
                    
                } catch (InterruptedException ie) {
                    
                    // The interrupt is logged and dropped and the outer loop waits again, so run
                    // does not return before the executor has terminated.
                    log.warn(func + " -> PSD Updater was interrupted while waiting for executor to finish");
                }
            }
            
            log.info(func + " -> ******** " + CLASS_NAME 
                    + " completed at: " + sdf.format(new Date()) 
                    + " started at: " + sdf.format(startDate) 
                    + " Elapsed seconds: " 
                    + (System.currentTimeMillis() - startTime) / 1000);
            
            // The totals are complete here because the executor signals termination only after its
            // tasks have finished.
            log.info(func + " -> PSDUpdater successes: " + successes
                    + ", failures: " + failures);
        }
    }


    /* (non-Javadoc)
     * @see gov.va.med.br.psd.PSDExecutorTerminationCallback#executorHasTerminated()
     */
    public synchronized void executorHasTerminated() {
        
        final String func = "PSDUpdater.executorHasTerminated";
        
        // Set under the monitor before notifyAll, so the waiting run sees true when it rechecks
        // its loop condition.
        executorFinished = true;
        log.debug(func + " -> calling notify started");
        notifyAll();
        log.debug(func + " -> calling notify completed");
        
    }


    /* (non-Javadoc)
     * @see gov.va.med.br.psd.PSDSuccessesAndFailuresCallback#successesAndFailures(long, int, int)
     */
    public synchronized void successesAndFailures(long institution, int successes, int failures){
        
        final String func = "PSDUpdater.successesAndFailures";
        
        log.info(func + " -> The PSD update for institution \"" + 
            institution + "\" had \"" + successes + "\" successes and \"" +
            failures + "\" failures");
        
        // Adds into the run's totals under the monitor so concurrent pool threads do not lose
        // updates, e.g. reports of 47/3 and 10/0 leave 57 successes and 3 failures.
        this.successes += successes;
        this.failures += failures;
    }

}
