/*
 * Marks a failed division key lookup; as a DAORetrievalException it carries a message, a cause or
 * both to callers.
 */
package gov.va.med.br.dao;

public class DAODivisionKeyRetrievalException extends DAORetrievalException {

    public DAODivisionKeyRetrievalException(String message) {
        super(message);
    }
    
    public DAODivisionKeyRetrievalException( Exception e) {
        super( e );
    }

    public DAODivisionKeyRetrievalException(String message, Exception e) {
        super(message, e);
    }

}
