package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.auditing.AuditTransaction;
import gov.va.med.br.dao.ValidCodesDAO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.ValidCodesDTO;
import gov.va.med.br.exception.CodeDAOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry points for the valid codes (service areas, agency types and the other code types). Every
 * call writes one audit entry, failed or not; DAO failures are reported as CodeDAOException.
 */
public class CodeManager {

  private static final Logger log = LogManager.getLogger(CodeManager.class);

  /**
   * @return the active service areas, by description
   */
  public static CodeDTO[] getAllServiceAreas(UserDTO user) throws CodeDAOException, AuditTrailException {
    return getValidCodesByType("service_area", user).getAllCodesOfType("service_area", true);
  }

  /**
   * @return the active agency types, by description
   */
  public static CodeDTO[] getAllAgencyTypes(UserDTO user) throws CodeDAOException, AuditTrailException {
    return getValidCodesByType("agency_type", user).getAllCodesOfType("agency_type", true);
  }

  /**
   * @return the codes of the type, inactive ones included
   */
  public static ValidCodesDTO getValidCodesByType(String codeType, UserDTO user)
      throws CodeDAOException, AuditTrailException {
    ValidCodesDTO codes = null;
    long startTime = System.currentTimeMillis();
    try {
      codes = new ValidCodesDAO().getByType(codeType);
      return codes;
    } catch (Exception e) {
      log.error("Unable to get the valid codes of type " + codeType, e);
      throw new CodeDAOException("Error retrieving the valid codes of type " + codeType + ".", e);
    } finally {
      AuditTrail.tryLogTransaction(AuditTransaction.builder().withUserDTO(user).withDivision("ALL")
          .withTransType("VALID_CODES_GET").withNumRecords(codes == null ? 0 : codes.getAllCodes().length)
          .withRuntime(System.currentTimeMillis() - startTime).withSuccessful(codes != null)
          .withText(codeType).build());
    }
  }
}
