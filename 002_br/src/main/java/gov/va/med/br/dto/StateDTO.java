/*
 * Holds a state's name and postal abbreviation and orders states by name.
 */
package gov.va.med.br.dto;

public class StateDTO extends BaseDTO implements Comparable<Object> {

  private String stateName = "";
  private String statePostalName = "";

  public StateDTO(String stateName, String statePostalName) {
    super();
    this.stateName = stateName;
    this.statePostalName = statePostalName;
  }

  public String getStateName() {
    return this.stateName;
  }

  public String getStatePostalName() {
    return this.statePostalName;
  }

  //Overridden to compare two StateDTO objects
  @Override
  public int compareTo(Object obj) {

    StateDTO otherStateDTO = (StateDTO) obj;
    String otherStateName = otherStateDTO.getStateName();
    // Sorting uses case-sensitive String.compareTo on the full name, not the postal code. A
    // non-StateDTO argument raises ClassCastException, and a null name raises
    // NullPointerException.
    return this.stateName.compareTo(otherStateName);
  }

}
