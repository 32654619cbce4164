package gov.va.med.br.dao;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.term.access.Institution;
import gov.va.med.term.access.readonly.ReadonlyInstitution;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Institutions (stations) from the SDS terminology service, wrapped as InstitutionDTOs. The
 * application stores an institution by its SDS id (key).
 */
public class InstitutionDAO {

  private static final Logger log = LogManager.getLogger(InstitutionDAO.class);

  /**
   * @param key the SDS id as text; null, empty and unknown keys (such as "0", stored when no
   *        institution was chosen) give an empty InstitutionDTO
   * @return the institution, never null
   */
  public static InstitutionDTO getInstitutionByKey(String key) {
    Institution institution = null;
    try {
      institution = key == null || key.trim().isEmpty() ? null
          : Institution.factory.obtainById(Long.valueOf(key.trim()));
    } catch (NumberFormatException e) {
      log.warn("Institution key is not a number: {}", key);
    }
    return institution == null ? new InstitutionDTO()
        : new InstitutionDTO(new ReadonlyInstitution(institution));
  }

  /**
   * @return the institution with this station number, or null when SDS has none
   */
  public static InstitutionDTO getInstitutionByStationNumber(String stationNumber) {
    Institution institution = Institution.factory.obtainByStationNumber(stationNumber);
    return institution == null ? null : new InstitutionDTO(new ReadonlyInstitution(institution));
  }

  /**
   * @return the VistA provider of the institution: the top of its parent chain (e.g. the medical
   *         center of a clinic), or the institution itself when it has no parent
   * @throws DAORetrievalException when SDS has no institution with this key
   */
  public static InstitutionDTO getVistaProviderInstitution(String institutionKey)
      throws DAORetrievalException {
    InstitutionDTO institution = getInstitutionByKey(institutionKey);
    if (institution.getInstitution() == null) {
      throw new DAORetrievalException("Institution not found in SDS: \"" + institutionKey + "\"");
    }
    ReadonlyInstitution provider = institution.getInstitution();
    while (provider.getParent() != null) {
      provider = provider.getParent();
    }
    return new InstitutionDTO(provider);
  }
}
