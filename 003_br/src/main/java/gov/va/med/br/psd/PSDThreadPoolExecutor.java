package gov.va.med.br.psd;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class extends ThreadPoolExecutor to add a termination callback for alerting
 * the PSDUpdater that the PSD updates have completed.  
 * 
 * 
 */
public class PSDThreadPoolExecutor extends ThreadPoolExecutor {
    
    private PSDExecutorTerminationCallback callback = null;
    
    private static final Logger log = LogManager.getLogger(PSDThreadPoolExecutor.class);
    
    
    /**
     * Creates a new Executor with the given number of threads in the core pool.
     *
     * @param threadPoolSize the number of threads to keep in the pool,
     * even if they are idle.
     * @param workQueueSize the max work queue size.  Threads are created as needed
     * up to the total number of threads.  After which the work is added to the 
     * work queue, up to a maximum of the work queue size.  Excess work that
     * doesn't fit in the work queue is rejected.
     * @param callback the instance to notify the PSDUpdater
     * when the executor has terminated.
     */
    public PSDThreadPoolExecutor(int threadPoolSize, int workQueueSize,  PSDExecutorTerminationCallback callback) {
        // Core and maximum size are equal, so the pool never grows past threadPoolSize and the
        // zero keep-alive does not retire core threads. The queue is bounded and the default abort
        // policy applies. Once all threads are busy and the queue is full, execute throws
        // RejectedExecutionException: 20 threads and 128 slots hold 148 tasks. Both sizes must be
        // positive or construction throws IllegalArgumentException.
        super(threadPoolSize, threadPoolSize, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue(workQueueSize));
        
        this.callback = callback;
    }
    
    
    /* (non-Javadoc)
     * @see java.util.concurrent.ThreadPoolExecutor#terminated()
     */
    protected void terminated() {
        
        // Runs once, after shutdown and after every queued task has finished. The callback
        // therefore signals only when all query threads have reported.
        log.debug("PSDThreadPoolExecutor.terminated -> Executor has terminated");
        
        this.callback.executorHasTerminated();

        log.debug("PSDUpdater notified");
        super.terminated();
    }    
    
}
