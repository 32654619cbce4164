/*
 * Checks the BR institution look-ups against one fixed database: the full and active lists, the
 * map with ALL, ACTIVE and ACTIVE_DISTINCT entries, and a single institution fetched by id.
 */
package gov.va.med.br.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.br.dto.BRInstitutionDTO;

import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The application's institutions (BR_INSTITUTION with the SDS institutions): lists and the map
 * the pick lists are built from.
 */
class BRInstitutionDAOTest {

  @Test
  void listsAndMapOfTheBrInstitutions() throws Exception {
    BRInstitutionDTO[] all = BRInstitutionDAO.getAllBRInstitutions(false);
    BRInstitutionDTO[] active = BRInstitutionDAO.getAllBRInstitutions(true);
    // All must exceed active, so at least one inactive row must exist, and six or more active rows
    // are required.
    assertTrue(all.length > active.length && active.length >= 6);
    assertEquals(1, BRInstitutionDAO.getOtherBRInstitutions(true).length);

    Map<String, Collection> map = BRInstitutionDAO.getBRInstitutionMap();
    assertEquals(all.length, map.get("ALL").size());
    assertEquals(active.length, map.get("ACTIVE").size());
    Collection<?> distinct = map.get("ACTIVE_DISTINCT");
    // Six or more active rows collapse to three distinct institutions, one of them the institution
    // with station number 442GC.
    assertEquals(3, distinct.size());
    assertTrue(distinct.contains(InstitutionDAO.getInstitutionByStationNumber("442GC")));
    assertEquals(3, BRInstitutionDAO.getAllBRDistinctInstitutions(true).length);

    BRInstitutionDTO cheyenneVist = BRInstitutionDAO.getBRInstitution(1, null);
    assertEquals("VIST", cheyenneVist.getServiceArea().getDescription());
    assertTrue(cheyenneVist.getNumberOfActiveStaff() >= 2);
  }
}
