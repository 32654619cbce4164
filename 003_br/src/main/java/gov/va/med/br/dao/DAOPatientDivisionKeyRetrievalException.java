/*
 * Marks a failed lookup of a patient's division key; being a DAORetrievalException, it carries a
 * message, a cause or both.
 */
package gov.va.med.br.dao;

public class DAOPatientDivisionKeyRetrievalException extends DAORetrievalException {

    public DAOPatientDivisionKeyRetrievalException(String message) {
        super(message);
    }
    
    public DAOPatientDivisionKeyRetrievalException( Exception e) {
        super( e );
    }

    public DAOPatientDivisionKeyRetrievalException(String message, Exception e) {
        super(message, e);
    }

}
