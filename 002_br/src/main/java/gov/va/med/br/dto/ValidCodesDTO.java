package gov.va.med.br.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The valid codes (VALID_CODES rows) of one or more code types, kept in the order they were
 * added. Inactive codes are returned unless only active codes are asked for.
 */
public class ValidCodesDTO extends BaseDTO {

  private LinkedHashMap<String, ArrayList<CodeDTO>> codesByType = new LinkedHashMap<>();
  private LinkedHashMap<String, ArrayList<CodeDTO>> activeCodesByType = new LinkedHashMap<>();

  /**
   * Adds a code under its code type.
   *
   * @param codeType the code type, e.g. "marital_status"
   * @param code the code
   * @param active whether the code is active
   */
  public void addCode(String codeType, CodeDTO code, boolean active) {
    add(codesByType, codeType, code);
    if (active) {
      add(activeCodesByType, codeType, code);
    }
  }

  private static void add(Map<String, ArrayList<CodeDTO>> map, String codeType, CodeDTO code) {
    ArrayList<CodeDTO> codes = map.get(codeType);
    if (codes == null) {
      codes = new ArrayList<>();
      map.put(codeType, codes);
    }
    codes.add(code);
  }

  /**
   * @return the codes of all types, active or not
   */
  public CodeDTO[] getAllCodes() {
    List<CodeDTO> all = new ArrayList<>();
    for (List<CodeDTO> codes : codesByType.values()) {
      all.addAll(codes);
    }
    return all.toArray(new CodeDTO[0]);
  }

  /**
   * @param codeType the code type
   * @return the codes of that type, active or not; an empty array for an unknown type
   */
  public CodeDTO[] getAllCodesOfType(String codeType) {
    return getAllCodesOfType(codeType, false);
  }

  /**
   * @param codeType the code type
   * @param activeOnly true to leave out inactive codes
   * @return the codes of that type; an empty array for an unknown type
   */
  public CodeDTO[] getAllCodesOfType(String codeType, boolean activeOnly) {
    List<CodeDTO> codes = (activeOnly ? activeCodesByType : codesByType).get(codeType);
    return codes == null ? new CodeDTO[0] : codes.toArray(new CodeDTO[0]);
  }
}
