package gov.va.med.br.exception;

/**
 * Institutions could not be read.
 */
public class InstitutionDAOException extends Exception {
}
