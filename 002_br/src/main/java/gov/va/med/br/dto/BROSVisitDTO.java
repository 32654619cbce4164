/*
 * Declares a BaseDTO subclass that adds no fields or methods.
 */
package gov.va.med.br.dto;

public class BROSVisitDTO extends BaseDTO {
}
