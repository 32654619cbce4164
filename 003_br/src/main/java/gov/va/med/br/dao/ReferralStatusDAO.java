/*
 * Keeps the status history of a referral, where each change appends a REFERRAL_STATUS row and
 * closes the previous one. It also serves the lookup lists of status codes, allowed next codes and
 * change reasons. Status rows are read through getStatuses, codes through getCodes and reasons
 * through getReasons; all three bind their parameters with prepare, and their failures become
 * DAORetrievalException through retrievalFailure. getAll, getLatest and save use the caller's
 * connection, while the code and reason lookups open and close their own through getConnection.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The statuses a referral went through (REFERRAL_STATUS, one row per status, the open one without
 * a close date), the status codes, the valid next statuses of a code and the change reasons
 * (VALID_CODES) allowed for a code.
 */
public class ReferralStatusDAO extends BaseDatedDAO {

  private static final Logger log = LogManager.getLogger(ReferralStatusDAO.class);

  /**
   * The LEFT JOINs keep statuses that have no change reason or whose opener is not in STAFF; for
   * those, the joined columns come back NULL. getStatuses reads the aliased columns by name, so
   * the aliases must stay in step with it.
   */
  private static final String selectStatuses =
      "SELECT rs.REFERRAL_STATUS_KEY, rs.REFERRAL_KEY, rs.REFERRAL_STATUS_CODE_KEY, rs.ACCEPTED_YN,"
      + " rs.OFFERED_ADMIT_DATE, rs.OPEN_DATE, rs.OPEN_BY, rs.CLOSE_DATE, rs.CLOSE_BY,"
      + " c.SERVICE_AREA_KEY, c.DESCRIPTION STATUS_DESCRIPTION, vc.VALID_CODE_KEY, vc.CODE,"
      + " vc.DESCRIPTION REASON_DESCRIPTION, s.LAST_NAME || ', ' || s.FIRST_NAME OPEN_BY_NAME"
      + " FROM REFERRAL_STATUS rs JOIN REFERRAL_STATUS_CODES c"
      + " ON c.REFERRAL_STATUS_CODE_KEY = rs.REFERRAL_STATUS_CODE_KEY"
      + " LEFT JOIN VALID_CODES vc ON vc.VALID_CODE_KEY = rs.STATUS_CHANGE_REASON_KEY"
      + " LEFT JOIN STAFF s ON s.STAFF_KEY = rs.OPEN_BY WHERE rs.REFERRAL_KEY = ?";
  /**
   * Appended to selectStatuses, this adds a second placeholder, so the referral key is bound
   * twice. The latest status is therefore the one with the highest key, not the one with the
   * latest open date.
   */
  private static final String latestStatus =
      " AND rs.REFERRAL_STATUS_KEY = (SELECT MAX(REFERRAL_STATUS_KEY) FROM REFERRAL_STATUS WHERE REFERRAL_KEY = ?)";
  /**
   * Closes every row of the referral that has no close date, not just one.
   */
  private static final String closeOpenStatus =
      "UPDATE REFERRAL_STATUS SET CLOSE_DATE = ?, CLOSE_BY = ? WHERE REFERRAL_KEY = ? AND CLOSE_DATE IS NULL";
  private static final String insertStatus = "INSERT INTO REFERRAL_STATUS (REFERRAL_STATUS_KEY, REFERRAL_KEY,"
      + " REFERRAL_STATUS_CODE_KEY, STATUS_CHANGE_REASON_KEY, ACCEPTED_YN, OFFERED_ADMIT_DATE, OPEN_DATE, OPEN_BY)"
      + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
  private static final String selectCodes =
      "SELECT c.REFERRAL_STATUS_CODE_KEY, c.SERVICE_AREA_KEY, c.DESCRIPTION FROM REFERRAL_STATUS_CODES c";
  /**
   * Lists the codes that a transition allows after the given code: the join matches
   * NEXT_STATUS_CODE_KEY, while the filter is on the current code.
   */
  private static final String selectNextCodes = selectCodes + " JOIN REFERRAL_STATUS_TRANSITIONS t"
      + " ON t.NEXT_STATUS_CODE_KEY = c.REFERRAL_STATUS_CODE_KEY WHERE t.REFERRAL_STATUS_CODE_KEY = ?";
  private static final String selectReasons = "SELECT vc.VALID_CODE_KEY, vc.CODE, vc.DESCRIPTION FROM VALID_CODES vc";
  /**
   * Limits the reasons to those linked to one status code in REFERRAL_STATUS_REASONS.
   */
  private static final String selectReasonsOfCode = selectReasons + " JOIN REFERRAL_STATUS_REASONS r"
      + " ON r.VALID_CODE_KEY = vc.VALID_CODE_KEY WHERE r.REFERRAL_STATUS_CODE_KEY = ?";

