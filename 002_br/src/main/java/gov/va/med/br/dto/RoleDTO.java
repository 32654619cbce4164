package gov.va.med.br.dto;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Roles sort by description, but equality depends only on code.
 */
public class RoleDTO extends BaseDTO implements Comparable, Serializable {

  private int code = 0;
  private String description = "";
  private CodeDTO[] menuItems = new CodeDTO[0];
  /**
   * Starts at zero, and clear() sets it back to zero.
   */
  private char activeYN = 0;

  public RoleDTO() {
    super();
  }

  /**
   * @param code
   * @param description
   */
  public RoleDTO(int code, String description) {
    super();
    this.code = code;
    this.description = description;
  }

  /**
   * @param code
   * @param description
   * @param menuItems
   */
  public RoleDTO(int code, String description, CodeDTO[] menuItems) {
    super();
    this.code = code;
    this.description = description;
    this.menuItems = menuItems;
  }
  
  /**
   * Restores the default field values, with an empty menu array rather than null.
   */
  public void clear() {
    code = 0;
    description = "";
    activeYN = 0;
    menuItems = new CodeDTO[0];
  }

  /**
   * @return the code
   */
  public int getCode() {
    return code;
  }

  /**
   * @param code
   *          the code to set
   */
  public void setCode(int code) {
    this.code = code;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description
   *          the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the menuItems
   */
  public CodeDTO[] getMenuItems() {
    // Sorts the stored array in place, so the caller gets the same array object in CodeDTO order.
    Arrays.sort(menuItems);
    return menuItems;
  }

  /**
   * @param menuItems
   *          the menuItems to set
   */
  public void setMenuItems(CodeDTO[] menuItems) {
    // The caller's array is sorted in place before it is kept, and a null array throws here.
    Arrays.sort(menuItems);
    this.menuItems = menuItems;
  }

  public String getDescriptionAndCode() {
    // Example: description "Admin" and code 5 give "Admin (5) ", with a trailing space.
    return this.description + " (" + this.code + ") ";
  }

  //Overridden to compare two RoleDTO objects
  @Override
  public int compareTo(Object obj) {
    RoleDTO otherRoleDTO = (RoleDTO) obj;
    String otherRoleDescription = otherRoleDTO.getDescription();
    // The comparison is case-sensitive, so uppercase descriptions sort before lowercase ones.
    return this.description.compareTo(otherRoleDescription);
  }

  /**
   * @return the activeYN
   */
  public char getActiveYN() {
    return activeYN;
  }

  /**
   * @param activeYN the activeYN to set
   */
  public void setActiveYN(char activeYN) {
    this.activeYN = activeYN;
  }

  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + code;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    RoleDTO other = (RoleDTO) obj;
    // Roles with matching codes are equal, whatever their descriptions or menus.
    if (code != other.code) return false;
    return true;
  }
  
  
}
