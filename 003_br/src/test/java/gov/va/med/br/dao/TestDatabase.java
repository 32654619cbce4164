package gov.va.med.br.dao;

import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Test helpers over the seeded database: the staff users of the VistA stand-in by DUZ, and one
 * value read back to check what a job wrote.
 */
public final class TestDatabase {

  private TestDatabase() {
  }

  public static UserDTO staff(String duz) throws Exception {
    UserDTO query = new UserDTO();
    query.setDuzCode(duz);
    return SecurityDAO.get(query, query);
  }

  /**
   * @return the first column of the first row of the query with one parameter, or null
   */
  public static String column(String sql, Object param) throws Exception {
    try (Connection conn = DBFactory.getDBConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
      pstmt.setObject(1, param);
      try (ResultSet rset = pstmt.executeQuery()) {
        return rset.next() ? rset.getString(1) : null;
      }
    }
  }
}
