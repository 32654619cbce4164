package gov.va.med.br.dao;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ValidCodesDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The valid codes (VALID_CODES) of a code type, such as "marital_status" or "service_area".
 */
public class ValidCodesDAO {

  private static final Logger log = LogManager.getLogger(ValidCodesDAO.class);

  private static final String selectCodes = "SELECT VALID_CODE_KEY, CODE, DESCRIPTION, ACTIVE_YN"
      + " FROM VALID_CODES WHERE CODE_TYPE = ?";

  /**
   * @return the codes of the type in description order, inactive ones included (ValidCodesDTO
   *         can leave them out)
   */
  public ValidCodesDTO getByType(String codeType) throws DAORetrievalException, DAOConnectionException {
    ValidCodesDTO codes = new ValidCodesDTO();
    try (Connection conn = DAOUtil.getConnection();
        PreparedStatement pstmt = conn.prepareStatement(selectCodes + " ORDER BY DESCRIPTION")) {
      pstmt.setString(1, codeType);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          codes.addCode(codeType, new CodeDTO(rset.getLong(1), rset.getString(2), rset.getString(3)),
              !"N".equals(rset.getString(4)));
        }
      }
    } catch (SQLException e) {
      log.error("Unable to read the valid codes of type " + codeType, e);
      throw new DAORetrievalException("Unable to read the valid codes of type " + codeType, e);
    }
    return codes;
  }

  /**
   * @return the code of this type with this description
   * @throws DAORetrievalException when there is none
   */
  public CodeDTO getValidCodeInfo(String codeType, String description)
      throws DAORetrievalException, DAOConnectionException {
    for (CodeDTO code : getByType(codeType).getAllCodes()) {
      if (code.getDescription().equals(description)) {
        return code;
      }
    }
    throw new DAORetrievalException("No valid code \"" + description + "\" of type " + codeType);
  }
}
