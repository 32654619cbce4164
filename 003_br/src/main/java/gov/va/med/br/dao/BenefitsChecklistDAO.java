package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.BenefitsChecklistDTO;
import gov.va.med.br.dto.QuestionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.DBFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads a patient's benefit checklist answers and saves them back, one answer row per patient and
 * question.
 */
public class BenefitsChecklistDAO {

    private static final Logger log = LogManager.getLogger(BenefitsChecklistDAO.class);

	private final static String allAnswersForPatientQuery = "SELECT ba.benefit_question_key, q.question_text, " +
			"ba.benefit_answer_key, ba.valid_code_key, vc.description " + 
			"FROM BENEFIT_ANSWERS ba " +
			"JOIN BENEFIT_QUESTIONS q ON ba.benefit_question_key = q.benefit_question_key " +
			"JOIN VALID_CODES vc ON ba.valid_code_key = vc.valid_code_key " +
			"WHERE ba.patient_key = ?";
	
	private final static String insertOneAnswer = "INSERT INTO benefit_answers (" + 
			" benefit_answer_key," +
			" valid_code_key," +
			" patient_key," +
			" benefit_question_key" +
			" ) VALUES( ?,?,?,? )";
	
	private final static String updateOneAnswer = "UPDATE benefit_answers SET " +
			"valid_code_key = ? WHERE benefit_answer_key = ?";
	
	private final static String selectOneAnswer = "SELECT benefit_answer_key FROM benefit_answers WHERE patient_key = ? AND benefit_question_key = ?";
	
	private final static String selectAllActiveQuestions = "SELECT * FROM benefit_questions";

	public Connection getConnection() throws DAOConnectionException {
		return DAOUtil.getConnection();
    }
	
	public static BenefitsChecklistDTO getBenefitsForPatientKey(long patientKey, UserDTO user) throws DAORetrievalException {

		BenefitsChecklistDTO bcDTO = null;
		HashMap questionMap = null;
		try (Connection conn = DBFactory.getDBConnection();
			 PreparedStatement pstmt = conn.prepareStatement(allAnswersForPatientQuery)) {
			// First, look up all of the questions: we should always know what questions exist
			questionMap = internalGetQuestions(user, conn);
			// Now, the query.
			pstmt.setLong(1, patientKey);
			try( ResultSet rset = pstmt.executeQuery() ) {
				/*
				 * In this loop, we pull any questions which were answered in the database without
				 * worrying about whether or not they are still 'live'.
				 */
				int answerCount = 0;
				while(rset.next() ) {
					long questionKey = rset.getLong("BENEFIT_QUESTION_KEY");
					// First, get stored answers: 
					QuestionDTO qDTO = new QuestionDTO(questionKey,
							rset.getString("QUESTION_TEXT"), 
							rset.getLong("BENEFIT_ANSWER_KEY"),
							rset.getLong("VALID_CODE_KEY"),  
							rset.getString("DESCRIPTION") );
					answerCount++;
					// An answered row replaces the blank question under the same key. If two
					// answer rows share a question, the later row wins.
					questionMap.put(new Long(questionKey), qDTO);
				}
				bcDTO = new BenefitsChecklistDTO(patientKey);
				log.debug("Current Answer Count: " + answerCount);
				// The flag depends on answer rows, not questions. A patient with no answers still
				// gets every question, with the flag false.
				if (answerCount == 0) {
					bcDTO.setCurrentBenefitsExist(false);
				} else {
					bcDTO.setCurrentBenefitsExist(true);
				}
				// Now, for all the questions in the map, add all of the questions to the bcDTO.
				Iterator it = questionMap.values().iterator();
				while(it.hasNext()) {
					QuestionDTO currentQuestion = (QuestionDTO)it.next();
					if (currentQuestion == null) {
						log.warn("Found a null question!");
					} else {
						long currentKey = currentQuestion.getQuestionKey();
						bcDTO.setQuestion(currentKey, currentQuestion);
					}
				}
			} 
		} catch (SQLException | DAOConnectionException e) {
			log.error(" Unable to get Benefits Checklist from database: {}", e.getMessage());
			throw new DAORetrievalException("Unable to get Benefits Checklist from database.", e);
		}
		return bcDTO;
	}

	public BaseDTO[] getQuestions(UserDTO user) throws DAORetrievalException, DAOConnectionException {
		HashMap questionMap = null;

		try( Connection conn = getConnection() ) {
			questionMap = internalGetQuestions(user, conn);
			// The array follows HashMap iteration order, not question-key order.
			QuestionDTO[] questionArray = new QuestionDTO[questionMap.size()];
			Iterator it = questionMap.values().iterator();
			int i = 0;
			while(it.hasNext() ) {
				questionArray[i] = (QuestionDTO)it.next();
				i++;
			}
			return questionArray;
		} catch (SQLException e) {
			// The only checked SQLException here comes from closing the connection.
			throw new DAORetrievalException("Could not retrieve questions");
		}
	}

