package gov.va.med.br.dto;

/**
 * Declares no fields or methods of its own; only what BaseDTO provides. Named in the
 * deserialisation allow-list (SafeClasses).
 */
public class VistRosterSummaryDTO extends BaseDTO {
}
