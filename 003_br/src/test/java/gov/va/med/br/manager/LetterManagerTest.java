/*
 * Lists and saves letters through LetterManager as the letter screens do. A letter saved twice
 * through one object, renamed between the saves, must add only one letter for institution 5001.
 * Institution 5003 lists exactly one letter.
 */
package gov.va.med.br.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dao.InstitutionDAO;
import gov.va.med.br.dao.TestDatabase;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.UserDTO;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Letters as the letter screens list and save them.
 */
class LetterManagerTest {

  @Test
  void lettersOfInstitutionsAreListedAndSaved() throws Exception {
    UserDTO user = TestDatabase.staff("10001");
    InstitutionDTO[] cheyenne = {InstitutionDAO.getInstitutionByKey("5001")};
    int before = LetterManager.getAll(cheyenne, user).length;
    assertTrue(before >= 2);

    LetterDTO letter = new LetterDTO();
    letter.setLetterName("DISCHARGE LETTER");
    letter.setInstitution(cheyenne[0]);
    // The second save renames the letter this first save stored rather than adding another, as the
    // count of before + 1 below shows.
    LetterManager.save(letter, user);
    letter.setLetterName("DISCHARGE SUMMARY LETTER");
    LetterManager.save(letter, user);

    LetterDTO[] letters = LetterManager.getAll(cheyenne, user);
    assertEquals(before + 1, letters.length);
    assertTrue(Arrays.stream(letters).anyMatch(l -> l.getLetterName().equals("DISCHARGE SUMMARY LETTER")));
    // Listing is per institution, and 5003 has exactly one letter.
    assertEquals(1, LetterManager.getAll(new InstitutionDTO[] {InstitutionDAO.getInstitutionByKey("5003")}, user).length);
  }
}