	/**
	 * Returns every benefit_questions row keyed by Long question key, each with blank answer
	 * fields. It uses the caller's connection and leaves it open.
	 */
	private static HashMap internalGetQuestions(UserDTO user, Connection conn) throws DAORetrievalException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		HashMap questionMap = new HashMap();

		try {
			pstmt = conn.prepareStatement(selectAllActiveQuestions);
			// First, look up all of the questions: we should always know what questions exist
			rset = pstmt.executeQuery();
			while( rset.next() ) {
				long questionKey = rset.getLong("BENEFIT_QUESTION_KEY");
				QuestionDTO curQuestion = new QuestionDTO(questionKey,
													rset.getString("QUESTION_TEXT"), 
													0, 0, "");
				questionMap.put(new Long(questionKey), curQuestion);
			}
		} catch (SQLException e) {
			log.error("BenefitsChecklistDAO.internalGetQuestions -> Unable to get benefits checklist questions from database", e);
			throw new DAORetrievalException("Unable to get benefits checklist questions from database.", e);
	    } finally {
				// The result set is closed before its statement. The connection belongs to the
				// caller.
				DAOUtil.close(rset);
				DAOUtil.close(pstmt);
			}
		return questionMap;
	}

	/**
	 * For each question in the checklist, updates the existing answer row or inserts a new one.
	 * The three statements are prepared once and rebound on every pass. The return value is always
	 * 0.
	 */
	public static long save(BenefitsChecklistDTO benefitsChecklistDTO, UserDTO user) throws DAOUpdateException {
		
		// Ok, we're really saving Answers here
		long patientKey = benefitsChecklistDTO.getPatientKey();
		PreparedStatement selectPstmt = null;
		PreparedStatement insertPstmt = null;
		PreparedStatement updatePstmt = null;
		ResultSet selectRset = null;
		Connection conn = null;
		try {
			conn = DBFactory.getDBConnection();
			int rowsUpdated = 0;
			
			// We'll use selectPstmt to determine whether or not the answer already exists in the database
			selectPstmt = conn.prepareStatement(selectOneAnswer);
			// If selectPstmt returned no rows, then we'll use this statement to insert a whole new answer
			insertPstmt = conn.prepareStatement(insertOneAnswer);
			// If selectPstmt returns a row, then we'll use this statement to update the valid_code
			updatePstmt = conn.prepareStatement(updateOneAnswer);
			Iterator questionKeys = benefitsChecklistDTO.iterateKeys();
			while(questionKeys.hasNext()) {
				long questionKey = ((Long)(questionKeys.next())).longValue();
				QuestionDTO currentQuestion = benefitsChecklistDTO.getQuestion(questionKey);
				// Does the answer exist already?
				// Is the key in the database? If so, then this is one big UPDATE!
				selectPstmt.setLong(1, patientKey);
				selectPstmt.setLong(2, questionKey);
				
				selectRset = selectPstmt.executeQuery();
				
				if(selectRset.next() ) {
					// The update matches on the answer key carried in the DTO, not on the row
					// found by the select. If they differ, no row changes and the check below
					// aborts the save.
					updatePstmt.setLong(1, currentQuestion.getAnswerValidCodeKey());
					updatePstmt.setLong(2, currentQuestion.getAnswerKey());
					rowsUpdated = updatePstmt.executeUpdate();
				} else {
					// We are now ready to insert another answer.
					long answerKey = DAOUtil.getNextKey(conn, "benefit_answers_seq");  
					insertPstmt.setLong(1, answerKey);
					insertPstmt.setLong(2, currentQuestion.getAnswerValidCodeKey());
					insertPstmt.setLong(3, patientKey);
					// The question key comes from the QuestionDTO, while the existence check used
					// the key from the iterator.
					insertPstmt.setLong(4, currentQuestion.getQuestionKey() );
					rowsUpdated = insertPstmt.executeUpdate();
				}
				// A statement that touches no row stops the remaining questions. Answers written
				// in earlier passes are not undone here.
				if(rowsUpdated < 1) {
						throw new DAOUpdateException("Unable to store answer in database: " + currentQuestion.getAnswerKey());
				}
			}
		} catch (KeyGenException e) {
			log.error("BenefitsChecklistDAO.save -> Unable to generate a key for a Benefits Checklist Answer.", e);
			throw new DAOUpdateException("Unable to generate a key for a Benefits Checklist Answer", e);
		} catch (SQLException | DAOConnectionException e) {
			log.error("BenefitsChecklistDAO.save -> Unable to save the Benefits Checklist to the database.", e);
			throw new DAOUpdateException("Unable to save the Benefits Checklist to the database", e);
		} finally {
			DAOUtil.close(selectRset);
			DAOUtil.close(selectPstmt);
			DAOUtil.close(insertPstmt);
			DAOUtil.close(updatePstmt);
			DAOUtil.close(conn);
	    }
		
		return 0L; 
	}

}
