/*
 * Marks a failed clinic key lookup; as a DAORetrievalException it carries a message, a cause or
 * both to callers.
 */
package gov.va.med.br.dao;

public class DAOClinicKeyRetrievalException extends DAORetrievalException {

    public DAOClinicKeyRetrievalException(String message) {
        super(message);
    }
    
    public DAOClinicKeyRetrievalException( Exception e) {
        super( e );
    }

    public DAOClinicKeyRetrievalException(String message, Exception e) {
        super(message, e);
    }

}
