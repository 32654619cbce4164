package gov.va.med.br.psd;

/**
 * This interface allows an instance of PSDUpdater to be notified when the PSD
 * update Executor has completed its work.
 * 
 * 
 */
public interface PSDExecutorTerminationCallback{

	/**
	 * This method is invoked when the PSD Executor has completed its work.
 	 */
    void executorHasTerminated();
    
}
