/*
 * Runs VistALink look-ups against the broker that the VistaBrokerRunning extension requires to be
 * up. It first pings and checks patient existence for a staff user whose current institution has
 * been set. It then searches for and reads users under the application proxy name read from
 * ApplicationProperties.
 */
package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.util.ApplicationProperties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.vista.VistaBrokerRunning;

/**
 * VistA look-ups through VistALink on the VistA stand-in.
 */
@ExtendWith(VistaBrokerRunning.class)
class VistALinkManagerTest {




  @Test
  void pingAndPatientExists() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    // The institution is set before any call that is given this user. Of the two ICNs checked
    // below, the first must be found and the second must not.
    user.setInstitutionCurrent(InstitutionDAO.getInstitutionByKey("5002"));
    assertEquals("1", VistALinkManager.ping(user));
    assertTrue(VistALinkManager.doesPatientExistOnLoggedInVistaServer(user, "1012345690V456789"));
    assertFalse(VistALinkManager.doesPatientExistOnLoggedInVistaServer(user, "1012345700V567890"));
  }

  @Test
  void usersAsTheApplicationProxy() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    String proxy = ApplicationProperties.getProperty("ProxyUserName");
    // The search must find exactly one user, DUZ 20001. The detail read of DUZ 10002 must carry
    // that user's first name and title.
    UserDTO[] found = VistALinkManager.searchUser("5003", proxy, "BRUSER", user);
    assertEquals(1, found.length);
    assertEquals("20001", found[0].getDuzCode());
    UserDTO detail = VistALinkManager.getUser("5001", proxy, "10002", user);
    assertEquals("MULTI", detail.getUserInfo().getFirstName());
    assertEquals("BLIND REHAB SPECIALIST", detail.getTitle());
  }
}
