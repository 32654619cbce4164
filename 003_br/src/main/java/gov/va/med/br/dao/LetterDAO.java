/*
 * Reads and writes the LETTERS rows of institutions as LetterDTOs. getAll opens its own
 * connection, binds one placeholder per institution id and resolves each row's institution key
 * through InstitutionDAO. save chooses an INSERT or an UPDATE by whether the letter key is 0, and
 * binds either statement with one shared parameter order.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The letters (LETTERS) that institutions send to their patients.
 */
public class LetterDAO {

  private static final Logger log = LogManager.getLogger(LetterDAO.class);

  /**
   * getAll fills %s with one ? per institution, so three institutions give IN (?, ?, ?).
   */
  private static final String selectLetters = "SELECT LETTER_KEY, LETTER_NAME, INSTITUTION_KEY, LETTER_TEXT FROM LETTERS"
      + " WHERE INSTITUTION_KEY IN (%s) ORDER BY LETTER_NAME";
  /**
   * The columns follow the order of updateLetter's parameters, with the key last, so save binds
   * either statement with the same calls.
   */
  private static final String insertLetter = "INSERT INTO LETTERS (LETTER_NAME, INSTITUTION_KEY, LETTER_TEXT, LETTER_KEY)"
      + " VALUES (?, ?, ?, ?)";
  private static final String updateLetter = "UPDATE LETTERS SET LETTER_NAME = ?, INSTITUTION_KEY = ?, LETTER_TEXT = ?"
      + " WHERE LETTER_KEY = ?";

  /**
   * @return the letters of these institutions, by name
   */
  public static LetterDTO[] getAll(InstitutionDTO[] institutions, UserDTO user)
      throws DAORetrievalException, DAOConnectionException {
    List<LetterDTO> letters = new ArrayList<>();
    // An empty array returns before any SQL is built, since zero placeholders would produce IN (),
    // which is not valid SQL.
    if (institutions == null || institutions.length == 0) {
      return new LetterDTO[0];
    }
    String sql = String.format(selectLetters, String.join(", ", Collections.nCopies(institutions.length, "?")));
    try (Connection conn = DAOUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
      for (int i = 0; i < institutions.length; i++) {
        pstmt.setLong(i + 1, institutions[i].getId());
      }
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          LetterDTO letter = new LetterDTO();
          letter.setLetterKey(rset.getLong(1));
          letter.setLetterName(rset.getString(2));
          // Each row costs one SDS lookup, and a key that SDS does not know yields an empty
          // InstitutionDTO rather than null.
          letter.setInstitution(InstitutionDAO.getInstitutionByKey(rset.getString(3)));
          letter.setLetterText(rset.getString(4));
          letters.add(letter);
        }
      }
    } catch (SQLException e) {
      log.error("Unable to read letters", e);
      throw new DAORetrievalException("Unable to read the letters.", e);
    }
    return letters.toArray(new LetterDTO[0]);
  }

  /**
   * Inserts the letter (key 0, the new key is set on it) or updates it.
   *
   * @return the key of the letter
   */
  public static long save(LetterDTO letter, UserDTO user) throws DAOUpdateException, DAOConnectionException {
    // Key 0 marks a letter that was never saved.
    boolean insert = letter.getLetterKey() == 0;
    try (Connection conn = DAOUtil.getConnection();
        PreparedStatement pstmt = conn.prepareStatement(insert ? insertLetter : updateLetter)) {
      // The new key is taken from LETTERS_SEQ on the same connection before the insert; for an
      // update the letter's own key fills the WHERE.
      long key = insert ? DAOUtil.getNextKey(conn, "LETTERS_SEQ") : letter.getLetterKey();
      pstmt.setString(1, letter.getLetterName());
      pstmt.setLong(2, letter.getInstitution().getId());
      pstmt.setString(3, letter.getLetterText());
      pstmt.setLong(4, key);
      // Exactly one row must change; for an update, 0 rows means no letter has this key. This
      // DAOUpdateException is not caught by the catch below and reaches the caller unchanged.
      if (pstmt.executeUpdate() != 1) {
        throw new DAOUpdateException("Letter " + key + " not found.");
      }
      // The key is set on the DTO only after the row is written, so a failed insert leaves it at 0
      // and a retry inserts again.
      letter.setLetterKey(key);
      return key;
    } catch (SQLException | KeyGenException e) {
      log.error("Unable to save letter " + letter.getLetterKey(), e);
      throw new DAOUpdateException("Unable to save the letter.", e);
    }
  }
}
