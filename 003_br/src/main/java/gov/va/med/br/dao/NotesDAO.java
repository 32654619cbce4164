/*
 * Reads and replaces PATIENT_NOTES rows on a connection that the caller supplies and keeps open.
 * Neither method commits, closes the connection or catches SQLException, so the caller owns the
 * transaction.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.NotesDTO;
import gov.va.med.br.dto.UserDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes of a patient (PATIENT_NOTES).
 */
public class NotesDAO {

  private static final String selectNotes = "SELECT PATIENT_KEY FROM PATIENT_NOTES WHERE PATIENT_KEY = ?"
      + " ORDER BY NOTE_KEY";
  private static final String deleteNotes = "DELETE FROM PATIENT_NOTES WHERE PATIENT_KEY = ?";
  private static final String insertNote = "INSERT INTO PATIENT_NOTES (NOTE_KEY, PATIENT_KEY, CREATED_BY,"
      + " CREATED_DATE) VALUES (?, ?, ?, ?)";

  /**
   * Each row becomes a NotesDTO that holds only its patient key, in NOTE_KEY order; a patient with
   * no notes gives an empty array.
   */
  public static NotesDTO[] get(Connection conn, long patientKey, UserDTO user) throws SQLException {
    List<NotesDTO> notes = new ArrayList<>();
    try (PreparedStatement pstmt = conn.prepareStatement(selectNotes)) {
      pstmt.setLong(1, patientKey);
      try (ResultSet rset = pstmt.executeQuery()) {
        while (rset.next()) {
          NotesDTO note = new NotesDTO();
          note.setPatientKey(rset.getLong(1));
          notes.add(note);
        }
      }
    }
    return notes.toArray(new NotesDTO[0]);
  }

  /**
   * Replaces the notes of the patients these notes belong to with these notes.
   */
  public static void save(NotesDTO[] notes, UserDTO user, Connection conn) throws SQLException, KeyGenException {
    Timestamp now = new Timestamp(System.currentTimeMillis());
    try (PreparedStatement delete = conn.prepareStatement(deleteNotes);
        PreparedStatement insert = conn.prepareStatement(insertNote)) {
      // All deletes run before any insert, so two notes of the same patient cannot delete each
      // other's new rows.
      for (NotesDTO note : notes) {
        delete.setLong(1, note.getPatientKey());
        delete.executeUpdate();
      }
      for (NotesDTO note : notes) {
        // Each note gets its own PATIENT_NOTES_SEQ key, and all of them share the one timestamp
        // taken at the start and the saving user's key.
        insert.setLong(1, DAOUtil.getNextKey(conn, "PATIENT_NOTES_SEQ"));
        insert.setLong(2, note.getPatientKey());
        insert.setLong(3, user.getUserKey());
        insert.setTimestamp(4, now);
        insert.executeUpdate();
      }
    }
  }
}
