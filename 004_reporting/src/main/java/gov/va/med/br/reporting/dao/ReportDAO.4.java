package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.BenefitsAndServicesChecklist;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.Question;
import gov.va.med.br.reporting.model.ReferralRoster;
import gov.va.med.br.reporting.model.ReferralRosterByFromInstitution;
import gov.va.med.br.reporting.model.ReferralSchedule;
import gov.va.med.br.reporting.model.ReferralScheduleMain;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDAO extends BaseDAO {

	private final static Logger log = LogManager.getLogger(ReportDAO.class);

	/**
	 * Patient header fields come from the criteria, and the questions come from the view. If no
	 * rows match, the checklist is returned with the patient set and no questions.
	 */
	public static BenefitsAndServicesChecklist getBenefitsAndServicesChecklist(ReportCriteria criteria) throws DAORetrievalException {
		String sql = "" + 
				"SELECT "+ 
					" PATIENT_KEY, " +       
					" BENEFIT_QUESTION_KEY, " +    
					" QUESTION_TEXT, " +
					" BENEFIT_ANSWER_KEY, " +
					" VALID_CODE_KEY, " +
					" DESCRIPTION " +
				" FROM " +
					" REPORT_BENEFITS_AND_SERVICES " +
				" WHERE " +
					" PATIENT_KEY = ?";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BenefitsAndServicesChecklist bs = new BenefitsAndServicesChecklist();
		Patient p = new Patient();
		p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
		p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());
		p.setVistReviewDate(criteria.getPatient().getMaxVistAnnualReviewDate());
		bs.setPatient(p);
		
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			// The only bind variable is the patient key. Only this patient's answers are returned.
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Question obj = new Question();
				obj.setQuestionKey(rs.getInt("BENEFIT_QUESTION_KEY"));
				obj.setQuestionText(rs.getString("QUESTION_TEXT"));
				obj.setAnswerKey(rs.getLong("BENEFIT_ANSWER_KEY"));
				obj.setAnswerValidCodeKey(rs.getLong("VALID_CODE_KEY"));
				obj.setAnswerText(rs.getString("DESCRIPTION"));
				// Question keys are 1-based: key 1 maps to the first Question_Keys constant. A key
				// of 0 or one past the enum's size throws ArrayIndexOutOfBoundsException, which
				// the generic catch below turns into a DAORetrievalException.
				bs.getQuestions().put(Question.Question_Keys.values()[obj.getQuestionKey()-1], obj);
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
			// Each close has its own try block so that a failure closing one resource does not
			// stop the others from being closed. They are closed in reverse order of opening.
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		
		return bs;
	}

	
	/**
	 * Returns one ReferralSchedule per referral, ordered by destination institution and then
	 * created date, together with the report's date range.
	 */
	public static ReferralScheduleMain getReferralSchedule(ReferralSearchCriteriaDTO criteria) throws DAORetrievalException {
		
		// The LEFT JOIN keeps referrals that have no special circumstances. LISTAGG merges the
		// remaining descriptions into one comma-separated string per referral.
		String sql = "" + 
			" SELECT" +
               	" RS.CREATED_DATE_DATE, " +
               	" RS.CREATED_BY_FULL_NAME, " +
               	" RS.PATIENT_NAME, " +
               	" RS.SSN_FORMATTED, " +
               	" RS.SERVICE_AREA_DESCRIPTION, " +
               	" RS.REFERRAL_STATUS_DESCRIPTION, " +
               	" RS.REFERRAL_TYPE_DESCRIPTION, " +
               	" RS.SCHEDULED_SERVICE_DATE, " +
               	" RS.REFERRED_FROM_INSTITUTION_DESC, " +
               	" RS.ADMIT_DATE, " +
               	" RS.DISCHARGE_DATE, " +
               	" RS.CANCEL_WITHDRAWN_DATE, " +
               	" RS.REFERRAL_KEY,"   +
                " RS.REFERRED_TO_INSTITUTION_DESC, " +
                " LISTAGG(SC.DESCRIPTION,', ') DESCRIPTION"+  
			" FROM REFERRAL_CURRENT_STATUS_VIEW RS" +
			" LEFT JOIN REFERRAL_SPECIAL_CIRC_VIEW SC ON RS.referral_key = SC.referral_key ";

			// Every non-aggregated column in the SELECT must appear here, or LISTAGG fails. Keep
			// this list in step with the SELECT above.
			String group = " GROUP By " + 
				" RS.CREATED_DATE_DATE, " +
              	" RS.CREATED_BY_FULL_NAME, " +
              	" RS.PATIENT_NAME, " +
              	" RS.SSN_FORMATTED, " +
              	" RS.SERVICE_AREA_DESCRIPTION, " +
              	" RS.REFERRAL_STATUS_DESCRIPTION, " +
              	" RS.REFERRAL_TYPE_DESCRIPTION, " +
              	" RS.SCHEDULED_SERVICE_DATE, " +
              	" RS.REFERRED_FROM_INSTITUTION_DESC, " +
              	" RS.ADMIT_DATE, " +
              	" RS.DISCHARGE_DATE, " +
              	" RS.CANCEL_WITHDRAWN_DATE, " +
              	" RS.REFERRAL_KEY," +
	            " RS.REFERRED_TO_INSTITUTION_DESC " +
              	" Order By REFERRED_TO_INSTITUTION_DESC, Created_Date_Date";
			
		 // The WHERE criteria must sit between the JOIN and GROUP BY, so the append order matters.
		 // Their ORDER BY (set when sortBy is) is cut off; GROUP BY brings its own Order By.
		 StringBuffer sqlBuffer = new StringBuffer(sql);
	     
			sqlBuffer.append(createSqlCriteria(criteria).split(" ORDER BY ")[0]);
			sqlBuffer.append(group);
			
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			Connection conn = null;
			ReferralScheduleMain referralMain = new ReferralScheduleMain();
			
			List<ReferralSchedule> lst = new ArrayList<ReferralSchedule>();
		try {
			conn = getConnection();
			// No parameters are bound: filter values are written into the SQL text by
			// createSqlCriteria.
			stmt = conn.prepareStatement(sqlBuffer.toString());
			rs = stmt.executeQuery();
			while(rs.next()){
				ReferralSchedule referralSchedule = new ReferralSchedule();
				referralSchedule.setAdmitDate(rs.getDate("ADMIT_DATE"));
				referralSchedule.setCancelWithdrawnDate( rs.getString("CANCEL_WITHDRAWN_DATE"));
				referralSchedule.setCreatedDate(rs.getDate("CREATED_DATE_DATE"));
				referralSchedule.setCreatedBy(rs.getString("CREATED_BY_FULL_NAME"));
				referralSchedule.setDischargeDate(rs.getDate("DISCHARGE_DATE"));
				referralSchedule.setFromInstitution(rs.getString("REFERRED_FROM_INSTITUTION_DESC"));
				referralSchedule.setPatientName(rs.getString("PATIENT_NAME"));
				referralSchedule.setReferralNumber(rs.getString("REFERRAL_KEY"));
				referralSchedule.setReferralStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				referralSchedule.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				referralSchedule.setScheduledServiceDate(rs.getDate("SCHEDULED_SERVICE_DATE"));
				referralSchedule.setServiceArea(rs.getString("SERVICE_AREA_DESCRIPTION"));
				referralSchedule.setSsn(rs.getString("SSN_FORMATTED"));
				referralSchedule.setToInstitution(rs.getString("REFERRED_TO_INSTITUTION_DESC"));  
				// A referral with no special circumstances gets an empty string instead of null.
				referralSchedule.setSpecial(rs.getString("DESCRIPTION") ==null ? "": rs.getString("DESCRIPTION"));
				lst.add(referralSchedule);
			}
			// Report dates and the accessible flag come from the criteria, not the rows, and are
			// set only after every row has been read.
			referralMain.getReferralScheduleSub().addAll(lst);
			referralMain.setStartDate(criteria.getFromDate());
			referralMain.setAccessible(criteria.isAccessible());
			referralMain.setEndDate(criteria.getToDate());
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			log.error(e.getLocalizedMessage());
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (SQLException e) {
			log.error("Error getting referral schedule data", e);
			log.error(e.getLocalizedMessage());
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} catch (Exception e) {
			log.error("Error getting Referral Schedule data", e);
			log.error(e.getLocalizedMessage());
			throw new DAORetrievalException("Unable to retrieve referral detail data", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		
		return referralMain;
		
	}

	/**
	 * Builds the WHERE clause (and optional ORDER BY) from the criteria. A null or empty list adds
	 * no filter for that field. Returns an empty string when nothing applies.
	 */
	private static String createSqlCriteria(ReferralSearchCriteriaDTO criteria) {
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String referredFromInstitutionCondition = "REFERRED_FROM_INSTITUTION IN ";
		String referredToInstitutionCondition = "REFERRED_TO_INSTITUTION IN ";
		String initiatingAreaCondition = "AREA_INITIATING_REFERRAL IN ";
		String referralTypeCondition = "REFERRAL_TYPE_KEY IN ";
		String referralStatusCondition = "REFERRAL_STATUS_CODE_KEY IN ";
		String afterFromDateCondition = "CREATED_DATE_DATE >= ";
		String beforeToDateCondition = "CREATED_DATE_DATE < ";	
		
		List <String> whereConditions = new ArrayList<String>();
		List<?> fromInstitutions = criteria.getFromInstitutions();
		List<?> toInstitutions = criteria.getToInstitutions();
		List<?> combinedInstitutions = criteria.getCombinedInstitutions();
		List<?> initiatingAreas = criteria.getInitiatingAreas();
		List<ReferralTypeDTO> referralTypes = criteria.getReferralTypes();
		List<ReferralStatusCodeDTO> referralStatuses = criteria.getReferralStatuses();
		Date fromDate = criteria.getFromDate();
		Date toDate = criteria.getToDate();
		String sortBy = criteria.getSortBy();

		// In combined mode, from/to lists are ignored and only the combined list applies, matching
		// either side of the referral.
		if(!criteria.getUseCombinedInstitutionsOnly()) {
			if(fromInstitutions != null && fromInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();

				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int i=0;
				while(institutionsIter.hasNext()){
					// Elements must be Long. Any other type throws ClassCastException, which
					// reaches the caller as a DAORetrievalException.
					long institutionKey=(Long) institutionsIter.next();
					if(i==0){
						institutionsStBuf.append(institutionKey);
					}else{
						institutionsStBuf.append("," + institutionKey);
					}
					i++;
				}
				whereConditions.add("REFERRED_FROM_INSTITUTION IN ( "+ institutionsStBuf +" ) ");
			}

			if(toInstitutions != null && toInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();

				Iterator<?> institutionsIter = toInstitutions.iterator();
				int i=0;
				while(institutionsIter.hasNext()){
					long institutionKey=(Long) institutionsIter.next();
					if(i==0){
						institutionsStBuf.append(institutionKey);
					}else{
						institutionsStBuf.append("," + institutionKey);
					}
					i++;
				}
				whereConditions.add("REFERRED_TO_INSTITUTION IN ( "+ institutionsStBuf +" ) ");
			}
		} else {
			if(combinedInstitutions != null && combinedInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = combinedInstitutions.iterator();
				int i=0;
				while(institutionsIter.hasNext()){
					long institutionKey=(Long) institutionsIter.next();
					if(i==0){
						institutionsStBuf.append(institutionKey);
					}else{
						institutionsStBuf.append("," + institutionKey);
					}
					i++;
				}
				// The OR pair is wrapped in parentheses so that joining it to the other conditions
				// with AND keeps it as a single term.
				whereConditions.add(" (REFERRED_FROM_INSTITUTION IN ( "+ institutionsStBuf +" )  OR "
					+ "REFERRED_TO_INSTITUTION IN "+ "( "+ institutionsStBuf +" ) ) ");
				}
		}

		// Initiating areas are CodeDTO elements. Their keys are inlined the same way as the
		// institution keys.
		if(initiatingAreas != null && initiatingAreas.size() > 0){
			StringBuffer areasStBuf = new StringBuffer();

			Iterator<?> areasIter = initiatingAreas.iterator();
			int i=0;
			while(areasIter.hasNext()){
				CodeDTO areaCodeDTO=(CodeDTO) areasIter.next();
				long areaKey=areaCodeDTO.getKey();
				if(i==0){
					areasStBuf.append(areaKey);
				}else{
					areasStBuf.append("," + areaKey);
				}
				i++;
			}
			whereConditions.add("AREA_INITIATING_REFERRAL IN ( "+ areasStBuf +" ) ");
		}

		if(referralTypes != null && referralTypes.size() > 0){
			StringBuffer typesStBuf = new StringBuffer();

			Iterator<ReferralTypeDTO> typesIter = referralTypes.iterator();
			int i=0;
			while(typesIter.hasNext()){
				ReferralTypeDTO typeDTO = typesIter.next();
				long typeKey = typeDTO.getReferralTypeKey();
				if(i==0){
					typesStBuf.append(typeKey);
				}else{
					typesStBuf.append("," + typeKey);
				}
				i++;
			}
			whereConditions.add("REFERRAL_TYPE_KEY IN ( "+ typesStBuf +" ) ");
		}

		if(referralStatuses != null && referralStatuses.size() > 0){
			StringBuffer statusesStBuf = new StringBuffer();

			Iterator<ReferralStatusCodeDTO> statusesIter = referralStatuses.iterator();
			int i=0;
			while(statusesIter.hasNext()){
				ReferralStatusCodeDTO statusCodeDTO=statusesIter.next();
				long statusKey=statusCodeDTO.getKey();
				if(i==0){
					statusesStBuf.append(statusKey);
				}else{
					statusesStBuf.append("," + statusKey);
				}
				i++;
			}
			whereConditions.add("REFERRAL_STATUS_CODE_KEY IN ( "+ statusesStBuf +" ) ");
		}

		if(fromDate != null){
			// The Java format pattern and the to_date mask must stay identical, or the database
			// will misread the day and month.
			whereConditions.add("CREATED_DATE_DATE >=  to_date('"+ Util.formatDate(fromDate, "MM/dd/yyyy") +
				"', '" + "MM/dd/yyyy" +"') ");
		}

		// A toDate at 14:30 on some day is moved to 00:00 of the next day, so "< next midnight"
		// keeps every row created on the toDate.
		if(toDate != null){
			// Compare against midnight of the following day so the whole 'to' day is included
			Calendar cal = Calendar.getInstance();
			cal.setTime(toDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			Date toDatePlusOneDay = cal.getTime();
			log.debug("Calendar object that represents 'toDate': {}", cal);

			whereConditions.add("CREATED_DATE_DATE <  to_date('"+ Util.formatDate(toDatePlusOneDay, "MM/dd/yyyy") +
				"', '" + "MM/dd/yyyy" +"') ");
		}
		
		StringBuffer sqlReferralQuery = new StringBuffer();
		
		// Conditions are joined with AND in the order they were added. With none added, no WHERE
		// is emitted and every row qualifies.
		if (whereConditions.size() > 0) {

			sqlReferralQuery.append(sqlWhere);

			Iterator<String> whereCondIter = whereConditions.iterator();
			int i=0;
			while (whereCondIter.hasNext()) {
				String curWhereCondition = whereCondIter.next();
				if(i == 0){
					sqlReferralQuery.append(curWhereCondition);	
				}
				else {
					sqlReferralQuery.append(sqlAnd + curWhereCondition);
				}
				i++;
			}
		}

		// Only plain column lists are accepted, since sortBy is placed into the SQL text
		if(sortBy!=null && sortBy.matches("[\\w.,\\s]+"))
			sqlReferralQuery.append(" ORDER BY "+sortBy+ " DESC");
		
		return sqlReferralQuery.toString();
	}

	/**
	 * Uses a plain Statement because the query has no placeholders. All filter values are already
	 * inlined by createSqlCriteria.
	 */
	public static ReferralRosterByFromInstitution getReferralRosterListByFromInstitution(ReferralSearchCriteriaDTO criteria) throws DAORetrievalException {
		String sql="SELECT " +
				" CREATED_BY_FULL_NAME, " +
				" PATIENT_NAME, " +
				" SSN_FORMATTED, " +
				" SERVICE_AREA_DESCRIPTION, " +
				" REFERRAL_STATUS_DESCRIPTION, " +
				" REFERRAL_TYPE_DESCRIPTION, " +
				" SCHEDULED_SERVICE_DATE, " +
				" REFERRED_TO_INSTITUTION_DESC, " +
				" CREATED_DATE_DATE, " +
				" ADMIT_DATE, " +
				" DISCHARGE_DATE, " +
				" CANCEL_WITHDRAWN_DATE, " +
				" REFERRED_FROM_INSTITUTION_DESC " +
			" FROM REFERRAL_CURRENT_STATUS_VIEW";
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		ReferralRosterByFromInstitution obj = null;
		
		try {
            StringBuffer sqlBuffer = new StringBuffer(sql);			
			sqlBuffer.append(createSqlCriteria(criteria));
			
			if (log.isDebugEnabled()) 
				log.debug("Referral roster by from institution Query: {}", sqlBuffer);
			
			// Dates and the accessible flag are set before the query runs. They come from the
			// criteria and are present even when no rows match.
			obj = new ReferralRosterByFromInstitution();
			obj.setStart(criteria.getFromDate());
			obj.setEnd(criteria.getToDate());
			
			obj.setAccessible(criteria.isAccessible());
			
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlBuffer.toString());
			while (rs.next()) {
				ReferralRoster o = new ReferralRoster();
				o.setCreatedBy(rs.getString("CREATED_BY_FULL_NAME"));
				o.setPatientName(rs.getString("PATIENT_NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setServiceArea(rs.getString("SERVICE_AREA_DESCRIPTION"));
				o.setStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				o.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				o.setOfferedServiceDate(rs.getDate("SCHEDULED_SERVICE_DATE"));
				o.setReferredToInstitution(rs.getString("REFERRED_TO_INSTITUTION_DESC"));
				o.setCreatedDate(rs.getDate("CREATED_DATE_DATE"));
				o.setAdmitDate(rs.getDate("ADMIT_DATE"));
				o.setDischargeDate(rs.getDate("DISCHARGE_DATE"));
				o.setCancelWithdrawnDate(rs.getString("CANCEL_WITHDRAWN_DATE"));
				o.setReferredFromInstitution(rs.getString("REFERRED_FROM_INSTITUTION_DESC"));
				o.setAccessible(criteria.isAccessible());
				// Rows whose created-by name is null or blank are left out of the roster.
				if (o.getCreatedBy() != null && !o.getCreatedBy().trim().equals("")) {
					obj.getReferralRosters().add(o);
				}
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		// Failures always throw, so a returned roster is never null, though its list may be empty.
		return obj;
	}
}
