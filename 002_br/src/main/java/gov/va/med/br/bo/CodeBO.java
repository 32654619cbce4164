package gov.va.med.br.bo;

/**
 * A code and its description, such as a patient type.
 */
public class CodeBO extends BO {

  private static final long serialVersionUID = 1L;

  private String code = "";
  private String description = "";

  public CodeBO() {
    super();
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
