/*
 * Checks staff security data on the seeded database. A user loaded by DUZ comes with roles, their
 * menu items and institutions. An admin saves a new user, who comes back with a generated key. A
 * preference is stored and then cleared. A notification is added, listed and deleted, with counts
 * compared by difference.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.manager.NotificationManager;
import gov.va.med.br.manager.UserSecurityManager;
import gov.va.med.br.util.ApplicationProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Staff security jobs on the seeded database: users by DUZ, saving a user, preferences and
 * notifications.
 */
class SecurityDAOTest {

  @Test
  void userByDuzComesWithRolesMenusAndInstitutions() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    assertEquals("BRUSER", user.getUserInfo().getLastName());
    assertEquals(2, user.getRoles().size());
    List<String> menus = new ArrayList<>();
    // Menu descriptions from all roles go into one list, so containsAll passes whichever role
    // carries each item.
    for (Object role : user.getRoles()) {
      for (CodeDTO menu : ((RoleDTO) role).getMenuItems()) {
        menus.add(menu.getDescription());
      }
    }
    assertTrue(menus.containsAll(Arrays.asList("CREATE REFERRAL", "EYE EXAM", "VIST ANNUAL REVIEW")));
    assertEquals(2, user.getBrInstitutions().size());
    assertEquals("CHEYENNE VAMC", ((BRInstitutionDTO) user.getBrInstitutions().get(0)).getInstitution().getName());
    // getInstitutions exposes the user's institutions as an array; the first one has id 5001.
    assertEquals(5001L, user.getInstitutions()[0].getId());
  }

  @Test
  void newUserIsSavedAndReadBack() throws Exception {
    UserDTO admin = TestDatabase.staff("10001");
    UserDTO user = new UserDTO();
    user.setUserInfo(new PersonBO("NEWSTAFF", "", "BRUSER"));
    user.setStatusCode("A");
    user.addRole(new RoleDTO(2, "BLIND REHAB STAFF"));
    // The new user gets only the admin's first BR institution; the subList view is copied into a
    // fresh ArrayList.
    user.setBrInstitutions(new ArrayList<>(admin.getBrInstitutions().subList(0, 1)));
    UserDTO saved = SecurityDAO.save(user, admin);
    // The saved user comes back with a generated key of at least 1000.
    assertTrue(saved.getUserKey() >= 1000);
    assertEquals("NEWSTAFF", saved.getUserInfo().getFirstName());
    assertEquals(1, saved.getRoles().size());
    assertEquals(1, saved.getBrInstitutions().size());
  }

  @Test
  void preferenceIsSavedAndReadBackThroughTheSafeStream() throws Exception {
    UserDTO user = TestDatabase.staff("10002");
    // The preference type is read from application properties under Current_Patient_List.
    String type = ApplicationProperties.getProperty("Current_Patient_List");
    Long[] patientKeys = {1L, 2L};
    assertEquals(1, UserSecurityManager.savePreference(user, user, type, patientKeys));
    // The Long array must come back equal element by element after the round trip.
    assertArrayEquals(patientKeys, (Long[]) SecurityDAO.getPreference(user, user, type));
    // Saving null for the same type makes getPreference return null afterwards.
    UserSecurityManager.savePreference(user, user, type, null);
    assertEquals(null, SecurityDAO.getPreference(user, user, type));
  }

  @Test
  void notificationsAreAddedListedAndDeleted() throws Exception {
    UserDTO to = TestDatabase.staff("20001");
    UserDTO from = TestDatabase.staff("10001");
    int before = NotificationManager.getUserNotifications(to, to).size();
    NotificationDTO note = new NotificationDTO(0, "Test Notification", "", "A test.", new Date());
    assertEquals(1, SecurityDAO.addUserNotification(to, from, note));
    List<NotificationDTO> notes = NotificationManager.getUserNotifications(to, to);
    assertEquals(before + 1, notes.size());
    // The added note is found by its title, because its key is only known after it is read back.
    NotificationDTO added = notes.stream().filter(n -> n.getTitle().equals("Test Notification")).findFirst().get();
    assertNotNull(added.getCreateDate());
    // Deleting by the read-back key removes one row and brings the count back to where it started.
    assertEquals(1, UserSecurityManager.deleteUserNotification(added.getNotificationKey(), to));
    assertEquals(before, NotificationManager.getUserNotifications(to, to).size());
  }
}
