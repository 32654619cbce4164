/*
 * Reports a failed removal through DAOException with a message, a wrapped cause or both;
 * ClinicalAssessmentDAO.remove always throws it.
 */
package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOException;

public class DAORemovalException extends DAOException {

    public DAORemovalException(String message) {
        super(message);
    }
    
    public DAORemovalException( Exception e) {
        super( e );
    }

    public DAORemovalException(String message, Exception e) {
        super(message, e);
    }
}
