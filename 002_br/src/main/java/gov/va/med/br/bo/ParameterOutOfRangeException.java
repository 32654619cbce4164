package gov.va.med.br.bo;

/**
 * A value lies outside the range a conversion accepts.
 */
public class ParameterOutOfRangeException extends Exception {
}
