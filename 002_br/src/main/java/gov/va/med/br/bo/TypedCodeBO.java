package gov.va.med.br.bo;

/**
 * A code of a given code type.
 */
public class TypedCodeBO extends BO {

  private static final long serialVersionUID = 1L;
}
