package gov.va.med.br.bo;

import java.io.Serializable;

/**
 * Common superclass of the business objects. It carries no state of its own; it makes every BO
 * serialisable, as the DTOs that hold them are.
 */
public class BO implements Serializable {

  private static final long serialVersionUID = 1L;

  public BO() {
  }
}
