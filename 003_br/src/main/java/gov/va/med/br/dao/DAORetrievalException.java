/*
 * Reports a failed database read through DAOException, carrying a message, a wrapped cause or
 * both, from the DAO get and search methods.
 */
package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOException;

public class DAORetrievalException extends DAOException {

    public DAORetrievalException(String message) {
        super(message);
    }
    
    public DAORetrievalException( Exception e) {
        super( e );
    }

    public DAORetrievalException(String message, Exception e) {
        super(message, e);
    }
}
