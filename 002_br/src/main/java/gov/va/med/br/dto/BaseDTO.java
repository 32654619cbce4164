package gov.va.med.br.dto;

import java.io.Serializable;

/**
 * Common superclass of the application's data transfer objects. It carries no state of its own;
 * it makes every DTO serialisable (session, flash and serialised copies hold them) and gives the
 * DAOs one type to pass them around as.
 */
public class BaseDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  public BaseDTO() {
  }
}
