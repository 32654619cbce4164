/*
 * Reports a failed insert or update through DAOException, carrying a message, a wrapped cause or
 * both, from the DAO save methods.
 */
package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOException;

public class DAOUpdateException extends DAOException {

    public DAOUpdateException(String message) {
        super( message );
    }
    
    public DAOUpdateException( Exception e) {
        super( e );
    }

    public DAOUpdateException( String message, Exception e ) {
        super( message, e );
    }
}
