package gov.va.med.web.ssoi.core.exception;

/**
 * Validation fault of the VIA EMR service (JAX-WS fault wrapper style).
 */
public class ValidationException_Exception extends Exception {
}
