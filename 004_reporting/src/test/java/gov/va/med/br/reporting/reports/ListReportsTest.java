/*
 * Renders each system administration list report to PDF, extracts its text with
 * ReportOutput.pdfText, and checks headings, grouping and order with regular expressions and
 * substrings.
 */
package gov.va.med.br.reporting.reports;

import static gov.va.med.br.reporting.reports.ReportOutput.pdfText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The lists of the system administration reports, as PDF from the seeded tables.
 */
class ListReportsTest {

  @Test
  void institutionsAreListedByServiceArea() throws Exception {
    // pdfText builds the report and returns its text; the full text serves as the failure message.
    String text = pdfText(new InstitutionListByServiceAreaReport());
    assertTrue(text.contains("Institution List by Service Area"), text);
    // (?s) lets .* span line breaks, so the pattern checks that the groups and their members
    // appear in this order anywhere in the document.
    assertTrue(text.matches("(?s).*Service Area: BRC.*DAYTON VAMC.*Service Area: BROS.*CHEYENNE VAMC.*FORT COLLINS CBOC.*"), text);
  }

  @Test
  void menuItemsAreListed() throws Exception {
    String text = pdfText(new MenuItemListReport());
    assertTrue(text.matches("(?s).*ENTER/EDIT MENU.*SYSTEM ADMINISTRATION MENU.*"), text);
  }

  @Test
  void rolesAreListedByDescription() throws Exception {
    String text = pdfText(new RoleByDescriptionReport());
    // \\s* allows any spacing or line break between a role and its status column.
    assertTrue(text.matches("(?s).*BLIND REHAB STAFF\\s*ACTIVE.*SYSTEM ADMINISTRATOR\\s*ACTIVE.*"), text);
  }

  @Test
  void menuItemsAreListedByRole() throws Exception {
    String text = pdfText(new RoleMenuItemAssignmentReport());
    // BLIND REHAB STAFF holds menus 1-12, SYSTEM ADMINISTRATOR all 13
    String staffRole = text.substring(text.indexOf("Role: BLIND REHAB STAFF"), text.indexOf("Role: SYSTEM ADMINISTRATOR"));
    assertTrue(staffRole.contains("PRINT REPORTS MENU") && !staffRole.contains("SYSTEM ADMINISTRATION MENU"), staffRole);
    assertTrue(text.substring(text.indexOf("Role: SYSTEM ADMINISTRATOR")).contains("SYSTEM ADMINISTRATION MENU"), text);
  }

  @Test
  void staffIsListedByLastName() throws Exception {
    String text = pdfText(new StaffListByLastNameReport());
    assertTrue(text.matches("(?s).*BRUSER\\s*DAYTON\\s*BLIND REHAB SPECIALIST\\s*ACTIVE\\s*01/01/2020.*BRUSER\\s*ONE.*SYSTEM\\s*INTERNAL.*"), text);
  }

  @Test
  void staffIsListedByRole() throws Exception {
    String text = pdfText(new StaffListByRoleReport());
    String admins = text.substring(text.indexOf("Role: SYSTEM ADMINISTRATOR"));
    // MULTI may appear only after the staff role heading, never in the administrator section that
    // ends the text.
    assertTrue(admins.contains("ONE") && !admins.contains("MULTI"), admins);
    assertTrue(text.indexOf("Role: BLIND REHAB STAFF") < text.indexOf("MULTI"), text);
  }

  @Test
  void staffIsListedByInstitution() throws Exception {
    String text = pdfText(new StaffListByInstitutionReport());
    String dayton = text.substring(text.indexOf("Institution: DAYTON VAMC"), text.indexOf("Institution: FORT COLLINS CBOC"));
    assertTrue(dayton.contains("DAYTON") && !dayton.contains("MULTI"), dayton);
    // split with limit -1 keeps trailing empty parts, so the number of pieces minus one is the
    // number of BRUSER occurrences: exactly one in the Dayton section.
    assertEquals(1, dayton.split("BRUSER", -1).length - 1, dayton);
    assertTrue(text.substring(text.indexOf("Institution: FORT COLLINS CBOC")).contains("MULTI"), text);
  }
}
