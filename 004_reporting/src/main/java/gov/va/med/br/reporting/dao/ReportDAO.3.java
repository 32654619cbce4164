package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.EyeExam;
import gov.va.med.br.reporting.model.EyeExamHistory;
import gov.va.med.br.reporting.model.EyeExamPatient;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.Referral;
import gov.va.med.br.reporting.model.ReferralDetail;
import gov.va.med.br.reporting.model.ReferralHistory;
import gov.va.med.br.reporting.model.ReferralPatient;
import gov.va.med.br.reporting.model.ReferralStatus;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.model.VISTReview;
import gov.va.med.br.reporting.model.VISTReviewHistory;
import gov.va.med.br.reporting.model.VISTReviewPatient;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report queries as static methods. Each call opens its own connection through getConnection and
 * closes it before returning or throwing, so no connection is shared between calls.
 */
public class ReportDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(ReportDAO.class);

	/**
	 * Fills the history header and patient from the criteria, then adds one EyeExam per row whose
	 * EXAM_DATE lies within start and end, both ends inclusive. No matching rows leaves the exam
	 * list as it was.
	 */
	public static EyeExamHistory getEyeExamHistory(ReportCriteria criteria) throws DAORetrievalException {
		// Institution is shown as the name followed by the station number in parentheses, for
		// example "NAME (123)".
		String sql = "SELECT ee.EXAM_DATE, " +
			    "ee.EXAM_INSTITUTION_NAME || ' (' || ee.EXAM_INSTITUTION_STATIONNUMBER || ')' INSTITUTION_NAME, " +
			    "ee.VARE_DESCRIPTION, ee.VALE_DESCRIPTION, ee.VFRE_DESCRIPTION, ee.VFLE_DESCRIPTION " +
			    "FROM EYE_EXAM_PATIENT_VIEW ee " +
			    "WHERE ee.patient_key = ? " +
			    "AND ee.EXAM_DATE >= ? " +
			    "AND ee.EXAM_DATE <= ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		EyeExamHistory ex = new EyeExamHistory();
		ex.setStart(criteria.getStart());
		ex.setEnd(criteria.getEnd());
		EyeExamPatient p = new EyeExamPatient();
		p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
		p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());
		p.setPrimaryCauseOfVisionLoss(criteria.getPatient().getDiagnoses().getPrimaryEyeDiagnosis().getDescription());
		ex.setPatient(p);
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			// Bound as java.sql.Date built from the same millisecond value as the criteria date.
			stmt.setDate(2, new Date(criteria.getStart().getTime()));
			stmt.setDate(3, new Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				EyeExam ee = new EyeExam();
				ee.setExamDate(new Date(rs.getDate("EXAM_DATE").getTime()));
				ee.setInstitution(rs.getString("INSTITUTION_NAME"));
				ee.setValeDescription(rs.getString("VALE_DESCRIPTION"));
				ee.setVareDescription(rs.getString("VARE_DESCRIPTION"));
				ee.setVfleDescription(rs.getString("VFLE_DESCRIPTION"));
				ee.setVfreDescription(rs.getString("VFRE_DESCRIPTION"));
				p.getEyeExams().add(ee);
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve eye exam data", e);
		} catch (SQLException e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve eye exam data", e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve eye exam data", e);
		} finally {
			// Closed in reverse order of opening: result set, statement, then connection. Each
			// close has its own try, so a failure on one still lets the rest close. Close failures
			// are only logged and never replace the returned value or the exception already being
			// thrown.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return ex;
	}

	/**
	 * Same pattern as getEyeExamHistory, one VISTReview per row whose REVIEW_DATE is within the
	 * inclusive range.
	 */
	public static VISTReviewHistory getVISTReviewHistory(ReportCriteria criteria) throws DAORetrievalException {
		String sql = "SELECT vs.REVIEW_DATE, " +
			    "vs.INSTITUTION_NAME || ' (' || vs.STATION_NUMBER || ')' INSTITUTION_NAME, " +
			    "vs.REVIEW_STATUS, vs.REVIEW_LOCATION, vs.REVIEW_TYPE, vs.ELIGIBILITY_ON_REVIEW_DATE " +
			    "FROM VIST_SUMMARY_ANNUAL_RV_PR_VIEW vs " +
			    "WHERE vs.patient_key = ? " +
			    "AND vs.REVIEW_DATE >= ? " +
			    "AND vs.REVIEW_DATE <= ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		VISTReviewHistory obj = new VISTReviewHistory();
		obj.setStart(criteria.getStart());
		obj.setEnd(criteria.getEnd());
		VISTReviewPatient p = new VISTReviewPatient();
		p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
		p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());
		obj.setPatient(p);
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			stmt.setDate(2, new Date(criteria.getStart().getTime()));
			stmt.setDate(3, new Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				VISTReview o = new VISTReview();
				o.setReviewDate(new Date(rs.getDate("REVIEW_DATE").getTime()));
				o.setEligibilityOnReviewDate(rs.getString("ELIGIBILITY_ON_REVIEW_DATE"));
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				o.setStatus(rs.getString("REVIEW_STATUS"));
				o.setLocation(rs.getString("REVIEW_LOCATION"));
				o.setType(rs.getString("REVIEW_TYPE"));
				p.getVISTReviews().add(o);
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve VIST review data", e);
		} catch (SQLException e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve VIST review data", e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve VIST review data", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return obj;
	}

	/**
	 * Builds one Referral per referral created within the inclusive range, each carrying its
	 * latest status.
	 */
	public static ReferralHistory getReferralHistory(ReportCriteria criteria) throws DAORetrievalException {
		// Only the newest status row per referral passes the MAX(referral_status_key) filter, so
		// each referral appears once, listed by descending key. DECODE drops the station suffix
		// when the institution is 'INSTITUTION NOT ASSIGNED', so that row shows the bare text
		// rather than the text plus a station in parentheses.
		String sql = "SELECT rv.REFERRAL_KEY, rv.CREATED_DATE, " + 
				     "rv.REFERRED_FROM_INSTITUTION_DESC || decode(rv.REFERRED_FROM_INSTITUTION_DESC, 'INSTITUTION NOT ASSIGNED', '',' (' || rv.REFERRED_FROM_INSTIT_NUMBER || ')' ) FROM_INSTITUTION_NAME, " +
				     "rv.REFERRED_TO_INSTITUTION_DESC || decode(rv.REFERRED_TO_INSTITUTION_DESC, 'INSTITUTION NOT ASSIGNED', '',' (' || rv.REFERRED_TO_INSTIT_NUMBER || ')' ) TO_INSTITUTION_NAME, " +
				     "rv.REFERRAL_TYPE_DESCRIPTION, rv.REFERRAL_STATUS_DESCRIPTION, rv.CREATED_BY_FULL_NAME, rv.MODIFIED_DATE "
				     + "FROM REFERRAL_ALL_STATUS_VIEW rv " + 
				     "WHERE rv.patient_key = ? " +
				     "AND rv.CREATED_DATE_DATE >= ? " + 
				     "AND rv.CREATED_DATE_DATE <= ? " + 
				     "AND referral_status_key = (SELECT MAX(referral_status_key) FROM referral_status WHERE REFERRAL_KEY = rv.REFERRAL_KEY) " + 
				     "ORDER BY REFERRAL_KEY DESC";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ReferralHistory obj = new ReferralHistory();
		obj.setStart(criteria.getStart());
		obj.setEnd(criteria.getEnd());
		ReferralPatient p = new ReferralPatient();
		p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
		p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());
		obj.setPatient(p);
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			stmt.setDate(2, new Date(criteria.getStart().getTime()));
			stmt.setDate(3, new Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				Referral o = new Referral();
				o.setReferralNumber(rs.getString("REFERRAL_KEY"));
				o.setReferralDate(new Date(rs.getDate("CREATED_DATE").getTime()));
				o.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				o.setFromInstitution(rs.getString("FROM_INSTITUTION_NAME"));
				o.setToInstitution(rs.getString("TO_INSTITUTION_NAME"));
				o.setStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				o.setCreatedBy(rs.getString("CREATED_BY_FULL_NAME"));
				o.setModifiedDate(new Date(rs.getDate("MODIFIED_DATE").getTime()));
				p.getReferrals().add(o);
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		} catch (SQLException e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return obj;
	}

	/**
	 * Looks up a single referral by criteria.getReferralNumber(). The patient block needs patient
	 * info, patient type and roster institution all present on the criteria.
	 */
	public static ReferralDetail getReferralDetail(ReportCriteria criteria) throws DAORetrievalException {
		String sql = "SELECT REFERRAL_KEY, AGENCY_TYPE_DESCRIPTION, APPLICATION_START_DATE, ADMIT_DATE, " + 
				     "FEE_BASIS_TRAINING, SERVICE_AREA_DESCRIPTION, " + 
				     "DAYS_FROM_CREATE_DATE_TO_TODAY, FROM_INSTITUTION_NAME, " + 
				     "TO_INSTITUTION_NAME, REFERRAL_SPECIAL_CIRCUMSTANCES, " +
				     "REFERRAL_TYPE_DESCRIPTION, REFERRAL_STATUS_DESCRIPTION, " +
				     "CREATED_DATE, CREATED_BY_FULL_NAME, MODIFIED_DATE, MODIFIED_BY_FULL_NAME, " + 
				     "DISCHARGE_DATE, PREVIOUS_ADMIT_DATE, PREVIOUS_DISCHARGE_DATE, REFERRAL_NOTES, " +
				     "PREVIOUS_PROGRAM_DESCRIPTION " +
				     "FROM REPORT_REFERRAL_DETAIL rd " +
				     "WHERE RD.REFERRAL_KEY = ?";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ReferralDetail obj = null;
		Connection conn = null;
		// Patient fields are read inside the try here, so any failure reading them is wrapped as
		// DAORetrievalException. The other methods read criteria before their try, so the same
		// failure reaches the caller unwrapped.
		try {
			obj = new ReferralDetail();
			ReferralPatient p = new ReferralPatient();
			p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
			p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());			
			p.setDateOfBirth(criteria.getPatient().getPatientInfo().getBirthDate());
			p.setGender(criteria.getPatient().getPatientInfo().getGenderString());
			p.setStatus(criteria.getPatient().getCurrentStatusText());
			p.setType(criteria.getPatient().getPatientType().getDescription());
			p.setInstitution(criteria.getPatient().getRosterInstitution().getDisplayText());
			obj.setPatient(p);
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, criteria.getReferralNumber());
			rs = stmt.executeQuery();
			// Reads at most one row. With no match the method still returns a ReferralDetail with
			// only the patient set, and every referral field is left unset.
			if (rs.next()) {
				obj.setReferralNumber(rs.getString("REFERRAL_KEY"));
				obj.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				obj.setCurrentReferralStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				obj.setAgencyType(rs.getString("AGENCY_TYPE_DESCRIPTION"));
				obj.setApplicationStartDate(rs.getDate("APPLICATION_START_DATE"));
				obj.setFeeBasis(rs.getString("FEE_BASIS_TRAINING"));
				obj.setInitiatingArea(rs.getString("SERVICE_AREA_DESCRIPTION"));
				// The day count is read and stored as text, not as a number.
				obj.setDaysFromReferralReceivedToToday(rs.getString("DAYS_FROM_CREATE_DATE_TO_TODAY"));
				obj.setSpecialCircumstances(rs.getString("REFERRAL_SPECIAL_CIRCUMSTANCES"));
				obj.setFromInstitution(rs.getString("FROM_INSTITUTION_NAME"));
				obj.setToInstitution(rs.getString("TO_INSTITUTION_NAME"));
				obj.setCreatedReceivedDate(rs.getDate("CREATED_DATE"));
				obj.setCreatedBy(rs.getString("CREATED_BY_FULL_NAME"));
				obj.setLastModifiedDate(rs.getDate("MODIFIED_DATE"));
				obj.setLastModifiedBy(rs.getString("MODIFIED_BY_FULL_NAME"));
				obj.setAdmittedDate(rs.getDate("ADMIT_DATE"));
				obj.setDischargedTransferredDate(rs.getDate("DISCHARGE_DATE"));
				obj.setPreviousAdmitDate(rs.getDate("PREVIOUS_ADMIT_DATE"));
				obj.setPreviousDischargeDate(rs.getDate("PREVIOUS_DISCHARGE_DATE"));
				obj.setPreviousProgramType(rs.getString("PREVIOUS_PROGRAM_DESCRIPTION"));
				obj.setNotes(rs.getString("REFERRAL_NOTES"));
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (SQLException e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return obj;
	}

	/**
	 * Lists deceased patients whose DATE_OF_DEATH is within the inclusive range, sorted by
	 * institution name, then patient name. DATE_OF_DEATH drives the filter, while the preformatted
	 * column is what gets stored for display.
	 */
	public static List<Patient> getDeceasedPatients(ReportCriteria reportCriteria) throws DAORetrievalException {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT INSTITUTION_KEY, INSTITUTION_NAME, DATE_OF_DEATH, DATE_OF_DEATH_FORMATTED, NAME, SSN_FORMATTED ");
		sqlBuffer.append("FROM DECEASED_PATIENT_VIEW ");
		sqlBuffer.append("WHERE DATE_OF_DEATH >= ? and DATE_OF_DEATH <= ? ");
		// A null or empty selection adds no INSTITUTION_KEY filter, so deceased patients from
		// every institution in the date range are returned.
		long[] institutionKeys = reportCriteria.getInstitutionsSelections();
		if (institutionKeys != null && institutionKeys.length > 0) {
			int lastIndex = institutionKeys.length - 1;
			sqlBuffer.append("and INSTITUTION_KEY in (");
			// Writes one placeholder per key, with commas only between them. For example, 3 keys
			// give "in ( ?, ?, ?)".
			for (int i = 0; i < institutionKeys.length; i++) {
				sqlBuffer.append(" ?");
				if (i < lastIndex) {
					sqlBuffer.append(",");
				}
			}
			sqlBuffer.append(") ");
		}
		sqlBuffer.append("ORDER BY INSTITUTION_NAME, NAME");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Patient> lst = new ArrayList<Patient>();
		Connection conn = null;

		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sqlBuffer.toString());
			stmt.setDate(1, new java.sql.Date(reportCriteria.getStart().getTime()));
			stmt.setDate(2, new java.sql.Date(reportCriteria.getEnd().getTime()));
			// Binding starts at 3 because placeholders 1 and 2 are the death-date bounds. Keys are
			// bound in array order to match the placeholders appended above, so both loops must
			// walk the array the same way.
			int statementIndex = 3;
			if (institutionKeys != null && institutionKeys.length > 0) {
				for (int i = 0; i < institutionKeys.length; i++) {
					stmt.setLong(statementIndex, institutionKeys[i]);
					statementIndex++;
				}					
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Patient o = new Patient();
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				o.setName(rs.getString("NAME"));
				o.setDateOfDeath(rs.getString("DATE_OF_DEATH_FORMATTED"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				lst.add(o);
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve deceased patients", e);
		} catch (SQLException e) {
			log.error("Error getting deceased patients", e);
			throw new DAORetrievalException("Unable to retrieve deceased patients", e);
		} catch (Exception e) {
			log.error("Error getting deceased patients", e);
			throw new DAORetrievalException("Unable to retrieve deceased patients", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return lst;
	}

	/**
	 * Returns the full status trail of one referral. An empty list means no status rows matched
	 * the key.
	 */
	public static List<ReferralStatus> getReferralStatuses(ReportCriteria criteria) throws DAORetrievalException {
		// DECODE turns 'Y' into 'Yes' and 'N' into 'No'. Any other value, null included, comes
		// back as null because no default is given.
		String sql = "SELECT  REFERRAL_STATUS_DESCRIPTION, STATUS_CHANGE_DECRIPTION, DECODE(ACCEPTED_YN,'Y','Yes','N','No') ACCEPTED_YN, OFFERED_ADMIT_DATE, OPEN_DATE, MODIFIED_BY_FULL_NAME " + 
				     "FROM REFERRAL_ALL_STATUS_VIEW rs " + 
				     "WHERE REFERRAL_KEY = ? " + 
				     "ORDER BY OPEN_DATE ASC";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ReferralStatus> objs = new ArrayList<ReferralStatus>();
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, criteria.getReferralNumber());
			rs = stmt.executeQuery();
			while (rs.next()) {
				ReferralStatus obj = new ReferralStatus();
				obj.setStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				obj.setStatusChangeReason(rs.getString("STATUS_CHANGE_DECRIPTION"));
				obj.setOfferAccepted(rs.getString("ACCEPTED_YN"));
				obj.setOfferedServiceDate(rs.getDate("OFFERED_ADMIT_DATE"));
				obj.setModifiedBy(rs.getString("MODIFIED_BY_FULL_NAME"));
				// The modified date shown for each status is that status's OPEN_DATE.
				obj.setModifiedDate(rs.getDate("OPEN_DATE"));
				objs.add(obj);				
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (SQLException e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data", e);
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		} // end try
		return objs;
	}	
}
