package gov.va.med.br.psd;

/**
 * This interface allows an instance of QueryThread to communicate the
 * successes and failures for a single PSD query back to the Executor.
 * 
 * 
 */
public interface PSDSuccessesAndFailuresCallback{

	/**
	 * This method updates the Executor with the number of successes and
	 * failures that occurred during a single query for PSD updates.
	 * 
	 * @param institution
	 *            the PSD Query institution
	 * @param successes
	 *            the number of patients for whom updates were successfully made
	 *            to the database.
	 * @param failures
	 *            the number of patients for whom updates failed due to an
	 *            exception.
	 */
    void successesAndFailures(long institution, int successes, int failures);
}
