package gov.va.med.br.dto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Order and equality of codes as their callers use them: RoleDTO sorts a role's menu items (in
 * MENU_DESC order, as RoleDAO queries them); UserDTO collects service areas in a set; PSDMerge
 * compares a patient's marital status with the valid codes by equals.
 */
class CodeDTOTest {

  @Test
  void roleSortsMenuItemsByDescription() {
    CodeDTO reports = new CodeDTO(1, "R", "Reports");
    CodeDTO admin = new CodeDTO(2, "A", "Admin");
    CodeDTO letters = new CodeDTO(3, "L", "Letters");
    RoleDTO role = new RoleDTO(5, "Clerk");

    role.setMenuItems(new CodeDTO[] {reports, admin, letters});

    assertArrayEquals(new CodeDTO[] {admin, letters, reports}, role.getMenuItems());
  }

  @Test
  void codesAreEqualByKeyOnly() {
    CodeDTO married = new CodeDTO(4, "M", "MARRIED");
    CodeDTO storedStatus = new CodeDTO(4);

    assertEquals(married, storedStatus);
    assertEquals(married.hashCode(), storedStatus.hashCode());
    assertNotEquals(married, new CodeDTO(5, "M", "MARRIED"));

    // Two institutions of one service area, each read with its own CodeDTO, give one area.
    ArrayList<BRInstitutionDTO> brInstitutions = new ArrayList<>();
    brInstitutions.add(new BRInstitutionDTO(1, new CodeDTO(9, "E", "East"), new InstitutionDTO(), 'Y'));
    brInstitutions.add(new BRInstitutionDTO(2, new CodeDTO(9, "E", "East"), new InstitutionDTO(), 'Y'));
    UserDTO user = new UserDTO(1);
    user.setBrInstitutions(brInstitutions);

    assertEquals(Arrays.asList(new CodeDTO(9)), Arrays.asList(user.getServiceAreas()));
  }
}
