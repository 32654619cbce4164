package gov.va.med.br.bo;

/**
 * One option of a select list on a page: the value submitted and the label shown.
 */
public class HtmlOption extends BO {

  private static final long serialVersionUID = 1L;

  private String value = "";
  private String label = "";

  public HtmlOption(String value, String label) {
    super();
    this.value = value;
    this.label = label;
  }

  public String getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }
}
