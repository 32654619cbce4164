package gov.va.med.br.dto;

/**
 * Named only in the deserialisation allow-list (SafeClasses); it carries no data of its own.
 */
public class DTOUtil extends BaseDTO {

  private static final long serialVersionUID = 1L;
}
