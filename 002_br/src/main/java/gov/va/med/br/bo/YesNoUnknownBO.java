package gov.va.med.br.bo;

/**
 * A yes, no or unknown answer.
 */
public class YesNoUnknownBO extends BO {

  private static final long serialVersionUID = 1L;
}
