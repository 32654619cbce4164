/*
 * Checked exception carrying a message only; no constructor accepts a cause.
 */
package gov.va.med.br.util;

public class ServiceLocatorException extends Exception {

	public ServiceLocatorException(String message) {
		super(message);
	}
}
