/*
 * Reads the chosen letter's text once, when the report asks for its first row, then serves the
 * criteria's patients as rows. Fields letterName and letterText are answered from the criteria and
 * that text for every row. Any other field is read from the patient bean.
 */
package gov.va.med.br.reporting.datasource;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.DAOUtil;
import gov.va.med.br.dto.PatientLetterDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Patient letters: one row per patient (a PatientSearchResultDTO: patientInfo.* and
 * mailingAddress.address.*); the fields letterName and letterText give the letter printed for
 * every patient.
 */
public class PatientLettersDataSource extends BeanListDataSource {

   private static final String selectLetterText = "SELECT LETTER_TEXT FROM LETTERS WHERE LETTER_KEY = ?";

   private final PatientLetterDTO criteria;
   /**
    * Stays null until getRows has run, and also when no LETTERS row has the key.
    */
   private String letterText = null;

   public PatientLettersDataSource(PatientLetterDTO criteria) {
      this.criteria = criteria;
   }

   @Override
   protected Collection<?> getRows() throws DAORetrievalException {
      try (Connection conn = DAOUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(selectLetterText)) {
         pstmt.setLong(1, criteria.getLetter().getLetterKey());
         try (ResultSet rset = pstmt.executeQuery()) {
            letterText = rset.next() ? rset.getString(1) : null;
         }
      } catch (SQLException | DAOConnectionException e) {
         // Connection and SQL failures become a DAORetrievalException, which BeanListDataSource
         // turns into a JRException.
         throw new DAORetrievalException("Unable to read the letter text", e);
      }
      return Arrays.asList(criteria.getPatients());
   }

   @Override
   public Object getFieldValue(JRField field) throws JRException {
      // These two names are matched before the bean lookup, so a patient property with either name
      // is never read.
      switch (field.getName()) {
         case "letterName":
            return criteria.getLetter().getLetterName();
         case "letterText":
            return letterText;
         default:
            return super.getFieldValue(field);
      }
   }
}