  @Override
  public Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }

  /**
   * @return the statuses of the referral, oldest first
   */
  @Override
  public ReferralStatusDTO[] getAll(long referralKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    // The ORDER BY is appended here rather than kept in selectStatuses, so that getLatest can add
    // its own condition after the WHERE.
    return getStatuses(selectStatuses + " ORDER BY rs.REFERRAL_STATUS_KEY", conn, referralKey);
  }

  /**
   * @return the newest status of the referral, or null when it has none
   */
  @Override
  public BaseDTO getLatest(long referralKey, UserDTO user, Connection conn) throws DAORetrievalException {
    // The subquery yields at most one key, so at most one row comes back.
    ReferralStatusDTO[] statuses = getStatuses(selectStatuses + latestStatus, conn, referralKey, referralKey);
    return statuses.length == 0 ? null : statuses[0];
  }

  /**
   * Opens a new status for the DTO's referral and closes the one open until now. A status once
   * written is not changed, so the DTO's key is not used and not set.
   *
   * @return the key of the new status
   */
  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    ReferralStatusDTO status = (ReferralStatusDTO) dto;
    // One timestamp serves as the close date of the old status and the open date of the new one,
    // so the history has no gap between them.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    try (PreparedStatement close = conn.prepareStatement(closeOpenStatus);
        PreparedStatement insert = conn.prepareStatement(insertStatus)) {
      close.setTimestamp(1, now);
      close.setLong(2, user.getUserKey());
      close.setLong(3, status.getReferralKey());
      // Closing runs before the insert, so the new row, which has no close date, is not closed by
      // this update; when no status is open, nothing changes.
      close.executeUpdate();

      long key = DAOUtil.getNextKey(conn, "REFERRAL_STATUS_SEQ");
      // The DTO must carry a reason object; a reason key of 0 or less is written as NULL, meaning
      // no reason.
      long reasonKey = status.getStatusChangeReason().getKey();
      insert.setLong(1, key);
      insert.setLong(2, status.getReferralKey());
      insert.setLong(3, status.getStatusCode().getKey());
      DAOUtil.setPreparedStatementLongValue(insert, 4, reasonKey > 0 ? reasonKey : null);
      // '\0' stands for no answer and is stored as NULL; any other char becomes a one-letter
      // string, so 'Y' gives "Y".
      insert.setString(5, status.getAcceptedYN() == '\0' ? null : "" + status.getAcceptedYN());
      DAOUtil.setPreparedStatementDateParameter(insert, 6, status.getOfferedAdmitDate());
      insert.setTimestamp(7, now);
      insert.setLong(8, user.getUserKey());
      // Nothing is committed here, so the caller's connection decides when the close and the
      // insert take effect together.
      insert.executeUpdate();
      log.debug("Referral {} has the new status {} ({})", status.getReferralKey(), key,
          status.getStatusCode().getKey());
      return key;
    } catch (SQLException | KeyGenException e) {
      log.error("Unable to save the status of referral " + status.getReferralKey(), e);
      throw new DAOUpdateException("Unable to save the referral status.", e);
    }
  }

  /**
   * @param description a status description, e.g. "Pending"
   * @return the codes of that description (one per service area)
   */
  public List<ReferralStatusCodeDTO> getStatusCodes(String description)
      throws DAOConnectionException, DAORetrievalException {
    try (Connection conn = getConnection()) {
      // Arrays.asList gives a fixed-size list, and adding to it throws
      // UnsupportedOperationException. A failure to get the connection passes out as
      // DAOConnectionException, while SQL failures become DAORetrievalException.
      return Arrays.asList(getCodes(conn, selectCodes + " WHERE c.DESCRIPTION = ?", description));
    } catch (SQLException e) {
      throw retrievalFailure(e);
    }
  }

  public ReferralStatusCodeDTO[] getValidNextStatusList(long statusCodeKey, UserDTO user)
      throws DAOConnectionException, DAORetrievalException {
    try (Connection conn = getConnection()) {
      return getCodes(conn, selectNextCodes + " ORDER BY c.DESCRIPTION", statusCodeKey);
    } catch (SQLException e) {
      throw retrievalFailure(e);
    }
  }

  public ReferralStatusCodeDTO[] getAllStatusCodes(UserDTO user) throws DAORetrievalException {
    return getReferralStatusCodes(selectCodes + " ORDER BY c.DESCRIPTION");
  }

  /**
   * @return the codes of these service areas
   */
  public ReferralStatusCodeDTO[] getReferralStatusCodes(UserDTO user, CodeDTO[] serviceAreas)
      throws DAORetrievalException {
    // A null or empty array returns before any SQL is built, since IN () is not valid SQL.
    if (serviceAreas == null || serviceAreas.length == 0) {
      return new ReferralStatusCodeDTO[0];
    }
    // The keys are boxed into Objects so that prepare can bind them with setObject; two service
    // areas give IN (?, ?).
    Object[] keys = new Object[serviceAreas.length];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = serviceAreas[i].getKey();
    }
    String marks = String.join(", ", Collections.nCopies(keys.length, "?"));
    return getReferralStatusCodes(
        selectCodes + " WHERE c.SERVICE_AREA_KEY IN (" + marks + ") ORDER BY c.DESCRIPTION", keys);
  }

  /**
   * @return every status change reason
   */
  public CodeDTO[] getAllStatusChangeReasonsList(UserDTO user) throws DAORetrievalException {
    // Only VALID_CODES rows of this CODE_TYPE count as status change reasons.
    return getReasons(selectReasons + " WHERE vc.CODE_TYPE = ? ORDER BY vc.DESCRIPTION",
        "referral_status_change_reason");
  }

  /**
   * @return the change reasons allowed when a referral moves to this status
   */
  public CodeDTO[] getStatusChangeReasonsList(long statusCodeKey, UserDTO user)
      throws DAORetrievalException {
    return getReasons(selectReasonsOfCode + " ORDER BY vc.DESCRIPTION", statusCodeKey);
  }

  @Override
  public BaseDTO get(long key, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("ReferralStatusDAO.get is not implemented; use getAll or getLatest.");
  }

  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("ReferralStatusDAO.search is not implemented.");
  }

  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    throw new DAORemovalException("Referral statuses are not removed.");
  }

  @Override
  public BaseDTO[] getByDateRange(long referralKey, Date startDate, Date endDate, UserDTO user,
      Connection conn) throws DAORetrievalException {
    throw new DAORetrievalException("ReferralStatusDAO.getByDateRange is not implemented.");
  }

  private ReferralStatusDTO[] getStatuses(String sql, Connection conn, Object... params)
      throws DAORetrievalException {
    List<ReferralStatusDTO> statuses = new ArrayList<>();
    try (PreparedStatement pstmt = prepare(conn, sql, params); ResultSet rset = pstmt.executeQuery()) {
      while (rset.next()) {
        ReferralStatusDTO status = new ReferralStatusDTO();
        status.setKey(rset.getLong("REFERRAL_STATUS_KEY"));
        status.setReferralKey(rset.getLong("REFERRAL_KEY"));
        status.setStatusCode(new ReferralStatusCodeDTO(rset.getLong("REFERRAL_STATUS_CODE_KEY"),
            rset.getLong("SERVICE_AREA_KEY"), rset.getString("STATUS_DESCRIPTION")));
        // getLong returns 0 for SQL NULL, so when the LEFT JOIN finds no reason, the DTO's reason
        // is left unset.
        if (rset.getLong("VALID_CODE_KEY") > 0) {
          status.setStatusChangeReason(new CodeDTO(rset.getLong("VALID_CODE_KEY"),
              rset.getString("CODE"), rset.getString("REASON_DESCRIPTION")));
        }
        String accepted = rset.getString("ACCEPTED_YN");
        // This mirrors save: NULL or an empty string becomes '\0', and otherwise the first
        // character is kept.
        status.setAcceptedYN(accepted == null || accepted.isEmpty() ? '\0' : accepted.charAt(0));
        // The offered admit date is read as a date only, while the open and close dates keep their
        // time of day.
        status.setOfferedAdmitDate(rset.getDate("OFFERED_ADMIT_DATE"));
        status.setOpenDate(rset.getTimestamp("OPEN_DATE"));
        status.setOpenBy(rset.getLong("OPEN_BY"));
        status.setOpenByName(rset.getString("OPEN_BY_NAME"));
        status.setCloseDate(rset.getTimestamp("CLOSE_DATE"));
        // An open status has NULL close columns, which read as a null date and a CLOSE_BY of 0.
        status.setCloseBy(rset.getLong("CLOSE_BY"));
        statuses.add(status);
      }
    } catch (SQLException e) {
      throw retrievalFailure(e);
    }
    return statuses.toArray(new ReferralStatusDTO[0]);
  }

  private ReferralStatusCodeDTO[] getReferralStatusCodes(String sql, Object... params)
      throws DAORetrievalException {
    try (Connection conn = getConnection()) {
      // A failed connection and a failed query both end as DAORetrievalException, so
      // getAllStatusCodes and getReferralStatusCodes declare only that exception.
      return getCodes(conn, sql, params);
    } catch (SQLException | DAOConnectionException e) {
      throw retrievalFailure(e);
    }
  }

  private ReferralStatusCodeDTO[] getCodes(Connection conn, String sql, Object... params)
      throws SQLException {
    List<ReferralStatusCodeDTO> codes = new ArrayList<>();
    // Columns are read by position, so every query passed here must select the key, the service
    // area key and the description, in that order.
    try (PreparedStatement pstmt = prepare(conn, sql, params); ResultSet rset = pstmt.executeQuery()) {
      while (rset.next()) {
        codes.add(new ReferralStatusCodeDTO(rset.getLong(1), rset.getLong(2), rset.getString(3)));
      }
    }
    return codes.toArray(new ReferralStatusCodeDTO[0]);
  }

  private CodeDTO[] getReasons(String sql, Object param) throws DAORetrievalException {
    List<CodeDTO> reasons = new ArrayList<>();
    try (Connection conn = getConnection(); PreparedStatement pstmt = prepare(conn, sql, param);
        ResultSet rset = pstmt.executeQuery()) {
      while (rset.next()) {
        // Columns are read by position, as key, code and description, in the order that
        // selectReasons gives them.
        reasons.add(new CodeDTO(rset.getLong(1), rset.getString(2), rset.getString(3)));
      }
    } catch (SQLException | DAOConnectionException e) {
      throw retrievalFailure(e);
    }
    return reasons.toArray(new CodeDTO[0]);
  }

  /**
   * Binds each parameter with setObject, starting at position 1; the caller must close the
   * returned statement, which its try-with-resources blocks do.
   */
  private static PreparedStatement prepare(Connection conn, String sql, Object... params)
      throws SQLException {
    PreparedStatement pstmt = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      pstmt.setObject(i + 1, params[i]);
    }
    return pstmt;
  }

  /**
   * Logs the cause and returns the exception instead of throwing it, so callers write throw
   * retrievalFailure(e) and the compiler sees that the method ends there.
   */
  private static DAORetrievalException retrievalFailure(Exception e) {
    log.error("Unable to read referral statuses", e);
    return new DAORetrievalException("Unable to read referral statuses.", e);
  }
}
