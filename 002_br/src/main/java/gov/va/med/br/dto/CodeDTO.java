package gov.va.med.br.dto;

/**
 * A valid code: key, code and description. Codes sort by description (as the menu and code lists
 * do); equality depends only on the key, so a code built from a key alone equals the full code.
 */
public class CodeDTO extends BaseDTO implements Comparable<Object> {

  private static final long serialVersionUID = 1L;

  private long key = 0;
  private String code = "";
  private String description = "";

  public CodeDTO() {
    super();
  }

  public CodeDTO(long key) {
    super();
    this.key = key;
  }

  public CodeDTO(long key, String code, String description) {
    super();
    this.key = key;
    this.code = code;
    this.description = description;
  }

  public long getKey() {
    return key;
  }

  public void setKey(long key) {
    this.key = key;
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

  @Override
  public int compareTo(Object obj) {
    // Case-sensitive, as the other code DTOs compare.
    return this.description.compareTo(((CodeDTO) obj).getDescription());
  }

  @Override
  public int hashCode() {
    return (int) (key ^ (key >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    return key == ((CodeDTO) obj).key;
  }
}
