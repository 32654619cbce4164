package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.BenefitsAndServicesChecklist;
import gov.va.med.br.reporting.model.EyeExam;
import gov.va.med.br.reporting.model.EyeExamHistory;
import gov.va.med.br.reporting.model.EyeExamPatient;
import gov.va.med.br.reporting.model.Institution;
import gov.va.med.br.reporting.model.MenuItem;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.Question;
import gov.va.med.br.reporting.model.Referral;
import gov.va.med.br.reporting.model.ReferralDetail;
import gov.va.med.br.reporting.model.ReferralHistory;
import gov.va.med.br.reporting.model.ReferralPatient;
import gov.va.med.br.reporting.model.ReferralRoster;
import gov.va.med.br.reporting.model.ReferralRosterByFromInstitution;
import gov.va.med.br.reporting.model.ReferralSchedule;
import gov.va.med.br.reporting.model.ReferralScheduleMain;
import gov.va.med.br.reporting.model.ReferralStatus;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.model.Role;
import gov.va.med.br.reporting.model.StaffMember;
import gov.va.med.br.reporting.model.VISTReview;
import gov.va.med.br.reporting.model.VISTReviewHistory;
import gov.va.med.br.reporting.model.VISTReviewPatient;
import gov.va.med.br.reporting.model.VISTRosterAcuityField;
import gov.va.med.br.reporting.model.VISTRosterAgeGroup;
import gov.va.med.br.reporting.model.VISTRosterAnnualReview;
import gov.va.med.br.reporting.model.VISTRosterAnnualReviewComponent;
import gov.va.med.br.reporting.model.VISTRosterEducationService;
import gov.va.med.br.reporting.model.VISTRosterFieldVisit;
import gov.va.med.br.reporting.model.VISTRosterInstitutionName;
import gov.va.med.br.reporting.model.VISTRosterMajorActivity;
import gov.va.med.br.reporting.model.VISTRosterNonBRCRefSing;
import gov.va.med.br.reporting.model.VISTRosterPatientHistory;
import gov.va.med.br.reporting.model.VISTRosterPatientStatus;
import gov.va.med.br.reporting.model.VISTRosterPrimaryVisionLoss;
import gov.va.med.br.reporting.model.VISTRosterReferralSource;
import gov.va.med.br.reporting.model.VISTRosterRejectReason;
import gov.va.med.br.reporting.model.VISTRosterRow;
import gov.va.med.br.reporting.model.VISTRosterRows;
import gov.va.med.br.reporting.model.VISTRosterSingBRCRef;
import gov.va.med.br.reporting.model.VISTRosterVaFeeForServiceIns;
import gov.va.med.br.reporting.model.VISTRosterVisualImpair;
import gov.va.med.br.reporting.model.VISTRosterWorkHistory;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static, stateless report queries. Each method opens its own connection, reads all rows into a
 * new list in the query's ORDER BY order, and closes everything before returning. An empty result
 * gives an empty list, not null. Every failure reaches the caller as a DAORetrievalException.
 * <p>
 * The VIST roster summary queries return a map keyed by institution key or VISN id, and key 0
 * holds the ungrouped totals.
 */
public class ReportDAO extends BaseDAO
{
	/**
	 * Shared by every method. Query failures are logged at error level with the exception before
	 * being rethrown; failures while closing resources are logged at warn level without the
	 * exception.
	 */
	private static final Logger log = LogManager.getLogger(ReportDAO.class);
	
	/**
	 * Reads every row of the service-area report view with no filter and maps it to an Institution
	 * carrying code, active flag, service area key, name, description, state code, station number,
	 * city and VISN name. Sorting by description and then name keeps the institutions of one
	 * service area next to each other. The SQL has no placeholders, so nothing is bound before
	 * executeQuery.
	 */
	public static List<Institution> getInstitutionListByServiceArea() throws DAORetrievalException{
		String sqlBuffer = 
			"SELECT ACTIVE_YN, INSTITUTION_CODE, NAME, DESCRIPTION, STATE_CODE, SERVICE_AREA_KEY, " +
			"STATIONNUMBER, STREETCITY, VISN_NAME " +
			"FROM BR_SERVIVE_AREA_REPORT_VIEW " +
			"ORDER BY DESCRIPTION, NAME";
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<Institution> lst = new ArrayList<Institution>();
		Connection conn = null; 
		try{
			// getConnection is the only call here that throws DAOConnectionException; it is caught
			// first so a connection failure gets its own log line, although all three catch blocks
			// rethrow with the same message.
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				Institution o = new Institution();
				// getLong turns a SQL NULL into 0, so a row with no institution code and a row
				// with code 0 give the same Institution code; the same holds for SERVICE_AREA_KEY
				// below.
				o.setCode(rs.getLong("INSTITUTION_CODE"));
				o.setActive(rs.getString("ACTIVE_YN"));
				o.setServiceAreaKey(rs.getLong("SERVICE_AREA_KEY"));
				o.setName(rs.getString("NAME"));
				o.setDescription(rs.getString("DESCRIPTION"));
				o.setStateCode(rs.getString("STATE_CODE"));
				o.setStationNumber(rs.getString("STATIONNUMBER"));
				o.setCity(rs.getString("STREETCITY"));
				o.setVisnName(rs.getString("VISN_NAME"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst;

	}
	
	/**
	 * Same mapping as the service-area list without the service area key and description, read
	 * from the institution report view and sorted by name only, so institutions that share a name
	 * come out in no defined order between themselves.
	 */
	public static List<Institution> getInstitutionListByName() throws DAORetrievalException{
		String sqlBuffer = 
			"SELECT ACTIVE_YN, INSTITUTION_CODE, NAME, STATE_CODE, STATIONNUMBER, " +
			"STREETCITY, VISN_NAME " +
			"FROM BR_INSTITUTION_REPORT_VIEW " +
			"ORDER BY NAME";
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<Institution> lst = new ArrayList<Institution>();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				Institution o = new Institution();
				o.setCode(rs.getLong("INSTITUTION_CODE"));
				o.setActive(rs.getString("ACTIVE_YN"));
				o.setName(rs.getString("NAME"));
				o.setStateCode(rs.getString("STATE_CODE"));
				o.setStationNumber(rs.getString("STATIONNUMBER"));
				o.setCity(rs.getString("STREETCITY"));
				o.setVisnName(rs.getString("VISN_NAME"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve institution", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst;

	}
	
	/**
	 * Returns every menu item, whatever its status code, sorted by description. The code is read
	 * as a string, unlike the numeric codes of institutions and roles.
	 */
	public static List<MenuItem> getMenuListItem() throws DAORetrievalException {
		String sqlBuffer = 
			"SELECT MENU_CODE, MENU_DESC, STATUS_CODE " +
			"FROM MENU_ITEMS " +
			"ORDER BY MENU_DESC";
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<MenuItem> lst = new ArrayList<MenuItem>();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				MenuItem o = new MenuItem();
				o.setCode(rs.getString("MENU_CODE"));
				o.setDescription(rs.getString("MENU_DESC"));
				o.setStatusCode(rs.getString("STATUS_CODE"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst;

	}
		
	/**
	 * Builds one MenuItem per row of the role and menu assignment view: only the menu description
	 * is set, and a fresh Role carries the role description. A menu assigned to several roles
	 * therefore appears once per role, each row with its own Role object. Ordering by role
	 * description first keeps each role's menus together for the report.
	 */
	public static List<MenuItem> getRoleMenuItemAssignment() throws DAORetrievalException {
		String sqlBuffer = 
			"SELECT MENU_DESC, ROLE_DESC " +
			"FROM ROLE_MENU_ASSIGNMENT_VIEW " +
			"ORDER BY ROLE_DESC, MENU_DESC";
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<MenuItem> lst = new ArrayList<MenuItem>();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				MenuItem o = new MenuItem();
				o.setDescription(rs.getString("MENU_DESC"));
				Role r = new Role(); 
				r.setDescription(rs.getString("ROLE_DESC"));
				o.setRole(r);
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve menu items", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst;

	}
	
	/**
	 * Returns every role with code, status and description, sorted by description. A role code
	 * stored as NULL comes back as 0 through getLong.
	 */
	public static List<Role> getRolesByDescription() throws DAORetrievalException{
		String sqlBuffer = 	"SELECT ROLE_CODE, ROLE_DESC, STATUS FROM STAFF_ROLE_DESC_VIEW ORDER BY ROLE_DESC";

		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<Role> lst = new  ArrayList<Role> ();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery() ;
			while(rs.next()){
				Role o = new Role();
				o.setCode(rs.getLong("ROLE_CODE"));
				o.setStatus(rs.getString("STATUS"));
				o.setDescription(rs.getString("ROLE_DESC"));
				lst.add(o) ;
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve roles", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve roles", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve roles", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}

			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst ;
	}

	/**
	 * Lists every row of the staff-by-name view sorted by last name and then first name.
	 * Activation and deactivation dates are read with getString, so their text is whatever string
	 * form the JDBC driver gives those columns, not a format chosen in Java.
	 */
	public static List<StaffMember> getStaffMemberByLastName() throws DAORetrievalException{
		String sqlBuffer = 	"SELECT LAST_NAME, FIRST_NAME, TITLE, "
			+ "STATUS, ACTIVATION_DATE, DEACTIVATION_DATE, CITY, STATE FROM STAFF_BY_NAME_VIEW ORDER BY LAST_NAME, FIRST_NAME";

		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<StaffMember> lst = new  ArrayList<StaffMember> ();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				StaffMember o = new StaffMember();
				o.setLastName(rs.getString("LAST_NAME"));
				o.setFirstName(rs.getString("FIRST_NAME"));
				o.setTitle(rs.getString("TITLE"));
				o.setStatus(rs.getString("STATUS"));
				o.setActivationDate(rs.getString("ACTIVATION_DATE"));
				o.setDeactivationDate(rs.getString("DEACTIVATION_DATE"));
				o.setCity(rs.getString("CITY"));
				o.setState(rs.getString("STATE"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst ;
	}
	
	/**
	 * Same staff fields as the last-name list, plus the staff key and a Role holding only the role
	 * description. Rows map one for one, so a staff key linked to several roles appears once per
	 * role; sorting by role description first keeps each role's staff together.
	 */
	public static List<StaffMember> getStaffMemberByRole() throws DAORetrievalException{
		String sqlBuffer = 	"SELECT STAFF_KEY, ROLE_DESC, LAST_NAME, FIRST_NAME, TITLE, "
			+ "STATUS, ACTIVATION_DATE, DEACTIVATION_DATE, CITY, " +
				"STATE FROM STAFF_BY_ROLE_VIEW ORDER BY ROLE_DESC, LAST_NAME, FIRST_NAME";

		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<StaffMember> lst = new  ArrayList<StaffMember> ();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				StaffMember o = new StaffMember();
				o.setKey(rs.getLong("STAFF_KEY"));
				Role r = new Role();
				r.setDescription(rs.getString("ROLE_DESC"));
				o.setRole(r);
				o.setLastName(rs.getString("LAST_NAME"));
				o.setFirstName(rs.getString("FIRST_NAME"));
				o.setTitle(rs.getString("TITLE"));
				o.setStatus(rs.getString("STATUS"));
				o.setActivationDate(rs.getString("ACTIVATION_DATE"));
				o.setDeactivationDate(rs.getString("DEACTIVATION_DATE"));
				o.setCity(rs.getString("CITY"));
				o.setState(rs.getString("STATE"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}catch(SQLException e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}catch(Exception e){
			log.error("Error getting staff members", e);
			throw new DAORetrievalException( "Unable to retrieve staff members", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst ;
	}
	
	 
	
/**
 * Returns the names of the institutions whose IDs are in the criteria's institution selection,
 * sorted by name, each wrapped in an Institution with only the name set. The IDs go into the query
 * as bound placeholders, not as text.
 */
public static List<Institution> getInstitutionNames(ReportCriteria criteria) throws DAORetrievalException{
		   
		// retrieve all institution matching the criteria
		StringBuffer sqlBuffer = new StringBuffer("Select NAME from INSTITUTION_VIEW where ID in ( ");
		
		//add all institutions
		long[] institutionKeys = criteria.getInstitutionsSelections();
		// Writes one placeholder per key and a comma after every placeholder but the last, so
		// there is no trailing comma: three keys produce "ID in (  ?, ?, ? ) order by NAME".
		if(institutionKeys != null && institutionKeys.length > 0){
			int lastIndex = institutionKeys.length - 1;
			for(int i = 0; i < institutionKeys.length; i++){
				sqlBuffer.append(" ?");
				if(i < lastIndex){
					sqlBuffer.append(",");
				}
			}			
		}
		sqlBuffer.append(" ) order by NAME");
		
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		List<Institution> lst = new  ArrayList<Institution> ();
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer.toString());
			
			// Binds the keys in array order starting at parameter 1. The same null and length
			// check guards both this loop and the one that wrote the placeholders, so the two
			// counts always agree.
			if(institutionKeys != null && institutionKeys.length > 0){
				int statementIndex = 1;
				for(int i = 0; i < institutionKeys.length; i++){
					stmt.setLong(statementIndex, institutionKeys[i]);
					statementIndex++;
				}			
			}
			rs = stmt.executeQuery();
			// Declared outside the loop, but a new Institution is created for each row, so no two
			// list entries share an object.
			Institution o = null; 
			while(rs.next()){
				o = new Institution();
				o.setName(rs.getString("NAME"));
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve institutions names", e) ;
		}catch(SQLException e){
			log.error("Error getting low vision patients", e);
			throw new DAORetrievalException( "Unable to retrieve institutions names", e) ;
		}catch(Exception e){
			log.error("Error getting low vision patients", e);
			throw new DAORetrievalException( "Unable to retrieve institutions names", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst ;
	   
   }
/**
 * Lists the VIST roster patients of the selected institutions with name, formatted SSN,
 * eligibility, priority level, institution name, latest review date and date of death, sorted by
 * institution name and then patient name. Only patient type VIS is read, and deceased patients are
 * dropped unless the criteria include them. Institution keys are bound as placeholders.
 */
public static List<Patient> getVistRosterPatients(ReportCriteria criteria) throws DAORetrievalException{
		
	StringBuffer sqlBuffer = new StringBuffer(
		"SELECT INSTITUTION_KEY, INSTITUTION_NAME, NAME, SSN_FORMATTED, VIST_ELIGIBILITY, " +
		"PRIORITY_LEVEL, MAX_REVIEW_DATE, DATE_OF_DEATH ");
	sqlBuffer.append("FROM VIST_ROSTER_LIST_VIEW ");
	sqlBuffer.append("WHERE INSTITUTION_KEY in (" );
	
	//add all institutions
	long[] institutionKeys = criteria.getInstitutionsSelections();
	// Builds the IN list the same way as getInstitutionNames: n keys give n placeholders separated
	// by commas.
	if(institutionKeys != null && institutionKeys.length > 0){
		int lastIndex = institutionKeys.length - 1;
		for(int i = 0; i < institutionKeys.length; i++){
			sqlBuffer.append(" ?");
			if(i < lastIndex){
				sqlBuffer.append(",");
			}
		}			
	}
	sqlBuffer.append(") AND ");
	// The patient type is a literal in the SQL text, not a bound value, so it adds no placeholder
	// and the binding below only covers institution keys.
	sqlBuffer.append("PATIENT_TYPE_KEY= 'VIS' ");
	
	// When deceased patients are excluded this keeps only rows with no date of death; otherwise
	// the WHERE clause holds just the institution and type conditions.
	if(!criteria.getIncludeDeceasedPatients()){
		sqlBuffer.append("AND DATE_OF_DEATH IS NULL ");
	}
	
	sqlBuffer.append("ORDER BY INSTITUTION_NAME, NAME");

		// retrieve all patient matching the criteria
		List<Patient> lst = new  ArrayList<Patient> ();
		PreparedStatement stmt = null ;
		ResultSet rs = null ;
		Connection conn = null; 
		try{
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer.toString());
			
			// Parameters start at 1 and follow the order the placeholders were written above; this
			// query has no other placeholders.
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0){
				for(int i = 0; i < institutionKeys.length; i++){
					stmt.setLong(statementIndex, institutionKeys[i]);
					statementIndex++;
				}			
			}
			rs = stmt.executeQuery() ;
			
			// Created per call, so no formatter instance is shared between calls. The first parses
			// the review date text, written as a three-letter month, two-digit day, comma and
			// four-digit year, with month names matched in the JVM default locale; the second
			// writes the date of death as MM/dd/yyyy.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
			
			while(rs.next()){
				Patient o = new Patient();
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setVistEligibility(rs.getString("VIST_ELIGIBILITY"));
				o.setPriorityLevel(rs.getString("PRIORITY_LEVEL"));
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				
				// MAX_REVIEW_DATE arrives as text. A null leaves the patient's review date unset,
				// and text the pattern cannot parse is only logged, so that row still appears
				// without a review date instead of failing the whole report.
				if(rs.getString("MAX_REVIEW_DATE") != null){
					try {
						o.setVistReviewDate(dateFormat.parse(rs.getString("MAX_REVIEW_DATE")));
					} catch (ParseException e) {
						log.warn("Couldn't parse date");
					}
				}
				
				// The date of death is stored on Patient as formatted text, not as a Date; a null
				// date leaves the field unset.
				if(rs.getDate("DATE_OF_DEATH") != null){
					o.setDateOfDeath(dateFormat2.format(rs.getDate("DATE_OF_DEATH")));
				}
				
				lst.add(o);
			}
		}catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException( "Unable to retrieve additions to vist roster patients", e) ;
		}catch(SQLException e){
			log.error("Error getting additions to vist roster vision patients", e);
			throw new DAORetrievalException( "Unable to retrieve additions to vist roster patients", e) ;
		}catch(Exception e){
			log.error("Error getting additions to vist roster vision patients", e);
			throw new DAORetrievalException( "Unable to retrieve additions to vist roster patients", e) ;
		}finally{
			try{
				if (rs != null)
					rs.close();
			}catch(SQLException se){
				log.warn("Unable to close result set.") ;
			}

			try{
				if (stmt != null)
					stmt.close();
			}catch(SQLException se){
				log.warn("Unable to close statement.") ;
			}
			try{
				if (conn != null)
					conn.close();
			}catch(SQLException se){
				log.warn("Unable to close connection.") ;
			}
		}
		return lst ;
	}

	/**
	 * Returns the roster patients of the selected institutions, of the patient type when one is
	 * given, with their birth date and mailing address (county, city, zip code, state), ordered by
	 * institution and name: the lines of the VIST roster sorts. Deceased patients are left out
	 * unless the criteria include them.
	 *
	 * @param patientType a patient type key, or null or empty for every type
	 * @return list of Patient objects
	 * @throws DAORetrievalException
	 */
	public static List<Patient> getRosterPatientsWithAddress(ReportCriteria criteria, String patientType) throws DAORetrievalException {
		// The LEFT JOIN keeps roster patients that have no mailing address row, with county, city,
		// zip and state then null. A patient with several rows in the address view appears once
		// per address row, since nothing here merges them.
		StringBuilder sql = new StringBuilder("SELECT RLV.INSTITUTION_NAME, RLV.NAME, RLV.SSN_FORMATTED, RLV.VIST_ELIGIBILITY,"
				+ " RLV.PRIORITY_LEVEL, RLV.MAX_REVIEW_DATE, RLV.BIRTH_DATE, RLV.DATE_OF_DEATH, MAV.COUNTY, MAV.CITY, MAV.ZIP, MAV.STATE"
				+ " FROM VIST_ROSTER_LIST_VIEW RLV LEFT JOIN PATIENT_MAILING_ADDRESS_VIEW MAV ON MAV.PATIENT_KEY = RLV.PATIENT_KEY"
				+ " WHERE RLV.INSTITUTION_KEY IN (");
		// Collects the bind values in the order their placeholders are written, institution keys
		// first and then the optional patient type, so the loop below can bind them purely by
		// position.
		List<Object> params = new ArrayList<Object>();
		for (long institutionKey : criteria.getInstitutionsSelections()) {
			// The first key writes "?" and every later one ", ?", because params is still empty
			// only for the first key: two keys give "IN (?, ?)". The for-each needs a non-null
			// selection array.
			sql.append(params.isEmpty() ? "?" : ", ?");
			params.add(institutionKey);
		}
		sql.append(")");
		// A null or empty type adds no condition, so every patient type is returned; any other
		// value adds one more placeholder, always the last one.
		if (patientType != null && !patientType.isEmpty()) {
			sql.append(" AND RLV.PATIENT_TYPE_KEY = ?");
			params.add(patientType);
		}
		if (!criteria.getIncludeDeceasedPatients()) {
			sql.append(" AND RLV.DATE_OF_DEATH IS NULL");
		}
		sql.append(" ORDER BY RLV.INSTITUTION_NAME, RLV.NAME");

		List<Patient> lst = new ArrayList<Patient>();
		// try-with-resources closes the statement and then the connection when the block ends,
		// whether normally or by exception, in place of the explicit finally blocks of the other
		// methods.
		try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				// setObject lets the driver choose the SQL type from each value: Long for the
				// institution keys, String for the patient type.
				stmt.setObject(i + 1, params.get(i));
			}
			// The nested try closes the result set before the statement and connection are closed
			// by the outer one.
			try (ResultSet rs = stmt.executeQuery()) {
				// Created per call, as in getVistRosterPatients: one parses the review date text,
				// the other writes the date of death as MM/dd/yyyy.
				SimpleDateFormat reviewDateFormat = new SimpleDateFormat("MMM dd, yyyy");
				SimpleDateFormat deathDateFormat = new SimpleDateFormat("MM/dd/yyyy");
				while (rs.next()) {
					Patient o = new Patient();
					o.setInstitution(rs.getString("INSTITUTION_NAME"));
					o.setName(rs.getString("NAME"));
					o.setSsn(rs.getString("SSN_FORMATTED"));
					o.setVistEligibility(rs.getString("VIST_ELIGIBILITY"));
					o.setPriorityLevel(rs.getString("PRIORITY_LEVEL"));
					if (rs.getString("MAX_REVIEW_DATE") != null) {
						// Unlike getVistRosterPatients, an unparsable review date is not caught
						// here: the ParseException reaches the multi-catch and the whole call ends
						// in DAORetrievalException.
						o.setVistReviewDate(reviewDateFormat.parse(rs.getString("MAX_REVIEW_DATE")));
					}
					// The birth date keeps the java.sql.Date returned by the driver, while the
					// date of death is turned into MM/dd/yyyy text.
					o.setDateOfBirth(rs.getDate("BIRTH_DATE"));
					if (rs.getDate("DATE_OF_DEATH") != null) {
						o.setDateOfDeath(deathDateFormat.format(rs.getDate("DATE_OF_DEATH")));
					}
					o.setCounty(rs.getString("COUNTY"));
					o.setCity(rs.getString("CITY"));
					o.setZipcode(rs.getString("ZIP"));
					o.setState(rs.getString("STATE"));
					lst.add(o);
				}
			}
		} catch (DAOConnectionException | SQLException | ParseException e) {
			log.error("Error getting the roster patients with their addresses", e);
			throw new DAORetrievalException("Unable to retrieve the roster patients", e);
		}
		return lst;
	}

	/**
	 * Returns the VIST patients enrolled within the criteria's date range at the
	 * selected institutions, ordered by institution, enrollment date and name.
	 * Deceased and inactive patients are filtered according to the criteria.
	 *
	 * @param criteria
	 * @return list of Patient objects
	 * @throws DAORetrievalException
	 */
	public static List<Patient> getAdditionsToVistRosterPatients(ReportCriteria criteria) throws DAORetrievalException {
		StringBuffer sqlBuffer = new StringBuffer("SELECT DATE_OF_DEATH_FORMATTED, PATIENT_TYPE_KEY, VIST_ELIGIBILITY, FIRST_NAME, ENROLLMENT_DATE, ");
		sqlBuffer.append("INSTITUTION_KEY, REFERRAL_SOURCE, DATE_OF_DEATH, INSTITUTION_NAME, NAME, ACTIVE_FLAG, SSN_FORMATTED, LAST_NAME ");
		sqlBuffer.append("FROM VIST_ROSTER_ADD_INACT_VIEW ");
		sqlBuffer.append("WHERE INSTITUTION_KEY in (");
		// Keys are written as placeholders, and the date range adds two more after them, so the
		// date positions depend on how many keys there are.
		long[] institutionKeys = criteria.getInstitutionsSelections();
		if(institutionKeys != null && institutionKeys.length > 0) {
			int lastIndex = institutionKeys.length - 1;
			for(int i = 0;i < institutionKeys.length;i++) {
				sqlBuffer.append(" ?");
				if(i < lastIndex) {
					sqlBuffer.append(",");
				}
			}
		}
		sqlBuffer.append(") AND ");
		// Both bounds are inclusive and compare ENROLLMENT_DATE against the two dates bound after
		// the keys.
		sqlBuffer.append("ENROLLMENT_DATE >= ? AND ");
		sqlBuffer.append("ENROLLMENT_DATE <= ? AND ");
		// The VIS patient type is literal SQL text and takes no parameter.
		sqlBuffer.append("PATIENT_TYPE_KEY= 'VIS' ");
		if(!criteria.getIncludeDeceasedPatients()) {
			sqlBuffer.append("AND DATE_OF_DEATH IS NULL ");
		}
		// The inactive and deceased switches combine into three cases. Inactive excluded and
		// deceased excluded: only rows with no date of death and ACTIVE_FLAG Yes. Inactive
		// excluded and deceased included: rows with ACTIVE_FLAG Yes plus rows with ACTIVE_FLAG No
		// that carry a date of death. Inactive included: no flag condition, and only the death
		// filter above applies.
		if(!criteria.getIncludeInactivePatients()) {
			sqlBuffer.append("AND (ACTIVE_FLAG = 'Yes' ");
		}
		// The OR is appended inside the parenthesis opened just above, so it is an alternative to
		// ACTIVE_FLAG = 'Yes' only and leaves the institution, date and type conditions in force.
		if(!criteria.getIncludeInactivePatients() && criteria.getIncludeDeceasedPatients()) {
			sqlBuffer.append(" OR (DATE_OF_DEATH IS NOT NULL AND ACTIVE_FLAG = 'No')");
		}
		// Closes the parenthesis opened for the active flag; the same test guards the open and the
		// close, so they always pair. ORDER BY follows the ")" directly, which SQL accepts without
		// a space.
		if(!criteria.getIncludeInactivePatients()) {
			sqlBuffer.append(")");
		}
		sqlBuffer.append("ORDER BY INSTITUTION_NAME, ENROLLMENT_DATE, LAST_NAME, FIRST_NAME");
		List<Patient> lst = new ArrayList<Patient>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sqlBuffer.toString());
			// After n keys the next free parameter index is n+1: with two keys the start date
			// binds to 3 and the end date to 4.
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0) {
				for(int i = 0;i < institutionKeys.length;i++) {
					stmt.setLong(statementIndex,institutionKeys[i]);
					statementIndex++;
				}
			}
			// java.sql.Date is built from the milliseconds of the criteria's java.util.Date. A
			// null start or end throws NullPointerException here, which the generic catch wraps.
			stmt.setDate(statementIndex,new java.sql.Date(criteria.getStart().getTime()));
			stmt.setDate(statementIndex + 1,new java.sql.Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			while(rs.next()) {
				Patient o = new Patient();
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				// The enrollment date keeps the driver's java.sql.Date; referral source and active
				// flag are copied as the view's text.
				o.setEnrollmentDate(rs.getDate("ENROLLMENT_DATE"));
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setVistEligibility(rs.getString("VIST_ELIGIBILITY"));
				o.setReferralCode(rs.getString("REFERRAL_SOURCE"));
				o.setActive(rs.getString("ACTIVE_FLAG"));
				if(rs.getDate("DATE_OF_DEATH") != null) {
					o.setDateOfDeath(format.format(rs.getDate("DATE_OF_DEATH")));
				}
				lst.add(o);
			}
		} catch(DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve additions to vist roster patients",e);
		} catch(SQLException e) {
			log.error("Error getting additions to vist roster vision patients",e);
			throw new DAORetrievalException("Unable to retrieve additions to vist roster patients",e);
		} catch (Exception e) {
			log.error("Error getting additions to vist roster vision patients",e);
			throw new DAORetrievalException("Unable to retrieve additions to vist roster patients",e);
		} finally {
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close result set.");
            }
            try { 
                if(stmt != null) {
                    stmt.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close statement.");
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close connection.");
            }
		}
		return lst;
	}

	/**
	 * Returns the inactive patients at the selected institutions whose
	 * activation date lies within the criteria's date range, ordered by
	 * institution, activation date and name. Deceased patients are left out
	 * unless the criteria include them.
	 *
	 * @param criteria
	 * @return List of Patient objects
	 * @throws DAORetrievalException
	 */	
	public static List<Patient> getInactiveVistPatients(ReportCriteria criteria) throws DAORetrievalException {
		StringBuffer sqlBuffer = new StringBuffer("SELECT DATE_OF_DEATH, INSTITUTION_NAME, INSTITUTION_KEY, DATE_OF_DEATH_FORMATTED, ");
		sqlBuffer.append("SSN_FORMATTED, ACTIVATION_DATE_FORMATTED, REASON, ACTIVATION_DATE, NAME ");
		sqlBuffer.append("FROM INACTIVE_PATIENT_VIEW ");
		sqlBuffer.append("WHERE INSTITUTION_KEY in (");
		// Same placeholder IN list as the additions query; the two activation date placeholders
		// come after it.
		long[] institutionKeys = criteria.getInstitutionsSelections();
		if(institutionKeys != null && institutionKeys.length > 0) {
			int lastIndex = institutionKeys.length - 1;
			for(int i = 0;i < institutionKeys.length;i++) {
				sqlBuffer.append(" ?");
				if(i < lastIndex) {
					sqlBuffer.append(",");
				}
			}
		}
		sqlBuffer.append(") AND ");
		// The date range applies to the raw ACTIVATION_DATE column, inclusive at both ends.
		sqlBuffer.append("ACTIVATION_DATE >= ? AND ");
		sqlBuffer.append("ACTIVATION_DATE <= ? ");
		if(!criteria.getIncludeDeceasedPatients()) {
			sqlBuffer.append("AND DATE_OF_DEATH IS NULL ");
		}	
		sqlBuffer.append("ORDER BY INSTITUTION_NAME, ACTIVATION_DATE, NAME");
		List<Patient> lst = new ArrayList<Patient>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sqlBuffer.toString());
			// Keys bind from 1, so with three keys the start date goes to 4 and the end date to 5.
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0) {
				for(int i = 0;i < institutionKeys.length;i++) {
					stmt.setLong(statementIndex,institutionKeys[i]);
					statementIndex++;
				}
			}
			stmt.setDate(statementIndex,new java.sql.Date(criteria.getStart().getTime()));
			stmt.setDate(statementIndex + 1,new java.sql.Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while(rs.next()) {
				Patient o = new Patient();
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				// The date shown as inactivation date is the view's preformatted ACTIVATION_DATE
				// text, the same column the range filter uses in raw form.
				o.setInactivationDate(rs.getString("ACTIVATION_DATE_FORMATTED"));
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setReason(rs.getString("REASON"));
				// Taken as preformatted text from the view; living patients get null.
				o.setDateOfDeath(rs.getString("DATE_OF_DEATH_FORMATTED"));
				lst.add(o);
			}
		} catch(DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve inactive vist roster patients",e);
		} catch(SQLException e) {
			log.error("Error getting inactive vist roster patients",e);
			throw new DAORetrievalException("Unable to retrieve inactive vist roster patients",e);
		} catch (Exception e) {
			log.error("Error getting inactive vist roster patients",e);
			throw new DAORetrievalException("Unable to retrieve inactive vist roster patients",e);
		} finally {
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close result set.");
            }
            try { 
                if(stmt != null) {
                    stmt.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close statement.");
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close connection.");
            }
		}
		return lst;
	}

	/**
	 * Returns all staff members with their institution, ordered by institution
	 * name and staff member name.
	 *
	 * @return List of StaffMember objects
	 * @throws DAORetrievalException
	 */		
	public static List<StaffMember> getStaffMemberByInstitution() throws DAORetrievalException {
		// One fixed query with no parameters. Rows map one for one, so nothing merges a staff key
		// that appears with several institutions.
		String sql = "SELECT STAFF_KEY, INSTITUTION_CODE, NAME, LAST_NAME, FIRST_NAME, TITLE, STATUS, ACTIVATION_DATE, DEACTIVATION_DATE, CITY, STATE FROM INSTITUTION_LIST_BY_STAFF_VIEW ORDER BY NAME, LAST_NAME, FIRST_NAME";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<StaffMember> lst = new ArrayList<StaffMember>();
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while(rs.next()) {
				StaffMember o = new StaffMember();
				o.setKey(rs.getLong("STAFF_KEY"));
				// The nested Institution carries only code and name.
				Institution i = new Institution();
				i.setCode(rs.getLong("INSTITUTION_CODE"));
				i.setName(rs.getString("NAME"));
				o.setInstitution(i);
				o.setLastName(rs.getString("LAST_NAME"));
				o.setFirstName(rs.getString("FIRST_NAME"));
				o.setTitle(rs.getString("TITLE"));
				o.setStatus(rs.getString("STATUS"));
				o.setActivationDate(rs.getString("ACTIVATION_DATE"));
				o.setDeactivationDate(rs.getString("DEACTIVATION_DATE"));
				o.setCity(rs.getString("CITY"));
				o.setState(rs.getString("STATE"));
				lst.add(o);
			}
		} catch(DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve staff members",e);
		} catch(SQLException e) {
			log.error("Error getting staff members",e);
			throw new DAORetrievalException("Unable to retrieve staff members",e);
		} catch (Exception e) {
			log.error("Error getting staff members",e);
			throw new DAORetrievalException("Unable to retrieve staff members",e);
		} finally {
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close result set.");
            }
            try { 
                if(stmt != null) {
                    stmt.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close statement.");
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close connection.");
            }
		}
		return lst;
	}
	
	/**
	 * Groups the visual acuity summary rows by patient added institution. Each
	 * institution collects the patients that are legally blind by field
	 * restriction or report more than 20 degrees, per eye. When insts is null
	 * all institutions are read, otherwise only the given ones.
	 *
	 * @param insts
	 * @return List of Institution objects
	 * @throws DAORetrievalException
	 */	
	public static List<Institution> getVisualAccuity(List<InstitutionDTO> insts) throws DAORetrievalException {
		// Two forms of the same query: this one reads every institution; sql2 restricts
		// PATIENT_ADDED_INSTITUTION_KEY to a placeholder list that replaces ${TOKEN}. Both sort by
		// institution name and then patient name, which the grouping loop below depends on.
		String sql = "SELECT PATIENT_ADDED_INSTITUTION_KEY, PATIENT_ADDED_INSTITUTION_NAME, NAME, SSN, DATE_OF_DEATH_FORMATTED, EXAM_DATE_FORMATTED, VALE_DESCRIPTION, VARE_DESCRIPTION, VFLE_DESCRIPTION, VFRE_DESCRIPTION FROM VIST_SUMMARY_VISUAL_PREP_VIEW ORDER BY PATIENT_ADDED_INSTITUTION_NAME, NAME";
		String sql2 = "SELECT PATIENT_ADDED_INSTITUTION_KEY, PATIENT_ADDED_INSTITUTION_NAME, NAME, SSN, DATE_OF_DEATH_FORMATTED, EXAM_DATE_FORMATTED, VALE_DESCRIPTION, VARE_DESCRIPTION, VFLE_DESCRIPTION, VFRE_DESCRIPTION FROM VIST_SUMMARY_VISUAL_PREP_VIEW WHERE PATIENT_ADDED_INSTITUTION_KEY IN (${TOKEN}) ORDER BY PATIENT_ADDED_INSTITUTION_NAME, NAME";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Institution> lst = new ArrayList<Institution>();
		Connection conn = null;
		try {
			conn = getConnection();
			// A null list selects every institution; otherwise only the listed ones are read.
			if(insts == null) {
				stmt = conn.prepareStatement(sql);
			} else {
				log.debug("Institution Count: " + insts.size());
				StringBuilder token = new StringBuilder();
				// Writes "?," once per institution and then removes the trailing comma: three
				// institutions give "?,?,?", so the IN list has exactly one placeholder per id.
				for(int i = 0;i < insts.size();i++) {
					token.append("?,");
				}
				token.deleteCharAt(token.length() - 1);
				stmt = conn.prepareStatement(sql2.replace("${TOKEN}", token.toString()));
				for(int i = 0;i < insts.size();i++) {
					// Binds each InstitutionDTO id in list order from parameter 1, matching the
					// placeholders just written.
					stmt.setLong(i + 1, insts.get(i).getId());
				}					
			}
			rs = stmt.executeQuery();
			// Holds the Institution currently being filled; rows are grouped by watching for a
			// change of institution key from one row to the next.
			Institution o = null;
			while(rs.next()) {
				Long instKey = rs.getLong("PATIENT_ADDED_INSTITUTION_KEY");
				// When the key changes the finished Institution goes into the list and a new one
				// is started. This assumes all rows of one institution arrive together. Example:
				// keys 4, 4, 9 give Institution 4 with two patients, then Institution 9 opened on
				// the third row.
				if(o != null && o.getKey() != instKey.longValue()) {
					lst.add(o);
					o = null;
				}
				if(o == null) {
					o = new Institution();
					o.setKey(instKey);
					o.setName(rs.getString("PATIENT_ADDED_INSTITUTION_NAME"));
				}
				// A new EyeExamPatient with a single EyeExam is made per row, so a patient with
				// several exam rows becomes several EyeExamPatient objects.
				EyeExamPatient p = new EyeExamPatient();
				p.setName(rs.getString("NAME"));
				p.setSsn(rs.getString("SSN"));
				p.setDateOfDeath(rs.getString("DATE_OF_DEATH_FORMATTED"));
				EyeExam e = new EyeExam();
				e.setExamDate(rs.getDate("EXAM_DATE_FORMATTED"));
				e.setValeDescription(rs.getString("VALE_DESCRIPTION"));
				e.setVareDescription(rs.getString("VARE_DESCRIPTION"));
				e.setVfleDescription(rs.getString("VFLE_DESCRIPTION"));
				e.setVfreDescription(rs.getString("VFRE_DESCRIPTION"));
				// The exam date is read from the EXAM_DATE_FORMATTED column with getDate.
				p.getEyeExams().add(e);
				// The four checks are independent: one patient object can go into up to four
				// lists, and a patient matching none is read but kept in no list. The strings must
				// equal the view's text exactly, including case and spacing.
				if("LEGALLY BLIND BY FIELD RESTRICTION".equals(e.getValeDescription())) {
					o.getVisualAcuityLegallyBlindLeftEyePatients().add(p);
				}
				if("LEGALLY BLIND BY FIELD RESTRICTION".equals(e.getVareDescription())) {
					o.getVisualAcuityLegallyBlindRightEyePatients().add(p);
				}
				if("> 20 DEGREES".equals(e.getVfleDescription())) {
					o.getVisualAcuity20DegreeLeftEyePatients().add(p);
				}
				if("> 20 DEGREES".equals(e.getVfreDescription())) {
					o.getVisualAcuity20DegreeRightEyePatients().add(p);
				}
			}
			// The last institution is never followed by a key change, so it is added after the
			// loop; with no rows o stays null and the list is empty.
			if(o != null) {
				lst.add(o);
			}
		} catch(DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve visual acuity data",e);
		} catch(SQLException e) {
			log.error("Error getting visual acuity data",e);
			throw new DAORetrievalException("Unable to retrieve visual acuity data",e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data",e);
			throw new DAORetrievalException("Unable to retrieve visual acuity data",e);
		} finally {
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close result set.");
            }
            try { 
                if(stmt != null) {
                    stmt.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close statement.");
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close connection.");
            }
		}
		return lst;
	}

	/**
	 * Returns the newest eye exam of the criteria's patient: exam date, institution written as
	 * "name (station number)", and the four acuity and field descriptions. With no exam on record
	 * it returns an EyeExam with nothing set, never null.
	 */
	public static EyeExam getLatestEyeExam(ReportCriteria criteria) throws DAORetrievalException {
		// Oracle assigns ROWNUM before applying ORDER BY at the same query level, so the sort sits
		// in the inner query and ROWNUM = 1 is applied outside it, keeping the first row of the
		// date-descending list. Putting both on one level would pick a row before sorting.
		String sql =	
			"SELECT * FROM (" + 
				"SELECT ee.EXAM_DATE, ee.EXAM_INSTITUTION_NAME || ' (' || ee.EXAM_INSTITUTION_STATIONNUMBER || ')' INSTITUTION_NAME, ee.VARE_DESCRIPTION, ee.VALE_DESCRIPTION, ee.VFRE_DESCRIPTION, ee.VFLE_DESCRIPTION " +
				"FROM EYE_EXAM_PATIENT_VIEW ee " +
				"WHERE ee.patient_key = ? " +
				"ORDER BY ee.EXAM_DATE DESC " +
			") WHERE ROWNUM = 1 ";
		// Created before the query so the method returns an object whether or not a row is found.
		EyeExam ee = new EyeExam();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			// Only the patient key is bound; the criteria's date range plays no part in choosing
			// the latest exam.
			stmt.setLong(1,criteria.getPatient().getPatientKey());
			rs = stmt.executeQuery();
			if(rs.next()) {
				// The date is copied into a new java.sql.Date from its milliseconds. A NULL
				// EXAM_DATE makes getDate return null and getTime throw, which the generic catch
				// wraps.
				ee.setExamDate(new java.sql.Date(rs.getDate("EXAM_DATE").getTime()));
				ee.setInstitution(rs.getString("INSTITUTION_NAME"));
				ee.setValeDescription(rs.getString("VALE_DESCRIPTION"));				
				ee.setVareDescription(rs.getString("VARE_DESCRIPTION"));
				ee.setVfleDescription(rs.getString("VFLE_DESCRIPTION"));
				ee.setVfreDescription(rs.getString("VFRE_DESCRIPTION"));
			}
		} catch(DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve eye exam data",e);
		} catch(SQLException e) {
			log.error("Error getting visual acuity data",e);
			throw new DAORetrievalException("Unable to retrieve eye exam data",e);
		} catch (Exception e) {
			log.error("Error getting visual acuity data",e);
			throw new DAORetrievalException("Unable to retrieve eye exam data",e);
		} finally {
            try {
                if(rs != null) {
                    rs.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close result set.");
            }
            try { 
                if(stmt != null) {
                    stmt.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close statement.");
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(SQLException e) {
                log.warn("Unable to close connection.");
            }
		}
		return ee;
	}	

	/**
	 * Builds an EyeExamHistory for one patient over the criteria's date range. The range, name,
	 * SSN and primary cause of vision loss come from the criteria; only the exams come from the
	 * database. Every exam dated between start and end, both inclusive, is added to the patient's
	 * exam list.
	 */
	public static EyeExamHistory getEyeExamHistory(ReportCriteria criteria) throws DAORetrievalException {
		// The query has no ORDER BY, so exams appear in whatever order the database returns them.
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
		// The patient's display fields are copied from the criteria before any connection is
		// opened; the database supplies only the exams.
		EyeExamPatient p = new EyeExamPatient();
		p.setName(criteria.getPatient().getPatientInfo().getPersonNameDefaultFormat());
		p.setSsn(criteria.getPatient().getPatientInfo().getSocialSecurityNumberString());
		p.setPrimaryCauseOfVisionLoss(criteria.getPatient().getDiagnoses().getPrimaryEyeDiagnosis().getDescription());
		ex.setPatient(p);
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			// Parameters follow the placeholders: 1 is the patient key, 2 the start and 3 the end
			// date.
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			stmt.setDate(2, new java.sql.Date(criteria.getStart().getTime()));
			stmt.setDate(3, new java.sql.Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				EyeExam ee = new EyeExam();
				// As in getLatestEyeExam, every row needs an EXAM_DATE; a null one makes getTime
				// throw and the whole history fail through the generic catch.
				ee.setExamDate(new java.sql.Date(rs.getDate("EXAM_DATE").getTime()));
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
	 * One patient's VIST reviews in the criteria's range, each with date, institution as "name
	 * (station number)", status, location, type and eligibility on that date. Name and SSN come
	 * from the criteria; there is no ORDER BY.
	 */
	public static VISTReviewHistory getVISTReviewHistory(ReportCriteria criteria) throws DAORetrievalException {
		// The institution label is built in SQL by concatenation, so the Java side receives it
		// ready to show.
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
			// Binds patient key, start and end date in placeholder order; both date bounds are
			// inclusive.
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			stmt.setDate(2, new java.sql.Date(criteria.getStart().getTime()));
			stmt.setDate(3, new java.sql.Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				VISTReview o = new VISTReview();
				// A row with a NULL REVIEW_DATE makes getTime throw, failing the whole history.
				o.setReviewDate(new java.sql.Date(rs.getDate("REVIEW_DATE").getTime()));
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
	 * Lists one patient's referrals created within the date range, highest referral key first,
	 * each with its current status, type, from and to institutions, creator and modified date.
	 */
	public static ReferralHistory getReferralHistory(ReportCriteria criteria) throws DAORetrievalException {
		// DECODE appends " (number)" to an institution description unless that description is
		// 'INSTITUTION NOT ASSIGNED', which is shown bare: description "X" with number 12 becomes
		// "X (12)". The correlated subquery keeps only the status row carrying the referral's
		// highest referral_status_key, so earlier status rows of the same referral are left out.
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
			// The range filters CREATED_DATE_DATE, inclusive at both ends, while the value shown
			// as referral date is CREATED_DATE.
			stmt.setDate(2, new java.sql.Date(criteria.getStart().getTime()));
			stmt.setDate(3, new java.sql.Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				Referral o = new Referral();
				// The numeric referral key is read as text into the referral number.
				o.setReferralNumber(rs.getString("REFERRAL_KEY"));
				o.setReferralDate(new java.sql.Date(rs.getDate("CREATED_DATE").getTime()));
				o.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				o.setFromInstitution(rs.getString("FROM_INSTITUTION_NAME"));
				o.setToInstitution(rs.getString("TO_INSTITUTION_NAME"));
				o.setStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				o.setCreatedBy(rs.getString("CREATED_BY_FULL_NAME"));
				// Every returned row needs a MODIFIED_DATE: a null one makes getTime throw and the
				// whole call end in DAORetrievalException.
				o.setModifiedDate(new java.sql.Date(rs.getDate("MODIFIED_DATE").getTime()));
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
	 * Returns the detail of the criteria's referral number, together with patient facts taken from
	 * the criteria: name, SSN, birth date, gender, status text, type description and roster
	 * institution display text. If the referral key matches no row, the ReferralDetail carries
	 * only the patient.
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
		try {
			// Built inside the try, so an exception while reading the patient facts from the
			// criteria is wrapped like a query failure.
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
			// Only the referral number is bound; the patient key is not part of the query, so the
			// detail is found by referral alone.
			stmt.setLong(1, criteria.getReferralNumber());
			rs = stmt.executeQuery();
			// At most one row is read; the dates keep the driver's java.sql.Date, and the
			// days-since-creation figure is read as text.
			if (rs.next()) {
				obj.setReferralNumber(rs.getString("REFERRAL_KEY"));
				obj.setReferralType(rs.getString("REFERRAL_TYPE_DESCRIPTION"));
				obj.setCurrentReferralStatus(rs.getString("REFERRAL_STATUS_DESCRIPTION"));
				obj.setAgencyType(rs.getString("AGENCY_TYPE_DESCRIPTION"));
				obj.setApplicationStartDate(rs.getDate("APPLICATION_START_DATE"));
				obj.setFeeBasis(rs.getString("FEE_BASIS_TRAINING"));
				obj.setInitiatingArea(rs.getString("SERVICE_AREA_DESCRIPTION"));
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
	 * Lists patients whose date of death falls within the criteria range, both ends inclusive,
	 * sorted by institution and name, with institution name, name, formatted death date and
	 * formatted SSN.
	 */
	public static List<Patient> getDeceasedPatients(ReportCriteria reportCriteria) throws DAORetrievalException {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT INSTITUTION_KEY, INSTITUTION_NAME, DATE_OF_DEATH, DATE_OF_DEATH_FORMATTED, NAME, SSN_FORMATTED ");
		sqlBuffer.append("FROM DECEASED_PATIENT_VIEW ");
		sqlBuffer.append("WHERE DATE_OF_DEATH >= ? and DATE_OF_DEATH <= ? ");
		long[] institutionKeys = reportCriteria.getInstitutionsSelections();
		// Unlike the roster queries, the institution filter is optional here: with a null or empty
		// selection no IN clause is written and every institution is included.
		if (institutionKeys != null && institutionKeys.length > 0) {
			int lastIndex = institutionKeys.length - 1;
			sqlBuffer.append("and INSTITUTION_KEY in (");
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
			// The date placeholders come first in this SQL, so they bind to 1 and 2 and the keys
			// start at 3: three keys bind to 3, 4 and 5.
			stmt.setDate(1, new java.sql.Date(reportCriteria.getStart().getTime()));
			stmt.setDate(2, new java.sql.Date(reportCriteria.getEnd().getTime()));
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
	 * Returns every status row of the criteria's referral, earliest OPEN_DATE first, so the result
	 * is the referral's whole status trail and not only its current status.
	 */
	public static List<ReferralStatus> getReferralStatuses(ReportCriteria criteria) throws DAORetrievalException {
		// DECODE maps Y to Yes and N to No; any other value, NULL included, becomes NULL because
		// no default is given. The alias keeps the column name ACCEPTED_YN for the read below.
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
				// The modified date shown for each status is its OPEN_DATE.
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

	/**
	 * Builds the benefits and services checklist for the criteria's patient: name, SSN and latest
	 * VIST annual review date come from the criteria, and each answer row of the report view
	 * becomes one Question in the checklist's map.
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
			stmt.setLong(1, criteria.getPatient().getPatientKey());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Question obj = new Question();
				// The question key is read as int because it is used below as a position in the
				// Question_Keys constants.
				obj.setQuestionKey(rs.getInt("BENEFIT_QUESTION_KEY"));
				obj.setQuestionText(rs.getString("QUESTION_TEXT"));
				obj.setAnswerKey(rs.getLong("BENEFIT_ANSWER_KEY"));
				obj.setAnswerValidCodeKey(rs.getLong("VALID_CODE_KEY"));
				obj.setAnswerText(rs.getString("DESCRIPTION"));
				// Question keys count from 1 while enum ordinals count from 0, so key 1 maps to
				// the first Question_Keys constant and key 5 to the fifth. A key of 0 or above the
				// number of constants throws ArrayIndexOutOfBoundsException, which the generic
				// catch wraps. Two rows with the same key leave only the later one in the map.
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
	 * Builds the referral schedule report: one ReferralSchedule per current-status referral
	 * matching the search criteria, with its special circumstances joined into one string, plus
	 * the criteria's date range and accessible flag. The GROUP BY text below brings its own sort,
	 * by receiving institution and creation date.
	 */
	public static ReferralScheduleMain getReferralSchedule(ReferralSearchCriteriaDTO criteria) throws DAORetrievalException {
		
		// The LEFT JOIN keeps referrals with no special circumstance. LISTAGG joins the
		// descriptions of one referral with ", " and yields NULL when the referral has none.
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

			// Every selected RS column except the aggregated description must be listed here so
			// each referral collapses to one row; a column added to the SELECT has to be added to
			// this list too.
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
			// An empty criteria string leaves the JOIN followed directly by GROUP BY, so every
			// current-status referral is reported.
			sqlBuffer.append(group);
			
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			Connection conn = null;
			ReferralScheduleMain referralMain = new ReferralScheduleMain();
			
			List<ReferralSchedule> lst = new ArrayList<ReferralSchedule>();
		try {
			conn = getConnection();
			// The criteria are already written into the SQL text, so the prepared statement has no
			// parameters to bind.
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
				// A NULL aggregate becomes an empty string, so the report never receives null for
				// special circumstances.
				referralSchedule.setSpecial(rs.getString("DESCRIPTION") ==null ? "": rs.getString("DESCRIPTION"));
				lst.add(referralSchedule);
			}
			// Filled after the loop; the start and end dates and the accessible flag are copied
			// from the criteria, not taken from the data.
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
	 * Turns a referral search criteria into SQL text: " WHERE " and its conditions joined with "
	 * AND ", then an optional ORDER BY; with no conditions and no sort it returns an empty string.
	 * Keys and dates are written into the text as literals rather than bound, which is why callers
	 * run the result without parameters.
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

		// With the combined flag off, the from list and the to list each add an IN condition and
		// both must hold. With it on, only the combined list is used and a referral matches when
		// either its from or its to institution is listed.
		if(!criteria.getUseCombinedInstitutionsOnly()) {
			if(fromInstitutions != null && fromInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();

				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int i=0;
				while(institutionsIter.hasNext()){
					// Each element is unboxed from Long; an element of any other type fails here
					// with ClassCastException.
					long institutionKey=(Long) institutionsIter.next();
					if(i==0){
						institutionsStBuf.append(institutionKey);
					}else{
						institutionsStBuf.append("," + institutionKey);
					}
					i++;
				}
				// Keys 4 and 7 give "REFERRED_FROM_INSTITUTION IN ( 4,7 ) ".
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
				// The same key list is written twice inside one parenthesised OR, so when joined
				// to the other conditions with AND it acts as a single condition.
				whereConditions.add(" (REFERRED_FROM_INSTITUTION IN ( "+ institutionsStBuf +" )  OR "
					+ "REFERRED_TO_INSTITUTION IN "+ "( "+ institutionsStBuf +" ) ) ");
				}
		}

		if(initiatingAreas != null && initiatingAreas.size() > 0){
			StringBuffer areasStBuf = new StringBuffer();

			Iterator<?> areasIter = initiatingAreas.iterator();
			int i=0;
			while(areasIter.hasNext()){
				// Initiating areas are CodeDTO objects; only their key goes into the SQL.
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
				// Types contribute their referral type key, statuses below their code key.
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
			// The from date becomes a to_date literal with the mask MM/dd/yyyy, so any time of day
			// on fromDate is dropped and the whole from day is included.
			whereConditions.add("CREATED_DATE_DATE >=  to_date('"+ Util.formatDate(fromDate, "MM/dd/yyyy") +
				"', '" + "MM/dd/yyyy" +"') ");
		}

		if(toDate != null){
			// Compare against midnight of the following day so the whole 'to' day is included
			Calendar cal = Calendar.getInstance();
			// Clearing the time and adding one day, then comparing with strict less-than, means a
			// toDate anywhere on day D keeps every referral created on D and none from D+1.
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
		
		// The first condition follows " WHERE " directly and later ones get " AND " in front. From
		// keys 4 and 7 with status 2 give " WHERE REFERRED_FROM_INSTITUTION IN ( 4,7 )  AND
		// REFERRAL_STATUS_CODE_KEY IN ( 2 ) ".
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
		
		// With sortBy "A, B" the text ends in " ORDER BY A, B DESC"; DESC applies to the last
		// column only, so A is still sorted ascending.
		return sqlReferralQuery.toString();
	}

	/**
	 * Lists current-status referrals matching the search criteria as ReferralRoster rows, in the
	 * criteria's sort order when one was given, with the date range and accessible flag. Rows
	 * whose creator name is missing or blank are dropped.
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
			// Unlike getReferralSchedule, the ORDER BY produced by createSqlCriteria is kept,
			// because nothing is appended after it.
			sqlBuffer.append(createSqlCriteria(criteria));
			
			if (log.isDebugEnabled()) 
				log.debug("Referral roster by from institution Query: {}", sqlBuffer);
			
			obj = new ReferralRosterByFromInstitution();
			obj.setStart(criteria.getFromDate());
			obj.setEnd(criteria.getToDate());
			
			obj.setAccessible(criteria.isAccessible());
			
			conn = getConnection();
			// A plain Statement is used since the SQL carries no placeholders.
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
				// A null, empty or all-whitespace creator name excludes the row; every other row
				// goes into the roster list.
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
		return obj;
	}

	/**
	 * Returns VistRosterRows grouped by VISN by from date and to date.  Make sure
	 * to read the VistRosterRows for more information.
	 */
	public static Map<Long, List<VISTRosterRow>> getVISTRosterInstitutionNamesByVISN(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		Map<Long, List<VISTRosterRow>> institutionsByVISN = new HashMap<Long, List<VISTRosterRow>>();
		// Only BY_VISN does any work; any other grouping, including null, returns an empty map
		// without touching the database.
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			// Reads each distinct VISN and institution name pair among VIS patients enrolled
			// within the range.
			String sql = "select INSTITUTION_NAME, VISN_ID from VIST_ROSTER_ADD_INACT_VIEW ";
			String referredFromInstitutionCondition = " VISN_ID IN ";
			String sqlWhere = " WHERE ";
			String sqlAnd = " AND ";
			String afterFromDateCondition = " ENROLLMENT_DATE >= ";
			String beforeToDateCondition = " ENROLLMENT_DATE < ";
			String groupByInstitutionKey = " GROUP BY VISN_ID, INSTITUTION_NAME ";

			String patientType = " PATIENT_TYPE_KEY = 'VIS'  ";
			String orderBy = " ORDER BY INSTITUTION_NAME ";

			ResultSet rs = null;
			Statement stmt = null;
			Connection conn = null;
			try {
				List<String> whereConditions  = new ArrayList<String>();
				List<?> fromInstitutions = criteria.getFromInstitutions();
				java.util.Date fromDate = criteria.getFromDate();
				java.util.Date toDate = criteria.getToDate();

				// The selection is matched against VISN_ID here, so in this method the criteria's
				// list holds VISN ids.
				if(fromInstitutions != null && fromInstitutions.size() > 0){
					StringBuffer institutionsStBuf = new StringBuffer();
					Iterator<?> institutionsIter = fromInstitutions.iterator();
					int index = 0;
					while (institutionsIter.hasNext()) {
						long institutionKey = ((Long) institutionsIter.next()).longValue();
						if(index == 0){
							institutionsStBuf.append(institutionKey);
						} else {
							institutionsStBuf.append("," + institutionKey);
						}
						index ++;
					}

					whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
				}

				if(fromDate != null){
					// The from day is included from its midnight onward.
					whereConditions.add(afterFromDateCondition + " to_date('" + Util.formatDate(fromDate, "MM/dd/yyyy") + "', '" + "MM/dd/yyyy" + "') ");
				}

				if(toDate != null){
					Calendar cal = Calendar.getInstance();
					// Time cleared and one day added, then compared with strict less-than, so a
					// toDate on day D includes all of D.
					cal.setTime(toDate);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					cal.add(Calendar.DAY_OF_MONTH, 1);

					java.util.Date toDatePlusOneDay = cal.getTime();

					log.debug("Calendar object that represents 'toDate': {}",cal);

					whereConditions.add(beforeToDateCondition + " to_date('" + Util.formatDate(toDatePlusOneDay, "MM/dd/yyyy") + "', '" + "MM/dd/yyyy" + "') ");
				}

				//Build the query with its where conditions
				StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
				if(whereConditions.size() > 0){
					sqlVisualImpairQuery.append(" WHERE ");
					Iterator<String> whereCondIter = whereConditions.iterator();
					int index = 0;
					while (whereCondIter.hasNext()) {
						String curWhereCondition = whereCondIter.next();
						if(index == 0){
							sqlVisualImpairQuery.append(curWhereCondition);
						} else {
							sqlVisualImpairQuery.append(" AND " + curWhereCondition);
						}
						index ++;
					}
				}
				// The patient type condition is joined with AND when other conditions exist and
				// opens the WHERE clause otherwise, so it is always present.
				sqlVisualImpairQuery.append(whereConditions.size() > 0 ? sqlAnd : sqlWhere).append(patientType);
				// Grouping on both columns collapses duplicate pairs; the ORDER BY sorts names
				// alphabetically across all VISNs.
				sqlVisualImpairQuery.append(groupByInstitutionKey);
				sqlVisualImpairQuery.append(orderBy);

				if (log.isDebugEnabled()) {
					log.debug("VIST Roster Institution Names By VISN Query: {}", sqlVisualImpairQuery);
				}

				conn = getConnection();
				stmt = conn.createStatement();
				rs = stmt.executeQuery(sqlVisualImpairQuery.toString());

				while (rs.next()) {
					VISTRosterRow row = new VISTRosterRow();
					// The VISN id goes into the row's institution key field and is also the map
					// key.
					row.setInstitutionKey(rs.getLong("VISN_ID"));
					row.setDisplayName(rs.getString("INSTITUTION_NAME"));
					List<VISTRosterRow> rows = null;
					if (institutionsByVISN.get(row.getInstitutionKey()) == null) {
						rows = new ArrayList<VISTRosterRow>();
						institutionsByVISN.put(row.getInstitutionKey(), rows);
					} else {
						rows = institutionsByVISN.get(row.getInstitutionKey());
					}
					// The count is the row's one-based position within its VISN in name order: a
					// VISN with names A and B gets counts 1 and 2. It is not a patient count.
					int rowCount = rows.size();
					row.setCount(rowCount + 1);
					rows.add(row);
				}
			} catch (DAOConnectionException e) {
				log.error("Error getting connection",e);
				throw new DAORetrievalException("Unable to retrieve VIST Roster data", e);
			} catch (SQLException e) {
				log.error("Error getting getVISTRosterInstitutionNamesByVISN data",e);
				throw new DAORetrievalException("Unable to retrieve getVISTRosterInstitutionNamesByVISN data", e);
			} catch (Exception e) {
				log.error("Error getting getVISTRosterInstitutionNamesByVISN data",e);
				throw new DAORetrievalException("Unable to retrieve getVISTRosterInstitutionNamesByVISN data", e);
			} finally{
				try {
					if (rs != null) rs.close();
				} catch (SQLException e) {
					log.warn("Unable to close result set.");
				}
				try {
					if (stmt != null) stmt.close();
				} catch (SQLException e) {
					log.warn("Unable to close statement.");
				}
				try {
					if (conn != null) conn.close();
				} catch (SQLException e) {
					log.warn("Unable to close connection.");
				}
			}
		}
		return institutionsByVISN;
	}


	/**
	 * Maps each selected key to its display name: institution ids from the institution view for
	 * BY_INSTITUTION, VISN ids from the VISN summary view for BY_VISN.
	 */
	public static Map<Long, VISTRosterInstitutionName> getVISTRosterInstitutionNames(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = null;
		String referredFromInstitutionCondition = null;

		// groupBy must be non-null here, since it is compared without a null check.
		if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT ID, NAME, VISN_NAME FROM INSTITUTION_VIEW ";
			referredFromInstitutionCondition = "ID IN ";
		} else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "select VISN_ID, VISN_NAME from BRC_VISN_SUMMARY_VIEW ";
			referredFromInstitutionCondition = "VISN_ID IN ";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		Map<Long, VISTRosterInstitutionName> institutionsByKey = new HashMap<Long, VISTRosterInstitutionName>();

		try {
			List<String> whereConditions  = new ArrayList<String>();
			List<?> fromInstitutions = criteria.getFromInstitutions();

			// Keys are written as numeric literals; with no selection there is no WHERE clause and
			// every institution or VISN is read.
			if(fromInstitutions != null && fromInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int index = 0;
				while (institutionsIter.hasNext()) {
					long institutionKey = ((Long) institutionsIter.next()).longValue();
					if(index == 0){
						institutionsStBuf.append(institutionKey);
					} else {
						institutionsStBuf.append("," + institutionKey);
					}
					index ++;
				}

				whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
			}
			//Build the query with its where conditions
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			if(whereConditions.size() > 0){
				sqlVisualImpairQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int index = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if(index == 0){
						sqlVisualImpairQuery.append(curWhereCondition);
					} else {
						sqlVisualImpairQuery.append(" AND " + curWhereCondition);
					}
					index ++;
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			while (rs.next()) {
				VISTRosterInstitutionName institutionName = new VISTRosterInstitutionName();
				if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					institutionName.setInstitutionKey(rs.getLong("ID"));
					// BY_INSTITUTION names read "name - (VISN name)": name "N" in VISN "V" gives
					// "N - (V)".
					institutionName.setInstitutionVisnName(rs.getString("NAME") + " - (" + rs.getString("VISN_NAME") + ")");
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					institutionName.setInstitutionKey(rs.getLong("VISN_ID"));
					institutionName.setInstitutionVisnName(rs.getString("VISN_NAME"));
				}

				institutionsByKey.put(institutionName.getInstitutionKey(), institutionName);
			}

			// BY_VISN adds a key-0 entry whose name is a single space, the slot the summary
			// methods use for their overall total.
			if (criteria.getGroupBy().equals("BY_VISN")) {
				VISTRosterInstitutionName institutionName = new VISTRosterInstitutionName();
				institutionName.setInstitutionKey(0L);
				institutionName.setInstitutionVisnName(" ");
			    institutionsByKey.put(institutionName.getInstitutionKey(), institutionName);
			}
		} catch (Exception e) {
			log.error("Error getting institutions data",e);
			throw new DAORetrievalException("Unable to retrieve institutions data", e);
		} finally{
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		return institutionsByKey;
	}

	/**
	 * Sums the eligibility and visual impairment counts of active rows in the eligibility summary
	 * view, giving one VISTRosterVisualImpair per institution, per VISN, or a single total under
	 * key 0.
	 */
	public static Map<Long, VISTRosterVisualImpair> getVISTRosterVisualImpair(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "SUM(VSEW.NO_VALUE_IMP) AS NO_VALUE_IMP, SUM(VSEW.NO_REVIEWED_VISUALLY_IMP) AS NO_REVIEWED_VISUALLY_IMP, SUM(TOTAL) AS TOTAL, SUM(INACTIVE_VISUALLY_IMP) AS INACTIVE_VISUALLY_IMP, SUM(YES_VISUALLY_IMP) AS YES_VISUALLY_IMP, SUM(NO_NOT_LEGALLY_VISUALLY_IMP) AS NO_NOT_LEGALLY_VISUALLY_IMP, SUM(NO_OTHER_VISUALLY_IMP) AS NO_OTHER_VISUALLY_IMP FROM VIST_SUMMARY_ELIGIBLE_VIEW VSEW";
		String groupByInstitutionKey = " ";

		// The filter column stays VISN_ID both for BY_VISN and for the ungrouped run; only
		// BY_INSTITUTION switches it to INSTITUTION_KEY. So the key-0 total added for BY_VISN
		// covers the same VISNs as the grouped rows.
		String referredFromInstitutionCondition = "VSEW.VISN_ID IN ";

		// The key column is put in front of the SUM list, giving "SELECT VSEW.INSTITUTION_KEY,
		// SUM(...)"; the ungrouped form selects the sums alone.
		if (criteria.getGroupBy() == null) {
			sql = "SELECT " + sql;
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT VSEW.INSTITUTION_KEY, " + sql;
			referredFromInstitutionCondition = "VSEW.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY VSEW.INSTITUTION_KEY";
		} else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VSEW.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VSEW.VISN_ID";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";

		String active = "VSEW.ACTIVE_YN = 'Y' ";

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		Map<Long, VISTRosterVisualImpair> impairByKey = new HashMap<Long, VISTRosterVisualImpair>();

		try {
			List<String> whereConditions  = new ArrayList<String>();
			List<?> fromInstitutions = criteria.getFromInstitutions();

			if(fromInstitutions != null && fromInstitutions.size() > 0){
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int index = 0;
				while (institutionsIter.hasNext()) {
					long institutionKey = ((Long) institutionsIter.next()).longValue();
					if(index == 0){
						institutionsStBuf.append(institutionKey);
					} else {
						institutionsStBuf.append("," + institutionKey);
					}
					index ++;
				}

				whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
			}
			//Build the query with its where conditions
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			if(whereConditions.size() > 0){
				sqlVisualImpairQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int index = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if(index == 0){
						sqlVisualImpairQuery.append(curWhereCondition);
					} else {
						sqlVisualImpairQuery.append(" AND " + curWhereCondition);
					}
					index ++;
				}
			}
			// The active condition joins the institution filter with AND, or opens the WHERE
			// clause when there is no filter.
			sqlVisualImpairQuery.append(whereConditions.size() > 0 ? sqlAnd : sqlWhere).append(active);
			// Without a grouping this is a single space, and the query returns one aggregate row
			// for the whole filtered view.
			sqlVisualImpairQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());

			while (rs.next()) {
				VISTRosterVisualImpair impair = new VISTRosterVisualImpair();
				// Each grouping reads its key from the column it selected; the ungrouped row has
				// no key column.
				if (criteria.getGroupBy() == null) {
					//Ungrouped sums form a single total row, stored under key 0
					impair.setInstitutionKey(0L);
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					impair.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					impair.setInstitutionKey(rs.getLong("VISN_ID"));
				}

				// An ungrouped aggregate always returns one row; if nothing matched, its SUMs are
				// NULL and getInt reads them as 0, so key 0 holds zeros rather than being absent.
				// A grouped query returns no row for a key without data.
				impair.setNoValueImp(rs.getInt("NO_VALUE_IMP"));
				impair.setNoReviewedVisuallyImp(rs.getInt("NO_REVIEWED_VISUALLY_IMP"));
				impair.setTotal(rs.getInt("TOTAL"));
				impair.setInactiveVisuallyImp(rs.getInt("INACTIVE_VISUALLY_IMP"));
				impair.setYesVisuallyImp(rs.getInt("YES_VISUALLY_IMP"));
				impair.setNoNotLegallyVisuallyImp(rs.getInt("NO_NOT_LEGALLY_VISUALLY_IMP"));
				impair.setNoOtherVisuallyImp(rs.getInt("NO_OTHER_VISUALLY_IMP"));

				impairByKey.put(impair.getInstitutionKey(), impair);
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection",e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data",e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data",e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} finally{
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) stmt.close();
			} catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) conn.close();
			} catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}

		//When grouped by VISN, also add the ungrouped totals under key 0
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			// Cleared so the nested call runs the ungrouped branch and returns a map holding only
			// key 0; set back afterwards so the caller sees BY_VISN again.
			criteria.setGroupBy(null);
			impairByKey.putAll(getVISTRosterVisualImpair(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return impairByKey;
	}

	/**
	 * Sums the age band counts of active rows in the age summary view: below 25, ten-year bands
	 * from 25 to 84, over 85, not known and total, per institution, per VISN or as one total under
	 * key 0.
	 */
	public static Map<Long, VISTRosterAgeGroup> getVISTRosterAgeGroup(
			VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {

		String sql =
				"SUM(VSAV.BELOW25) AS BELOW25, "+
				"SUM(VSAV.AGE25_34) AS AGE25_34, "+
				"SUM(VSAV.AGE35_44) AS AGE35_44, "+
		  		"SUM(VSAV.AGE45_54) AS AGE45_54, "+
				"SUM(VSAV.AGE55_64) AS AGE55_64, "+
		  		"SUM(VSAV.AGE65_74) AS AGE65_74, "+
				"SUM(VSAV.AGE75_84) AS AGE75_84, "+
		  		"SUM(VSAV.OVER85) AS OVER85, "+
		  		"SUM(VSAV.NOT_KNOWN) AS NOT_KNOWN, "+
		  		"SUM(VSAV.TOTAL) AS TOTAL "+
				"FROM VIST_SUMMARY_AGE_VIEW VSAV";

		String groupByInstitutionKey = " ";

		// VISN_ID is the default filter column, used for both BY_VISN and the ungrouped run;
		// BY_INSTITUTION replaces it below.
		String referredFromInstitutionCondition = "VSAV.VISN_ID IN ";
		
		if (criteria.getGroupBy() == null)
			sql = "SELECT " + sql;
		
		else if(criteria.getGroupBy().equals("BY_INSTITUTION")) {
			
			// The key column goes in front of the sums so GROUP BY and the read below can use it.
			sql = "SELECT VSAV.INSTITUTION_KEY, " + sql;	
			referredFromInstitutionCondition = "VSAV.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY VSAV.INSTITUTION_KEY";
		}
		
		else if(criteria.getGroupBy().equals("BY_VISN")) {
			
			sql = "SELECT VSAV.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VSAV.VISN_ID";
			
		}
		
		// Where clause marker
		String sqlWhere = " WHERE ";
		
		// And clause marker
		String sqlAnd = " AND ";
		
		// Common where clauses
		String active = "VSAV.ACTIVE_YN = 'Y' ";

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		Map<Long, VISTRosterAgeGroup> obj = new HashMap<Long, VISTRosterAgeGroup>();
		try {
			List<String> whereConditions = new ArrayList<String>();

			// Add referred from
			List<?> fromInstitutions = criteria.getFromInstitutions();
			if (fromInstitutions != null && fromInstitutions.size() > 0) {
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				
				// keep track of index
				int i = 0;
				
				while (institutionsIter.hasNext()) {
					long institutionKey = (Long) institutionsIter.next();
					if (i == 0)
						institutionsStBuf.append(institutionKey);
					else
						institutionsStBuf.append("," + institutionKey);
					i++;
				}

				// Keys are written as numeric literals, as in appendInstitution.
				whereConditions.add(referredFromInstitutionCondition+"( " + institutionsStBuf + " ) ");
			}		
			
			// Only active rows
			whereConditions.add(active);
			
			// Form the overall query
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			// The active condition was added to the list just before this test, so the list is
			// never empty and the WHERE clause is always written.
			if (whereConditions.size() > 0) {
				
				sqlVisualImpairQuery.append(sqlWhere);
				
				Iterator<String> whereCondIter = whereConditions.iterator();
				// keep track of index
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0)
						sqlVisualImpairQuery.append(curWhereCondition);
					else
						sqlVisualImpairQuery.append(sqlAnd + curWhereCondition);
					i++;
				}
			}
			
			// and Group By clause depending on what optional data was specified
			// in the query
			sqlVisualImpairQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()){
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);

			}
			
			// Establish the required connection
			conn = getConnection();

			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			while (rs.next()) {
				
				VISTRosterAgeGroup o = new VISTRosterAgeGroup();
				
				// set FROM institution key
				if (criteria.getGroupBy() == null)
					o.setInstitutionKey(0L);
				else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					// With a grouping there is one row per key, so each put adds a new entry;
					// ungrouped, the single row lands under 0.
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if (criteria.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}

				// Below 25
				o.setBelow25(rs.getInt("BELOW25"));

				// 25 to 34 years old
				o.setAge25To34(rs.getInt("AGE25_34"));

				// 35 to 44 years old
				o.setAge35To44(rs.getInt("AGE35_44"));

				// 45 to 54 years old
				o.setAge45To54(rs.getInt("AGE45_54"));

				// 55 to 64 years old
				o.setAge55To64(rs.getInt("AGE55_64"));

				// 65 to 74 years old
				o.setAge65To74(rs.getInt("AGE65_74"));

				// 75 to 84 years old
				o.setAge75To84(rs.getInt("AGE75_84"));

				// Over 85 years old
				o.setOver85(rs.getInt("OVER85"));

				// Not Known
				o.setNotKnown(rs.getInt("NOT_KNOWN"));

				// Add total count set into object
				o.setTotal(rs.getInt("TOTAL"));

				// Ungrouped with no matching rows, the SUMs are NULL and read as 0, so key 0 is
				// still present.
				obj.put(o.getInstitutionKey(), o);
				
			} // while rs.next
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data",
					e);
		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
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

		//Just in case of Group by VISN.
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")){
			
			// The nested ungrouped call adds key 0; the criteria's grouping is restored once it
			// returns.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterAgeGroup(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;

	}

	
	/**
	 * <p>
	 * Returns the VIST Summary Roster grouped by Referral Source
	 * </p>
	 * 
	 * @return Map of VIST Summary Roster grouped by Referral Source, keyed by
	 *         institution key
	 * @param criteria
	 *            the summary criteria
	 * @throws DAORetrievalException
	 *             if unable to retrieve data
	 */
	public static Map<Long, VISTRosterReferralSource> getVISTRosterReferralSource(
			VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {

		// One SUM per referral source plus the total; EMPTY_VALUE is read back under the alias
		// EMPTY_VAL.
		String sql =
				"SUM(VSRSV.DOD) AS DOD, "+
				"SUM(VSRSV.STATE_AGENCY) AS STATE_AGENCY, "+
				"SUM(VSRSV.OTHER) AS OTHER, "+
				"SUM(VSRSV.VA_EYE_CLINIC) AS VA_EYE_CLINIC, "+
				"SUM(VSRSV.VA_STAFF) AS VA_STAFF,"+
				"SUM(VSRSV.FAMILY_FRIEND) AS FAMILY_FRIEND, "+
				"SUM(VSRSV.NOT_KNOWN) AS NOT_KNOWN, "+
				"SUM(VSRSV.TRANSFER_FROM_ANOTHER_VIST) AS TRANSFER_FROM_ANOTHER_VIST, "+
				"SUM(VSRSV.VETERANS_SERVICE_ORGANIZATION) AS VETERANS_SERVICE_ORGANIZATION, "+
				"SUM(VSRSV.COMMUNITY_AGENCY) AS COMMUNITY_AGENCY, "+
				"SUM(VSRSV.TOTAL) AS TOTAL, "+
				"SUM(VSRSV.SELF) AS SELF,  "+
				"SUM(VSRSV.VBA_STAFF) AS VBA_STAFF, "+
				"SUM(VSRSV.NON_VA_EYE_CLINIC) AS NON_VA_EYE_CLINIC, "+
				"SUM(VSRSV.VBA_PRINTOUT) AS VBA_PRINTOUT, "+
				"SUM(VSRSV.EMPTY_VALUE) AS EMPTY_VAL "+
				"FROM VIST_SUMMARY_REF_SOURCE_VIEW VSRSV";

		String groupByInstitutionKey = " ";

		String referredFromInstitutionCondition = "VSRSV.VISN_ID IN ";
		
		// Same key-column choice as the other summaries: nothing ungrouped, INSTITUTION_KEY or
		// VISN_ID otherwise.
		if (criteria.getGroupBy() == null)
			sql = "SELECT " + sql;
		
		else if(criteria.getGroupBy().equals("BY_INSTITUTION")) {
			
			sql = "SELECT VSRSV.INSTITUTION_KEY, " + sql;	
			referredFromInstitutionCondition = "VSRSV.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY VSRSV.INSTITUTION_KEY";
		}
		
		else if(criteria.getGroupBy().equals("BY_VISN")) {
			
			sql = "SELECT VSRSV.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VSRSV.VISN_ID";
			
		}
		
		// Where clause marker
		String sqlWhere = " WHERE ";
		
		// And clause marker
		String sqlAnd = " AND ";
		
		// Common where clauses
		String active = "ACTIVE_YN='Y'";

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		Map<Long, VISTRosterReferralSource> obj = new HashMap<Long, VISTRosterReferralSource>();
		try {
			List<String> whereConditions = new ArrayList<String>();

			
			// Add referred from
			List<?> fromInstitutions = criteria.getFromInstitutions();
			if (fromInstitutions != null && fromInstitutions.size() > 0) {
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				
				// keep track of index
				int i = 0;
				
				while (institutionsIter.hasNext()) {
					long institutionKey = (Long) institutionsIter.next();
					if (i == 0)
						institutionsStBuf.append(institutionKey);
					else
						institutionsStBuf.append("," + institutionKey);
					i++;
				}

				whereConditions.add(referredFromInstitutionCondition+"( " + institutionsStBuf + " ) ");
			}
			
			// The active condition always joins the list, so the WHERE clause is always written.
			whereConditions.add(active);
			
			// Form the overall query
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			if (whereConditions.size() > 0) {
				
				sqlVisualImpairQuery.append(sqlWhere);
				
				Iterator<String> whereCondIter = whereConditions.iterator();
				// keep track of index
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0)
						sqlVisualImpairQuery.append(curWhereCondition);
					else
						sqlVisualImpairQuery.append(sqlAnd + curWhereCondition);
					i++;
				}
			}
			
			// and Group By clause depending on what optional data was specified
			// in the query
			sqlVisualImpairQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()){
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);

			}
			
			// Establish the required connection
			conn = getConnection();

			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			while (rs.next()) {
				
				VISTRosterReferralSource o = new VISTRosterReferralSource();
				
				// set FROM institution key
				if (criteria.getGroupBy() == null)
					o.setInstitutionKey(0L);
				
				else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					// Grouped rows are keyed by institution or VISN; the ungrouped total is keyed
					// 0.
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if (criteria.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}

				// Department of Defense
				o.setDod(rs.getInt("DOD"));

				// State Agency
				o.setStateAgency(rs.getInt("STATE_AGENCY"));

				// Others..
				o.setOther(rs.getInt("OTHER"));
				
				// Each source count is copied as the view summed it; TOTAL is read from the view,
				// not added up here.
				o.setVaEyeClinic(rs.getInt("VA_EYE_CLINIC"));
				o.setVaStaff(rs.getInt("VA_STAFF"));
				o.setFamilyFriend(rs.getInt("FAMILY_FRIEND"));
				o.setTransferFromAnotherVist(rs.getInt("TRANSFER_FROM_ANOTHER_VIST"));// Transfer from another VIST
				o.setVeteransServiceOrganization(rs.getInt("VETERANS_SERVICE_ORGANIZATION")); // Veteran's Service Organization
				o.setNotKnown(rs.getInt("NOT_KNOWN"));// Not Known
				o.setCommunityAgency(rs.getInt("COMMUNITY_AGENCY"));
				
				o.setSelf(rs.getInt("SELF"));
				o.setVbaStaff(rs.getInt("VBA_STAFF"));
				o.setNonVaEyeClinic(rs.getInt("NON_VA_EYE_CLINIC"));
				o.setVbaPrintout(rs.getInt("VBA_PRINTOUT"));
				
				// empty value
				o.setEmptyValue(rs.getInt("EMPTY_VAL"));
				
				// Total count
				o.setTotal(rs.getInt("TOTAL"));

				// One row per key, so no entry is overwritten.
				obj.put(o.getInstitutionKey(), o);
				
			} // while rs.next
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data",
					e);
		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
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

		//Just in case of Group by VISN.
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")){
			
			// The nested call runs ungrouped and supplies the key-0 total for the same VISN list.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterReferralSource(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;

	}

	/**
	 * Sums the patient status counts (relocation, no longer blind, unable to locate, deceased, not
	 * eligible for VA health, total) from the status summary view, filtered by activation date.
	 * Unlike most summaries here, no active-row condition is applied.
	 */
	public static Map<Long, VISTRosterPatientStatus> getVISTRosterPatientStatus(
			VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {


		String sql =
				"SUM(VSPSV.TOTAL) AS TOTAL, "+
				"SUM(VSPSV.RELOCATION) AS RELOCATION, "+
				"SUM(VSPSV.NO_LONGER_BLIND) AS NO_LONGER_BLIND, "+
				"SUM(VSPSV.UNABLE_TO_LOCATE) AS UNABLE_TO_LOCATE, "+
				"SUM(VSPSV.DECEASED) AS DECEASED, "+
				"SUM(VSPSV.NOT_ELIG_VA_HEALTH) AS NOT_ELIG_VA_HEALTH FROM VIST_SUMMARY_PT_STATUS_VIEW VSPSV";
		
		String groupByInstitutionKey = " ";

		String referredFromInstitutionCondition = "VSPSV.VISN_ID IN ";
		
		if (criteria.getGroupBy() == null)
			sql = "SELECT " + sql;
		
		else if(criteria.getGroupBy().equals("BY_INSTITUTION")) {
			
			sql = "SELECT VSPSV.INSTITUTION_KEY, " + sql;	
			referredFromInstitutionCondition = "VSPSV.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY VSPSV.INSTITUTION_KEY";
		}
		
		else if(criteria.getGroupBy().equals("BY_VISN")) {
			
			sql = "SELECT VSPSV.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VSPSV.VISN_ID";
			
		}
		
		// Where clause marker
		String sqlWhere = " WHERE ";
		
		// And clause marker
		String sqlAnd = " AND ";
		
		// Common where clauses
		String afterFromDateCondition = "VSPSV.ACTIVATION_DATE >= ";
		// The range applies to ACTIVATION_DATE: from the from day's midnight inclusive, to before
		// the midnight after toDate.
		String beforeToDateCondition = "VSPSV.ACTIVATION_DATE < ";

		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		Map<Long, VISTRosterPatientStatus> obj = new HashMap<Long, VISTRosterPatientStatus>();
		try {
			List<String> whereConditions = new ArrayList<String>();

			
			// Add referred from
			List<?> fromInstitutions = criteria.getFromInstitutions();
			java.util.Date fromDate = criteria.getFromDate();
			java.util.Date toDate = criteria.getToDate();
			if (fromInstitutions != null && fromInstitutions.size() > 0) {
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				
				// keep track of index
				int i = 0;

				
				while (institutionsIter.hasNext()) {
					long institutionKey = (Long) institutionsIter.next();
					if (i == 0)
						institutionsStBuf.append(institutionKey);
					else
						institutionsStBuf.append("," + institutionKey);
					i++;
				}

				whereConditions.add(referredFromInstitutionCondition+"( " + institutionsStBuf + " ) ");
			}	

			// After from date
			if (fromDate != null) {
				// The from date is written as a to_date literal with the MM/dd/yyyy mask, dropping
				// any time of day.
				whereConditions.add(afterFromDateCondition + " "
						+ "to_date('" + Util.formatDate(fromDate, "MM/dd/yyyy")
						+ "', '" + "MM/dd/yyyy" + "') ");
			}
			
			// Before to date
			if (toDate != null) {

				// Midnight at the start of the day after 'toDate'
				Calendar cal = Calendar.getInstance();
				// Clearing the time and adding one day turns a toDate anywhere on day D into "<
				// midnight of D+1", so all of D is counted.
				cal.setTime(toDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.add(Calendar.DAY_OF_MONTH, 1);
				java.util.Date toDatePlusOneDay = cal.getTime();
				
				log.debug("Calendar object that represents 'toDate': {}", cal);
				whereConditions.add(beforeToDateCondition + " "
						+ "to_date('"
						+ Util.formatDate(toDatePlusOneDay, "MM/dd/yyyy")
						+ "', '" + "MM/dd/yyyy" + "') ");
			}
			
			// Form the overall query
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			// With no institutions and no dates the list is empty and the query has no WHERE
			// clause, summing the whole view.
			if (whereConditions.size() > 0) {
				
				sqlVisualImpairQuery.append(sqlWhere);
				
				Iterator<String> whereCondIter = whereConditions.iterator();
				// keep track of index
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0)
						sqlVisualImpairQuery.append(curWhereCondition);
					else
						sqlVisualImpairQuery.append(sqlAnd + curWhereCondition);
					i++;
				}
			}
			
			// and Group By clause depending on what optional data was specified
			// in the query
			sqlVisualImpairQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()){
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);

			}
			
			// Establish the required connection
			conn = getConnection();

			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			while (rs.next()) {
				
				VISTRosterPatientStatus o = new VISTRosterPatientStatus();
				
				// set FROM institution key
				if (criteria.getGroupBy() == null)
					o.setInstitutionKey(0L);
				else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if (criteria.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}

				// Counts are read per status; the total comes from the view's own TOTAL column.
				o.setRelocation(rs.getInt("RELOCATION"));
				o.setNoLongerBlind(rs.getInt("NO_LONGER_BLIND"));
				o.setUnableToLocate(rs.getInt("UNABLE_TO_LOCATE"));
				o.setDeceased(rs.getInt("DECEASED"));
				o.setNotEligVaHealth(rs.getInt("NOT_ELIG_VA_HEALTH"));	
				o.setTotal(rs.getInt("TOTAL"));

				obj.put(o.getInstitutionKey(), o);
			} // while rs.next
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data",
					e);
		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException(
					"Unable to retrieve getReferralRosterListByFromInstitution data", e);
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

		//Just in case of Group by VISN.
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")){
			
			// The nested ungrouped call adds the overall total under key 0.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterPatientStatus(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;
	}

	/**
	 * Retrieves the VIST Roster Priority Level Report using the input parameters as filters.
	 *
	 * @param criteria
	 *
	 * @return Map of institution key (or VISN id, or 0 when not grouped) to its rows
	 *
	 * @throws gov.va.med.br.dao.DAORetrievalException
	 *          If unable to obtain a connection or perform the query
	 */
	public static Map<Long, VISTRosterRows> getVISTRosterPriorityLevel(VISTRosterSummaryCriteriaDTO criteria)
		throws DAORetrievalException {

		/*
		   declare commonly used strings
		 */
		// COUNT(*): the patients without a priority level count too, under 'NO Entry for Priority Level:'.
		String sql = "PAV.PRIORITY_LEVEL_DISPLAY, COUNT(*) AS XCOUNT " +
				" FROM PATIENT_ADDED_VIEW PAV";
		// Ungrouped, the count is per priority label only; grouped, per key and label, so each key
		// gets one row per label.
		String groupByInstitutionKey = " ";
		String referredFromInstitutionCondition = "PAV.VISN_ID IN ";
		// The ungrouped form still groups by the label, unlike the SUM summaries, because it
		// returns one row per label.
		if(null == criteria.getGroupBy()) {
			 sql = "SELECT " + sql;
			 groupByInstitutionKey = " GROUP BY PAV.PRIORITY_LEVEL_DISPLAY";	 
		}else
		if(criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT PAV.INSTITUTION_KEY, " + sql;
			referredFromInstitutionCondition = "PAV.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY PAV.INSTITUTION_KEY, PAV.PRIORITY_LEVEL_DISPLAY";
		}else
		if(criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT PAV.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY PAV.VISN_ID, PAV.PRIORITY_LEVEL_DISPLAY";
		}
				
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		// Both the active and the alive conditions apply in every form.
		String active = "PAV.ACTIVE_YN = 'Y' ";
		String alive = "DATE_OF_DEATH IS NULL";
		
		
		// Three wrappers, one per grouping, differing only in the key column. Each opens two
		// levels: the inner level adds MAX(XCOUNT) per key and label across the real counts and
		// the zero rows unioned in below, and the outer level keeps the rows whose count equals
		// that maximum.
		String allPrioritiesPrefixIKey =	
		"select  INSTITUTION_KEY, PRIORITY_LEVEL_DISPLAY, XCOUNT AS COUNT "+
		"FROM ( "+
		"SELECT INSTITUTION_KEY, PRIORITY_LEVEL_DISPLAY, XCOUNT, "+
		"MAX(XCOUNT) "+
		"  OVER (PARTITION BY INSTITUTION_KEY, PRIORITY_LEVEL_DISPLAY) AS MAX_COUNT "+
		"FROM ( ";
		String allPrioritiesPrefixVId =	
		"select  VISN_ID, PRIORITY_LEVEL_DISPLAY, XCOUNT AS COUNT "+
		"FROM ( "+
		"SELECT VISN_ID, PRIORITY_LEVEL_DISPLAY, XCOUNT, "+
		"MAX(XCOUNT) "+
		"  OVER (PARTITION BY VISN_ID, PRIORITY_LEVEL_DISPLAY) AS MAX_COUNT "+
		"FROM ( ";
		String allPrioritiesPrefixNoOrg =	
		"select  PRIORITY_LEVEL_DISPLAY, XCOUNT AS COUNT "+
		"FROM ( "+
		"SELECT PRIORITY_LEVEL_DISPLAY, XCOUNT, "+
		"MAX(XCOUNT) "+
		"  OVER (PARTITION BY PRIORITY_LEVEL_DISPLAY) AS MAX_COUNT "+
		"FROM ( ";
		// The zero rows give every key a row with XCOUNT 0 for each of the nine labels GROUP 1: to
		// GROUP 8: and NO Entry for Priority Level:. A key and label with patients keeps its real
		// row, since COUNT(*) of a group is at least 1 and beats the zero; one without patients
		// keeps only its zero row. Example: institution 5 with 3 patients in GROUP 1: returns
		// GROUP 1: 3 and the other eight labels 0.
		String allPrioritiesSuffix1All = " union all select * from ";
		String allPrioritiesSuffix2aOrgsOnly = " ( "; 
		String allPrioritiesSuffix2cOrgsOnly = "  ) t1 cross join ";
		String allPrioritiesSuffix3All =	
		"(select 'GROUP 1:' as PRIORITY_LEVEL_DISPLAY from dual union all  "+ 
		"select 'GROUP 2:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+ 
		"select 'GROUP 3:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+
		"select 'GROUP 4:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+
		"select 'GROUP 5:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+
		"select 'GROUP 6:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+ 
		"select 'GROUP 7:' as PRIORITY_LEVEL_DISPLAY from dual union all  "+  
		"select 'GROUP 8:' as PRIORITY_LEVEL_DISPLAY from dual union all   "+
		"select 'NO Entry for Priority Level:' as PRIORITY_LEVEL_DISPLAY from dual) t2 cross join "+ 
		"(select 0 as XCOUNT from dual) t3 )  "+
		") where XCOUNT = MAX_COUNT";
		
		
		/*
			convenience variables and constants
		 */
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		// Collects one "select key as column from dual" per listed key, joined with union all;
		// this is the key list the zero rows are crossed with.
		StringBuffer allPrioritiesSuffix2bOrgsOnly = new StringBuffer();		

		StringBuffer sqlVisualImpairQuery = null;
		Map<Long, VISTRosterRows> priorityLevelMapList = new HashMap<Long, VISTRosterRows>();
		try {
			


			List<String> whereConditions = new ArrayList<String>();
			List<?> fromInstitutions = criteria.getFromInstitutions();

			/*
			   build  institutions clause - This is an optional parameter
			 */
			if (null != fromInstitutions && fromInstitutions.size() > 0) {
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int i = 0;
				while (institutionsIter.hasNext()) {
					long institutionKey = (Long) institutionsIter.next();
					if (i==0){
						institutionsStBuf.append(institutionKey);
						if(null != criteria.getGroupBy()) {
							// For key 12 under BY_INSTITUTION this writes " select 12 as
							// INSTITUTION_KEY from dual ".
							allPrioritiesSuffix2bOrgsOnly.append(
								String.format(
										" select %s as %s from dual ", institutionKey, (criteria.getGroupBy().equals("BY_INSTITUTION")?"INSTITUTION_KEY":"VISN_ID")
										));
						}						
					}else{
						institutionsStBuf.append("," + institutionKey);
						if(null != criteria.getGroupBy()) {
							// Later keys are chained with union all, so duplicate keys in the list
							// give duplicate zero rows, which the MAX filter keeps as ties.
							allPrioritiesSuffix2bOrgsOnly.append(String.format(" union all "));
							allPrioritiesSuffix2bOrgsOnly.append(
								String.format(
										" select %s as %s from dual ", institutionKey, (criteria.getGroupBy().equals("BY_INSTITUTION")?"INSTITUTION_KEY":"VISN_ID")
								));							
						}
					}
					i++;
				}			 
				// The same keys also filter the real counts.
				whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf +" ) ");
			}
			// Always added, so the WHERE clause is always written and the active condition can
			// follow with a bare AND.
			whereConditions.add(alive);
			sqlVisualImpairQuery = new StringBuffer(sql);
			

			if (whereConditions.size() > 0) {
				sqlVisualImpairQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()) {
					String curWhereCondition = (String)whereCondIter.next();
					if (i == 0) {
						sqlVisualImpairQuery.append(curWhereCondition);
					} else {
						sqlVisualImpairQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
			sqlVisualImpairQuery.append(sqlAnd).append(active);
			
			// GROUP BY has to come after the complete WHERE clause, so it is appended last in the
			// inner query.
			sqlVisualImpairQuery.append(groupByInstitutionKey);
			String wrappedQuery = null;
			// The wrapper must match the grouping so its key column lines up with the inner
			// SELECT; any value other than null or BY_INSTITUTION gets the VISN wrapper.
			if(null == criteria.getGroupBy()) {
				wrappedQuery = 
					allPrioritiesPrefixNoOrg+sqlVisualImpairQuery.toString();
			}else
			if(criteria.getGroupBy().equals("BY_INSTITUTION")){
				wrappedQuery = 
						allPrioritiesPrefixIKey+sqlVisualImpairQuery.toString();
			}else{
				wrappedQuery = 
						allPrioritiesPrefixVId+sqlVisualImpairQuery.toString();
			}
			sqlVisualImpairQuery =  new StringBuffer(wrappedQuery);	
			sqlVisualImpairQuery.append(allPrioritiesSuffix1All);
			// Only grouped forms cross the labels with a key list; ungrouped, the labels are
			// crossed with the zero row alone.
			if(null != criteria.getGroupBy()) {
				sqlVisualImpairQuery.append(allPrioritiesSuffix2aOrgsOnly);
				// Without a key list the zero rows are made for every key of the view.
				sqlVisualImpairQuery.append(allPrioritiesSuffix2bOrgsOnly.length() > 0 ? allPrioritiesSuffix2bOrgsOnly.toString()
						: "select distinct " + (criteria.getGroupBy().equals("BY_INSTITUTION") ? "INSTITUTION_KEY" : "VISN_ID") + " from PATIENT_ADDED_VIEW");
				// Closes the key list as t1 and starts the cross join with the labels.
				sqlVisualImpairQuery.append(allPrioritiesSuffix2cOrgsOnly);				
			}
			// Adds the labels and the zero row, closes both levels opened by the wrapper and keeps
			// only rows equal to their partition maximum.
			sqlVisualImpairQuery.append(allPrioritiesSuffix3All);
			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			
			conn = getConnection();
			stmt = conn.createStatement();
			// The finished statement has no placeholders; all keys are written as literals.
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			

			while (rs.next()) {
				VISTRosterRow row = new VISTRosterRow();
				if(null == criteria.getGroupBy()) {
					row.setInstitutionKey(0L);
				}else
				if(criteria.getGroupBy().equals("BY_INSTITUTION")){
					row.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}else
				if(criteria.getGroupBy().equals("BY_VISN")){
					row.setInstitutionKey(rs.getLong("VISN_ID"));	
				}
								
				row.setDisplayName(rs.getString("PRIORITY_LEVEL_DISPLAY"));
				// COUNT is the outer alias of XCOUNT, either a real count or 0.
				row.setCount(rs.getInt("COUNT"));
				VISTRosterRows rows = null;
				// Rows are gathered per key into a VISTRosterRows in result order; the query has
				// no ORDER BY, so label order within a key is whatever the database returns.
				if (null==priorityLevelMapList.get(row.getInstitutionKey())){
					rows = new VISTRosterRows();
					priorityLevelMapList.put(row.getInstitutionKey(), rows);
				}
				else {
					rows = priorityLevelMapList.get(row.getInstitutionKey());
				}
				rows.getRows().add(row);
			}
			
			/*
			 * Summing up the total count
			 * */
			if (priorityLevelMapList.size() > 0){
				// Keys to total; key 0 holds the ungrouped rows
				List<Long> newList = null != criteria.getFromInstitutions()
						? new ArrayList<Long>(criteria.getFromInstitutions()) : new ArrayList<Long>();
				if (null == criteria.getGroupBy()) {
					newList.add(new Long(0l));
				}
				Iterator<Long> institutionsIter = newList.iterator();
				
				// Only keys named in the criteria's list, plus 0 when ungrouped, get a total; in
				// the BY_VISN run those are the listed VISN ids. The total is the sum of the key's
				// label counts: 3 in one label and zeros elsewhere give 3.
				while (institutionsIter.hasNext()) {
					long institutionKey = institutionsIter.next();
					VISTRosterRows rows = priorityLevelMapList.get(institutionKey);
					if (rows != null){
						int totalCount = 0;
						List<VISTRosterRow> values = rows.getRows();
						for ( VISTRosterRow plObj: values ){
							totalCount += plObj.getCount();						 
						}
						rows.setTotal(totalCount);
					}
				}
			}

			
		}catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		// When grouped by VISN, also add the ungrouped rows under key 0
		if (null != criteria.getGroupBy() && criteria.getGroupBy().equals("BY_VISN")){
			// The nested ungrouped run adds key 0 with its nine labels and total.
			criteria.setGroupBy(null);
			priorityLevelMapList.putAll(getVISTRosterPriorityLevel(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return priorityLevelMapList;
	}

	/**
	 * Retrieves the VIST Roster Patient Total Additions Report using the input parameters as filters.
	 *
	 * @param criteria
	 *
	 * @return Map of institution key (or VISN id, or 0 when not grouped) to its total additions
	 *
	 * @throws gov.va.med.br.dao.DAORetrievalException
	 *          If unable to obtain a connection or perform the query
	 */
	public static Map<Long, Integer> getVISTRosterPatientTotalAdditions(VISTRosterSummaryCriteriaDTO criteria)
		throws DAORetrievalException {

		/*
		   declare commonly used strings
		 */
		String sql = "COUNT(*) AS TOTAL_ADDITIONS " + 
				"  FROM PATIENT_ADDED_VIEW PAV";
		// Selecting the key column and grouping on it gives one addition count per institution or
		// VISN.
		String groupByInstitutionKey = " ";
		String referredFromInstitutionCondition = "PAV.VISN_ID IN ";
		if(null == criteria.getGroupBy()) {
			 sql = "SELECT " + sql;
		}else
		if(criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT PAV.INSTITUTION_KEY, " + sql;
			referredFromInstitutionCondition = "PAV.INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY PAV.INSTITUTION_KEY";
		}else
		if(criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT PAV.VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY PAV.VISN_ID";
		}
				
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		
		String afterFromDateCondition =  "PAV.ENROLLMENT_DATE >= ";
		String beforeToDateCondition =   "PAV.ENROLLMENT_DATE < ";
		
		String active = "PAV.ACTIVE_YN = 'Y' ";
		// Only active VIS patients count as additions, and the date range applies to
		// ENROLLMENT_DATE.
		String patientKeyTypeCondition = "PAV.PATIENT_TYPE_KEY='VIS' ";

		
		/*
			convenience variables and constants
		 */
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		StringBuffer sqlVisualImpairQuery = null;
		Map<Long, Integer> additionsByKey = new HashMap<Long, Integer>();
		try {

			List<String> whereConditions = new ArrayList<String>();
			List<?> fromInstitutions = criteria.getFromInstitutions();
			java.util.Date fromDate = criteria.getFromDate();
			java.util.Date toDate = criteria.getToDate();			
			
			if (null != fromInstitutions && fromInstitutions.size() > 0) {
				StringBuffer institutionsStBuf = new StringBuffer();
				Iterator<?> institutionsIter = fromInstitutions.iterator();
				int i = 0;
				while (institutionsIter.hasNext()) {
					long institutionKey = (Long) institutionsIter.next();					
					if (i==0){
						institutionsStBuf.append(institutionKey );
					}else{
						institutionsStBuf.append("," + institutionKey);
					}
					i++;
				}			 
				whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf +" ) ");
			}
			if (null != fromDate) {
				
				whereConditions.add(afterFromDateCondition +
					" to_date('"+Util.formatDate(fromDate,"MM/dd/yyyy")+"', '"+"MM/dd/yyyy"+"') ");			
			}
			if (null != toDate) {
				// midnight at the start of the day after toDate
				Calendar cal = Calendar.getInstance();
				cal.setTime(toDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND,0);				
				cal.add(Calendar.DATE, 1);
				java.util.Date toDatePlusOneDay = cal.getTime();
				
				log.debug("Calendar object that represents 'toDate': {}", cal);
				// A toDate anywhere on day D becomes "< midnight of D+1". This covers all of day
				// D and no row of D+1.
				whereConditions.add(beforeToDateCondition +
					" to_date('"+Util.formatDate(toDatePlusOneDay,"MM/dd/yyyy")+"', '"+"MM/dd/yyyy"+"') ");
			}
			
			
			
			sqlVisualImpairQuery = new StringBuffer(sql);
			

			if (whereConditions.size() > 0) {
				sqlVisualImpairQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()) {
					String curWhereCondition = (String)whereCondIter.next();
					if (i == 0) {
						sqlVisualImpairQuery.append(curWhereCondition);
					} else {
						sqlVisualImpairQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
			
			// The active condition joins with AND when earlier conditions exist and opens the
			// WHERE otherwise; the patient type then always follows with AND, since a condition
			// was just written.
			sqlVisualImpairQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append(active);
			sqlVisualImpairQuery.append(sqlAnd).append(patientKeyTypeCondition);
			sqlVisualImpairQuery.append(groupByInstitutionKey);
			
				
			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			
			
			while (rs.next()) {
				// An ungrouped COUNT(*) always returns one row, so key 0 is present even with 0
				// additions; grouped queries give no entry for a key with none.
				if(null == criteria.getGroupBy()) {
					additionsByKey.put(0L, rs.getInt("TOTAL_ADDITIONS"));
				}else
				if(criteria.getGroupBy().equals("BY_INSTITUTION")){
					additionsByKey.put(rs.getLong("INSTITUTION_KEY"), rs.getInt("TOTAL_ADDITIONS"));
				}else
				if(criteria.getGroupBy().equals("BY_VISN")){
					additionsByKey.put(rs.getLong("VISN_ID"), rs.getInt("TOTAL_ADDITIONS"));					
				
				}
								
				
			}

			

			
		}catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try {
				if (conn != null) {
					conn.close();
				}
			}catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}
		// When grouped by VISN, also add the ungrouped total under key 0
		if (null != criteria.getGroupBy() && criteria.getGroupBy().equals("BY_VISN")){
			criteria.setGroupBy(null);
			// The nested ungrouped call adds the overall addition count under key 0.
			additionsByKey.putAll(getVISTRosterPatientTotalAdditions(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return additionsByKey;
	}

    /**
     * This is for VIST Summary By Period Of Service.
     * @param criteria VISTRosterSummaryCriteriaDTO
     * @return Map<Long, VISTRosterRows>
     * @throws DAORetrievalException if data cannot be retrieved.
     */
    public static Map<Long, VISTRosterRows> getVISTRosterPeriodOfService(VISTRosterSummaryCriteriaDTO criteria)
            throws DAORetrievalException {
        // COUNT of the display column skips NULLs, so patients with no period of service form a
        // group whose count is 0, unlike the COUNT(*) of the priority query.
        String sql = "PAV.PERIOD_OF_SERVICE_DISPLAY, COUNT(PAV.PERIOD_OF_SERVICE_DISPLAY) AS COUNT "
                + " FROM PATIENT_ADDED_VIEW PAV";
        String groupByInstitutionKey = " ";
        String referredFromInstitutionCondition = "PAV.VISN_ID IN ";

        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY PAV.PERIOD_OF_SERVICE_DISPLAY";
        }
        else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT PAV.INSTITUTION_KEY, " + sql;
            referredFromInstitutionCondition = "PAV.INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY PAV.INSTITUTION_KEY, PAV.PERIOD_OF_SERVICE_DISPLAY";
        }
        else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT PAV.VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY PAV.VISN_ID, PAV.PERIOD_OF_SERVICE_DISPLAY";
        }
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String active = "PAV.ACTIVE_YN = 'Y' ";
        String alive = "DATE_OF_DEATH IS NULL";

        Map<Long, VISTRosterRows> periodOfSerMapList = new HashMap<Long, VISTRosterRows>();
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            List<String> whereConditions = new ArrayList<String>();
            List<?> fromInstitutions = criteria.getFromInstitutions();
            if (fromInstitutions != null && fromInstitutions.size() > 0) {
                StringBuffer institutionsStBuf = new StringBuffer();
                Iterator<?> institutionsIter = fromInstitutions.iterator();
                int i = 0;
                while (institutionsIter.hasNext()) {
                    long institutionKey = ((Long) institutionsIter.next()).longValue();
                    if (i == 0) {
                        institutionsStBuf.append(institutionKey);
                    }
                    else {
                        institutionsStBuf.append("," + institutionKey);
                    }
                    i++;
                }
                whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
            }
            // Always added, so the WHERE clause is always written and the active condition below
            // can follow with a plain AND.
            whereConditions.add("DATE_OF_DEATH IS NULL");
            StringBuffer sqlQuery = new StringBuffer(sql);
            if (whereConditions.size() > 0) {
                sqlQuery.append(" WHERE ");
                Iterator<String> whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext()) {
                    String curWhereCondition = whereCondIter.next();
                    if (i == 0) {
                        sqlQuery.append(curWhereCondition);
                    }
                    else {
                        sqlQuery.append(" AND " + curWhereCondition);
                    }
                    i++;
                }
            }
            sqlQuery.append(" AND ").append("PAV.ACTIVE_YN = 'Y' ");
            sqlQuery.append(groupByInstitutionKey);
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery.toString());
            // One row per key and period label; rows are collected per key in result order.
            while (rs.next()) {
                VISTRosterRow o = new VISTRosterRow();
                if (criteria.getGroupBy() == null) {
                    o.setInstitutionKey(0L);
                }
                else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
                    o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
                }
                else if (criteria.getGroupBy().equals("BY_VISN")) {
                    o.setInstitutionKey(rs.getLong("VISN_ID"));
                }
                o.setDisplayName(rs.getString("PERIOD_OF_SERVICE_DISPLAY"));
                o.setCount(rs.getInt("COUNT"));
                VISTRosterRows rows = null;

                if (periodOfSerMapList.get(o.getInstitutionKey()) == null) {
                    rows = new VISTRosterRows();
                    periodOfSerMapList.put(o.getInstitutionKey(), rows);
                } else {
                    rows = periodOfSerMapList.get(o.getInstitutionKey());
                }
                rows.getRows().add(o);

            }
            // The totals loop copies the criteria's list, so that list must be non-null once any
            // row came back. Key 0 is added when ungrouped, and only listed keys get a total.
            if (periodOfSerMapList.size() > 0) {
                List<Long> newList = new ArrayList<Long>(criteria.getFromInstitutions());
                if (criteria.getGroupBy() == null) {
                    newList.add(new Long(0L));
                }
                Iterator<Long> institutionsIter = newList.iterator();
                while (institutionsIter.hasNext()) {
                    long institutionKey = institutionsIter.next().longValue();
                    VISTRosterRows rows = periodOfSerMapList.get(institutionKey);
                    if (rows != null) {
                        int totalCount = 0;
                        List<VISTRosterRow> values = rows.getRows();
                        for (VISTRosterRow plObj : values) {
                            totalCount = totalCount + plObj.getCount().intValue();
                        }
                        rows.setTotal(totalCount);
                    }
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
        }

        // The nested ungrouped call adds key 0 with its rows and total.
        if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
            criteria.setGroupBy(null);
            periodOfSerMapList.putAll(getVISTRosterPeriodOfService(criteria));
            criteria.setGroupBy("BY_VISN");

        }
        return periodOfSerMapList;
    }
    /**
     *
     * @param criteria VISTRosterSummaryCriteriaDTO
     * @return Map<Long, VISTRosterRows>
     * @throws DAORetrievalException if data cannot be retrieved.
     */
    public static Map<Long, VISTRosterRows> getVISTRostereEligibility(VISTRosterSummaryCriteriaDTO criteria)
            throws DAORetrievalException {
        // Counts active rows of the eligibility type summary view per eligibility type label, per
        // key, with a total per key like the period-of-service report.
        String sql = "ELIGIBILITY_TYPE_DISPLAY, COUNT(ELIGIBILITY_TYPE_DISPLAY) AS COUNT  FROM VIST_SUMMARY_ELIGIB_TYPE_VIEW";
        String groupByInstitutionKey = " ";
        String institutionCondition = "VISN_ID IN ";

        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY ELIGIBILITY_TYPE_DISPLAY";
        }
        else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT INSTITUTION_KEY, " + sql;
            institutionCondition = "INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, ELIGIBILITY_TYPE_DISPLAY";
        }
        else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY VISN_ID, ELIGIBILITY_TYPE_DISPLAY";
        }
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String active = "ACTIVE_YN = 'Y' ";


        Map<Long, VISTRosterRows> periodOfSerMapList = new HashMap<Long, VISTRosterRows>();
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            List<String> whereConditions = new ArrayList<String>();

            // appendInstitution adds nothing for an empty selection, in which case the active
            // condition below opens the WHERE clause.
            appendInstitution(criteria, whereConditions, institutionCondition);

            StringBuffer sqlQuery = new StringBuffer(sql);
            if (whereConditions.size() > 0) {
                sqlQuery.append(" WHERE ");
                Iterator<String> whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext()) {
                    String curWhereCondition = whereCondIter.next();
                    if (i == 0) {
                        sqlQuery.append(curWhereCondition);
                    }
                    else {
                        sqlQuery.append(" AND " + curWhereCondition);
                    }
                    i++;
                }
            }
            // WHERE when no condition was written above, AND otherwise.
            sqlQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append("ACTIVE_YN = 'Y' ");
            sqlQuery.append(groupByInstitutionKey);
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery.toString());
            while (rs.next()) {
                VISTRosterRow o = new VISTRosterRow();
                if (criteria.getGroupBy() == null) {
                    o.setInstitutionKey(0L);
                }
                else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
                    o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
                }
                else if (criteria.getGroupBy().equals("BY_VISN")) {
                    o.setInstitutionKey(rs.getLong("VISN_ID"));
                }
                o.setDisplayName(rs.getString("ELIGIBILITY_TYPE_DISPLAY"));
                // COUNT of the label column, so rows with no label form a group counted as 0.
                o.setCount(rs.getInt("COUNT"));
                VISTRosterRows rows = null;

                if (periodOfSerMapList.get(o.getInstitutionKey()) == null) {
                    rows = new VISTRosterRows();
                    periodOfSerMapList.put(o.getInstitutionKey(), rows);
                } else {
                    rows = periodOfSerMapList.get(o.getInstitutionKey());
                }
                rows.getRows().add(o);

            }
            // Totals are the sum of the label counts, for listed keys and key 0 when ungrouped.
            if (periodOfSerMapList.size() > 0) {
                List<Long> newList = new ArrayList<Long>(criteria.getFromInstitutions());
                if (criteria.getGroupBy() == null) {
                    newList.add(new Long(0L));
                }
                Iterator<Long> institutionsIter = newList.iterator();
                while (institutionsIter.hasNext()) {
                    long institutionKey = institutionsIter.next().longValue();
                    VISTRosterRows rows = periodOfSerMapList.get(institutionKey);
                    if (rows != null) {
                        int totalCount = 0;
                        List<VISTRosterRow> values = rows.getRows();
                        for (VISTRosterRow plObj : values) {
                            totalCount = totalCount + plObj.getCount().intValue();
                        }
                        rows.setTotal(totalCount);
                    }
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
        }

        // The nested ungrouped call adds key 0.
        if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
            criteria.setGroupBy(null);
            periodOfSerMapList.putAll(getVISTRostereEligibility(criteria));
            criteria.setGroupBy("BY_VISN");

        }
        return periodOfSerMapList;
    }

    /**
     *
     * @param criteria VISTRosterSummaryCriteriaDTO
     * @return Map<Long, VISTRosterPatientHistory>
     * @throws DAORetrievalException if data cannot be retrieved.
     */
    public static Map<Long, VISTRosterPatientHistory> getVISTRosterPatientHisotry(VISTRosterSummaryCriteriaDTO criteria)
            throws DAORetrievalException {
        // Counts, per key, the rows of the eligibility type summary view marked in training or
        // school; the count is stored as currentlyEngaged.
        String sql = "IN_TRAINING_OR_SCHOOL_YN, COUNT(IN_TRAINING_OR_SCHOOL_YN) AS COUNT  FROM VIST_SUMMARY_ELIGIB_TYPE_VIEW ";
        String groupByInstitutionKey = " ";
        String institutionCondition = "VISN_ID IN ";

        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY IN_TRAINING_OR_SCHOOL_YN";
        }
        else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT INSTITUTION_KEY, " + sql;
            institutionCondition = "INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, IN_TRAINING_OR_SCHOOL_YN";
        }
        else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY VISN_ID, IN_TRAINING_OR_SCHOOL_YN";
        }
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String active = "IN_TRAINING_OR_SCHOOL_YN = 'Y' ";


        Map<Long, VISTRosterPatientHistory> obj = new HashMap<Long, VISTRosterPatientHistory>();
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            List<String> whereConditions = new ArrayList<String>();

            // No active-row condition here; only the institution filter and the training flag
            // apply.
            appendInstitution(criteria, whereConditions, institutionCondition);

            StringBuffer sqlQuery = new StringBuffer(sql);
            if (whereConditions.size() > 0) {
                sqlQuery.append(" WHERE ");
                Iterator<String> whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext()) {
                    String curWhereCondition = whereCondIter.next();
                    if (i == 0) {
                        sqlQuery.append(curWhereCondition);
                    }
                    else {
                        sqlQuery.append(" AND " + curWhereCondition);
                    }
                    i++;
                }
            }
            // WHERE when no condition was written above, AND otherwise. Filtering on the
            // grouped column itself leaves at most one row per group, the 'Y' row.
            sqlQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append("IN_TRAINING_OR_SCHOOL_YN = 'Y' ");
            sqlQuery.append(groupByInstitutionKey);
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery.toString());
            while (rs.next()) {
                VISTRosterPatientHistory o = new VISTRosterPatientHistory();
                if (criteria.getGroupBy() == null) {
                    o.setInstitutionKey(0L);
                }
                else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
                    o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
                }
                else if (criteria.getGroupBy().equals("BY_VISN")) {
                    o.setInstitutionKey(rs.getLong("VISN_ID"));
                }
                // A key with no 'Y' row has no entry in the map.
                o.setCurrentlyEngaged(rs.getInt("COUNT"));
                obj.put(o.getInstitutionKey(), o);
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
        }

        // The nested ungrouped call adds the overall count under key 0.
        if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
            criteria.setGroupBy(null);
            obj.putAll(getVISTRosterPatientHisotry(criteria));
            criteria.setGroupBy("BY_VISN");

        }
        return obj;
    }

    /**
     *
     * @param criteria VISTRosterSummaryCriteriaDTO
     * @return Map<Long, VISTRosterWorkHistory>
     * @throws DAORetrievalException if data cannot be retrieved.
     */
    public static Map<Long, VISTRosterWorkHistory> getVISTRosterWorkHisotry(VISTRosterSummaryCriteriaDTO criteria)
            throws DAORetrievalException {
        // Same shape as the training count, for rows marked currently employed; the count is
        // stored as currentlyEmployed.
        String sql = "CURRENTLY_EMPLOYED_YN, COUNT(CURRENTLY_EMPLOYED_YN) AS COUNT  FROM VIST_SUMMARY_ELIGIB_TYPE_VIEW ";
        String groupByInstitutionKey = " ";
        String institutionCondition = "VISN_ID IN ";

        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY CURRENTLY_EMPLOYED_YN";
        }
        else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT INSTITUTION_KEY, " + sql;
            institutionCondition = "INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, CURRENTLY_EMPLOYED_YN";
        }
        else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY VISN_ID, CURRENTLY_EMPLOYED_YN";
        }
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String active = "CURRENTLY_EMPLOYED_YN = 'Y' ";


        Map<Long, VISTRosterWorkHistory> obj = new HashMap<Long, VISTRosterWorkHistory>();
        ResultSet rs = null;
        Statement stmt = null;
        Connection conn = null;
        try {
            List<String> whereConditions = new ArrayList<String>();

            appendInstitution(criteria, whereConditions, institutionCondition);

            StringBuffer sqlQuery = new StringBuffer(sql);
            if (whereConditions.size() > 0) {
                sqlQuery.append(" WHERE ");
                Iterator<String> whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext()) {
                    String curWhereCondition = whereCondIter.next();
                    if (i == 0) {
                        sqlQuery.append(curWhereCondition);
                    }
                    else {
                        sqlQuery.append(" AND " + curWhereCondition);
                    }
                    i++;
                }
            }
            // WHERE when no condition was written above, AND otherwise. Filtering on the
            // grouped column leaves at most one row per group, the 'Y' row.
            sqlQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append("CURRENTLY_EMPLOYED_YN = 'Y' ");
            sqlQuery.append(groupByInstitutionKey);
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery.toString());
            while (rs.next()) {
                VISTRosterWorkHistory o = new VISTRosterWorkHistory();
                if (criteria.getGroupBy() == null) {
                    o.setInstitutionKey(0L);
                }
                else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
                    o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
                }
                else if (criteria.getGroupBy().equals("BY_VISN")) {
                    o.setInstitutionKey(rs.getLong("VISN_ID"));
                }
                // A key without any 'Y' row gets no entry.
                o.setCurrentlyEmployed(rs.getInt("COUNT"));
                obj.put(o.getInstitutionKey(), o);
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
        }

        if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
            criteria.setGroupBy(null);
            // The nested ungrouped call adds key 0.
            obj.putAll(getVISTRosterWorkHisotry(criteria));
            criteria.setGroupBy("BY_VISN");

        }
        return obj;
    }

	/**
	 * Counts vision loss diagnoses of the given diagnosis order per institution or per VISN,
	 * listing every vision_loss code for each key so codes without patients still appear. Active
	 * codes always get an entry; inactive codes only when their count is above 0, and their counts
	 * also add to totalIcd9. For BY_VISN the combined totals are built under key 0 in the same
	 * pass, without a nested call.
	 */
	public static Map<Long, VISTRosterPrimaryVisionLoss> getVISTRosterVisionLoss(VISTRosterSummaryCriteriaDTO criteria, int diagnosisOrder) throws DAORetrievalException {
		String sqlAll = "SELECT VC.DESCRIPTION, VC.ACTIVE_YN, " +
						"NVL(VS.CNT,0) FROM " +
						"VALID_CODES VC " +
						"LEFT JOIN " +
						"(SELECT DESCRIPTION, COUNT(DESCRIPTION) cnt " +
						"FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? GROUP BY DESCRIPTION) VS " +
						"ON VC.DESCRIPTION=VS.DESCRIPTION "+
						"WHERE CODE_TYPE='vision_loss' "+ 
						"ORDER BY ACTIVE_YN, DESCRIPTION";
		
		// VC1 takes each listed institution that has at least one diagnosis of this order and
		// crosses it with every vision_loss code. The left join then adds that institution's count
		// per description, and NVL turns a missing count into 0.
		String sqlInst = "SELECT VC1.INSTITUTION_KEY AS ID, VC1.DESCRIPTION, VC1.ACTIVE_YN, NVL(VS1.CNT,0) AS CNT FROM " +
						"(SELECT VS.INSTITUTION_KEY, VC.DESCRIPTION, VC.ACTIVE_YN FROM " +
						"(SELECT INSTITUTION_KEY FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? AND INSTITUTION_KEY IN ({In_Clause}) " +
						"GROUP BY INSTITUTION_KEY) VS " +
						"CROSS JOIN VALID_CODES VC " +
						"WHERE VC.CODE_TYPE='vision_loss' " +
						"ORDER BY VS.INSTITUTION_KEY, ACTIVE_YN, DESCRIPTION) VC1 " +
						"LEFT JOIN " +
						"(SELECT INSTITUTION_KEY, DESCRIPTION, COUNT(DESCRIPTION) cnt " +
						"FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? " +
						"GROUP BY INSTITUTION_KEY,DESCRIPTION) VS1 " +
						"ON VC1.DESCRIPTION=VS1.DESCRIPTION AND VC1.INSTITUTION_KEY=VS1.INSTITUTION_KEY " +
						"ORDER BY VC1.INSTITUTION_KEY, VC1.ACTIVE_YN, VC1.DESCRIPTION";
		
		// T2 crosses each listed VISN present in the view with every vision_loss code, and T1
		// holds the counts per VISN and code. The right join keeps every T2 pair, and NVL gives 0
		// where T1 has no count.
		String sqlVISN = 	"SELECT T2.VISN_ID AS ID, T2.VALID_CODE_KEY, T2.DESCRIPTION, T2.ACTIVE_YN, NVL(T1.CNT,0) CNT FROM "+ 
							"(SELECT VS.VISN_ID, VC.VALID_CODE_KEY, VC.DESCRIPTION, VC.ACTIVE_YN, VS.CNT "+
							"FROM VALID_CODES VC "+
							"LEFT JOIN "+ 
							"(SELECT VISN_ID,DESCRIPTION, COUNT(DESCRIPTION) cnt "+
							"FROM VIST_SUMMARY_VISION_LOSS_VIEW "+
							"WHERE DIAGNOSIS_ORDER=? "+
							"GROUP BY VISN_ID, DESCRIPTION) VS "+
							"ON VC.DESCRIPTION=VS.DESCRIPTION "+
							"WHERE CODE_TYPE='vision_loss' "+
							"ORDER BY VS.VISN_ID, VC.ACTIVE_YN, VC.DESCRIPTION) T1 "+
							"RIGHT JOIN "+
							"(SELECT vs.VISN_ID, VC.VALID_CODE_KEY, VC.ACTIVE_YN, VC.DESCRIPTION "+
							"FROM vist_summary_vision_loss_view vs CROSS JOIN valid_codes vc "+
							"WHERE VC.CODE_TYPE='vision_loss'  "+
							"AND VISN_ID IN ({In_Clause}) "+
							"GROUP BY vs.visn_id, VC.VALID_CODE_KEY, VC.ACTIVE_YN, "+
							"VC.DESCRIPTION ORDER BY VS.VISN_ID) T2 "+
							"ON T1.VALID_CODE_KEY = T2.VALID_CODE_KEY AND T1.VISN_ID = T2.VISN_ID "+
							"ORDER BY T2.VISN_ID, T2.ACTIVE_YN, T2.DESCRIPTION";
		Map<Long, VISTRosterPrimaryVisionLoss> out = new HashMap<Long, VISTRosterPrimaryVisionLoss>();
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		Connection conn = null;
		try {
			conn = getConnection();
			// groupBy must be non-null here; any value other than BY_VISN runs the institution
			// query.
			if(criteria.getGroupBy().equals("BY_VISN")) {
				Object[] arr = criteria.getFromInstitutions().toArray();
				StringBuilder sb = new StringBuilder("");
				// One placeholder per key replaces {In_Clause}: keys 3 and 7 give " ?, ?".
				for(int i=0; i<arr.length; i++) {
					sb.append(" ?");
					if(i!=arr.length-1) {
						sb.append(",");
					}
				}
				sqlVISN = sqlVISN.replace("{In_Clause}", sb.toString());

				log.debug(sqlVISN);
				ps = conn.prepareCall(sqlVISN);
				// In the VISN query the diagnosis order inside T1 comes before the keys inside T2:
				// with keys 3 and 7, parameter 1 is the order, 2 is 3 and 3 is 7.
				ps.setInt(1, diagnosisOrder);
				int idx = 0;
				for(int i=0; i<arr.length; i++){idx = i+2;ps.setLong(idx, (Long)arr[i]);}
			} else {
				Object[] arr = criteria.getFromInstitutions().toArray();
				StringBuilder sb = new StringBuilder("");
				for(int i=0; i<arr.length; i++) {
					sb.append(" ?");
					if(i!=arr.length-1) {
						sb.append(",");
					}
				}
				sqlInst = sqlInst.replace("{In_Clause}", sb.toString());
				
				log.debug(sqlInst);
				ps = conn.prepareCall(sqlInst);
				// In the institution query the keys sit between two diagnosis order placeholders:
				// keys 10 and 20 bind 1 = order, 2 = 10, 3 = 20 and 4 = order. idx ends at the
				// last key's index, so idx+1 is the trailing placeholder.
				ps.setInt(1, diagnosisOrder);
				int idx = 0;
				for(int i=0; i<arr.length; i++){idx = i+2;ps.setLong(idx, (Long)arr[i]);}
				ps.setInt(idx+1, diagnosisOrder);
			}
			
			rs = ps.executeQuery();
			while(rs.next()) {
				String yn = rs.getString("ACTIVE_YN");
				String descripiton = rs.getString("DESCRIPTION");
				// ID is the institution key or VISN id, depending on which query ran.
				Long id = rs.getLong("ID");
				Integer cnt = rs.getInt("CNT");
				
				//Handle BY_VISN data: also accumulate the combined totals under key 0
				if(criteria.getGroupBy().equals("BY_VISN")) {
					// Key 0 is created on the first row of a BY_VISN run and then shared by every
					// row.
					if(out.get(Long.valueOf(0)) == null) {
						VISTRosterPrimaryVisionLoss o = new VISTRosterPrimaryVisionLoss();
						out.put(Long.valueOf(0), o);
					}
					VISTRosterPrimaryVisionLoss o = out.get(Long.valueOf(0));
					// An active code gets an entry on first sight even with count 0, then is added
					// to. The same description arrives once per VISN, so key 0 sums them: counts 2
					// and 3 give 5.
					if("Y".equals(yn)) {
						VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(Long.valueOf(0)).getIcd().get(descripiton);
						if(vl == null) {
							vl = o.new VisionLoss();
							vl.setDescription(descripiton);
							vl.setTotal(cnt);
							o.getIcd().put(descripiton, vl);
						} else {
							vl.setTotal(vl.getTotal() + cnt);
						}
					} else {
						// For an inactive code a zero count creates nothing, so inactive codes
						// without patients stay out of the map; a positive count creates the entry
						// marked with setIcd9(true).
						VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(Long.valueOf(0)).getIcd().get(descripiton);
						if(vl == null) {
							if(cnt>0) {
								vl = o.new VisionLoss();
								vl.setDescription(descripiton);
								vl.setTotal(cnt);
								vl.setIcd9(true);
								o.getIcd().put(descripiton, vl);
							}
						} else {
							vl.setTotal(vl.getTotal() + cnt);
						}
						// totalIcd9 grows by every inactive row's count; zero counts add nothing.
						o.setTotalIcd9(o.getTotalIcd9() + cnt);
					}	
				}
				
				//Accumulate totals per id
				if(out.get(id) == null) {
					// The same rules then apply to the row's own key, giving each institution or
					// VISN its own entry map.
					VISTRosterPrimaryVisionLoss o = new VISTRosterPrimaryVisionLoss();
					out.put(id, o);
				}
				VISTRosterPrimaryVisionLoss o = out.get(id);
				if("Y".equals(yn)) {
					VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(id).getIcd().get(descripiton);
					if(vl == null) {
						vl = o.new VisionLoss();
						vl.setDescription(descripiton);
						vl.setTotal(cnt);
						o.getIcd().put(descripiton, vl);
					} else {
						vl.setTotal(vl.getTotal() + cnt);
					}
				} else {
					VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(id).getIcd().get(descripiton);
					if(vl == null) {
						if(cnt>0) {
							vl = o.new VisionLoss();
							vl.setDescription(descripiton);
							vl.setTotal(cnt);
							vl.setIcd9(true);
							o.getIcd().put(descripiton, vl);
						}
					} else {
						vl.setTotal(vl.getTotal() + cnt);
					}
					// Per key, each description arrives once, so an existing entry only occurs
					// when the query repeats a description for that key.
					o.setTotalIcd9(o.getTotalIcd9() + cnt);
				}				
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException(
					"Unable to retrieve vission loss data connection", e);
		} catch(SQLException e) {
            log.error("Error getting vission loss data", e);
            throw new DAORetrievalException("Unable to retrieve vission loss data", e);
		} catch(Exception e) {
            log.error("Error getting vission loss data", e);
            throw new DAORetrievalException("Unable to retrieve vission loss data", e);
		} finally {
            try{ if(rs!=null) rs.close();}catch(SQLException e){log.warn("Unable to close result set.");}
            try{if(ps!=null) ps.close();}catch(SQLException e){log.warn("Unable to close statement.");}
            try{if(conn!=null) conn.close();}catch(SQLException e){log.warn("Unable to close connection.");}
		}
		return out;
	}
	
	
	
	/**
	 * Older form that reads per-description sums from the vision loss summary view grouped by key
	 * and description, hands each row to setValueByDescription, and adds every row's
	 * EYE_DIAGNOSIS_TOTAL into its key's total.
	 */
	@Deprecated
	public static Map<Long, VISTRosterPrimaryVisionLoss> getVISTRosterPrimaryVisionLoss(VISTRosterSummaryCriteriaDTO criteria, int diagnosisOrder) throws DAORetrievalException {
		String sql = "DESCRIPTION, SUM(DIABETIC_RETINOPATHY) AS DIABETIC_RETINOPATHY, SUM(MACULAR_DEGENERATION) AS MACULAR_DEGENERATION, " +
				"SUM(RETINAL_DETACHMENT) AS RETINAL_DETACHMENT,SUM(OPTIC_ATROPHY) AS OPTIC_ATROPHY, SUM(HISTOPLASMOSIS) AS HISTOPLASMOSIS, " +
				"SUM(RETINAL_VASCULAR_OCCLUSION) AS RETINAL_VASCULAR_OCCLUSION, SUM(CHORIOID_RETINAL) AS CHORIOID_RETINAL, " +
				"SUM(CEREBROVASCULAR) AS CEREBROVASCULAR, SUM(RETINAL_DISORDER) AS RETINAL_DISORDER, SUM(APHAKIA) AS APHAKIA, " +
				"SUM(TRAUMA) AS TRAUMA, SUM(CATARACT) AS CATARACT, SUM(CORNEAL_DISEASE) AS CORNEAL_DISEASE, " +
				"SUM(GLAUCOMA) AS GLAUCOMA, SUM(DIAGNOSIS_ORDER) AS DIAGNOSIS_ORDER, SUM(OPTIC_NERVE) AS OPTIC_NERVE, " +
				"SUM(RETINITIS_PIGMENTOSA) AS RETINITIS_PIGMENTOSA,SUM( MACULAR_DISEASE) AS MACULAR_DISEASE, SUM(OTHER) AS OTHER, " +
				"SUM(HEMANIA_BILATE_FIELD_DEF) AS HEMANIA_BILATE_FIELD_DEF, SUM(SOLAR_BURNS) AS SOLAR_BURNS," +
				"SUM(STARGARDTS) AS STARGARDTS, SUM(UNKNOWN) AS UNKNOWN, SUM(NO_DIAGNOSIS) AS NO_DIAGNOSIS, " +
				"SUM(CHORIORETINITIS) AS CHORIORETINITIS, SUM(NOT_APPLICABLE) AS NOT_APPLICABLE, " +
				"SUM(EYE_DIAGNOSIS_TOTAL) AS EYE_DIAGNOSIS_TOTAL, " +
				"SUM(DIA_RECTINO_PROLIFER) AS DIA_RECTINO_PROLIFER, " +
				"SUM(DIA_RECTINO_BACK_NONPROLIFER) AS DIA_RECTINO_BACK_NONPROLIFER, " +
				"SUM(MAC_DEGENERATION_DRY) AS MAC_DEGENERATION_DRY, " +
				"SUM(MAC_DEGENERATION_WET) AS MAC_DEGENERATION_WET " +
				"  FROM " +
				"  VIST_SUMMARY_VISION_LOSS_VIEW ";

		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";	
		// Every form also groups by DESCRIPTION, so a key gets one row per description.
		if (criteria.getGroupBy()==null) {
			sql = "SELECT " + sql;
			groupByInstitutionKey = " GROUP BY DESCRIPTION";
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT INSTITUTION_KEY, " + sql;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, DESCRIPTION";
		}else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VISN_ID, DESCRIPTION";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		// The diagnosis order is an int written into the SQL text, not bound.
		String active = "DIAGNOSIS_ORDER = "+diagnosisOrder+" ";
		Map<Long, VISTRosterPrimaryVisionLoss> obj = new HashMap<Long, VISTRosterPrimaryVisionLoss>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {
			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);
			// Construct the full query
			StringBuffer sqlQuery = new StringBuffer(sql);

			if (whereConditions.size() > 0) {
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i=0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if(i==0){ sqlQuery.append(curWhereCondition); }
					else {sqlQuery.append(sqlAnd + curWhereCondition);}
					i++;
				}
			}
			
			// The diagnosis order filter is joined after the institution conditions with AND, or
			// starts the WHERE clause. GROUP BY has to come after the whole WHERE clause.
			sqlQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append(active);
			sqlQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			VISTRosterPrimaryVisionLoss o = null;
			while(rs.next()) {
				o = null;
				
				// The three grouping values all pass this test; any other value leaves the row
				// unread.
				if ((criteria.getGroupBy()==null) || 
					(criteria.getGroupBy().equals("BY_INSTITUTION")) ||
					(criteria.getGroupBy().equals("BY_VISN"))){
					
					if (criteria.getGroupBy()==null){
						// The first row for a key creates the object with that row's total, later
						// rows add theirs: descriptions with totals 4 and 6 give 10.
						if (obj.get(Long.valueOf(0))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(Long.valueOf(0));
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(Long.valueOf(0));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						// setValueByDescription receives the description and the whole row and
						// reads from the row itself.
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
						
					} else if (criteria.getGroupBy().equals("BY_INSTITUTION")){
						if (obj.get(rs.getLong("INSTITUTION_KEY"))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(rs.getLong("INSTITUTION_KEY"));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						// set source values
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
						
					} else if (criteria.getGroupBy().equals("BY_VISN")){
						if (obj.get(rs.getLong("VISN_ID"))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(rs.getLong("VISN_ID"));
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(rs.getLong("VISN_ID"));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						// set source values
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
					}
				}								
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException(
					"Unable to retrieve referral data", e);
		} catch(SQLException e) {
            log.error("Error getting getReferralRosterListByFromInstitution data", e);
            throw new DAORetrievalException(
                    "Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch(Exception e) {
            log.error("Error getting getReferralRosterListByFromInstitution data", e);
            throw new DAORetrievalException(
                            "Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} finally {
            try{ if(rs!=null) rs.close();}catch(SQLException e){log.warn("Unable to close result set.");}
            try{if(stmt!=null) stmt.close();}catch(SQLException e){log.warn("Unable to close statement.");}
            try{if(conn!=null) conn.close();}catch(SQLException e){log.warn("Unable to close connection.");}
		}
		
		//If grouping by VISN, also add the ungrouped totals (key 0) to the output map.
		if(criteria.getGroupBy()!=null && criteria.getGroupBy().equals("BY_VISN")) {
			// The nested ungrouped call adds key 0.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterPrimaryVisionLoss(criteria, diagnosisOrder));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;
	}

	/**
	 * Retrieve the VIST acuity and field report data
	 *
	 * @param criteria
	 *            - The search criteria for the data to be retrieved
	 * @return Map of institution key to VISTRosterAcuityField - data in VO form
	 * @throws DAORetrievalException
	 *             - when the data cannot be retrieved
	 */
	public static Map<Long, VISTRosterAcuityField> getVISTRosterAcuityField(VISTRosterSummaryCriteriaDTO criteria)
			throws DAORetrievalException {
		// Sums the paired _VALE/_VARE and _VFLE/_VFRE band counts and their totals from the acuity
		// and field summary view; no active or date condition is applied.
		String sql = "SUM(ONE_BY_200_VALE) AS ONE_BY_200_VALE, SUM(ONE_BY_200_VARE) AS ONE_BY_200_VARE,"
				+ " SUM(TWENTY_BY_40_VALE) AS TWENTY_BY_40_VALE, SUM(TWENTY_BY_40_VARE) AS TWENTY_BY_40_VARE,"
				+ " SUM(TWENTY_BY_70_VALE) AS TWENTY_BY_70_VALE, SUM(TWENTY_BY_70_VARE) AS TWENTY_BY_70_VARE,"
				+ " SUM(SIX_BY_200_VALE) AS SIX_BY_200_VALE, SUM(SIX_BY_200_VARE) AS SIX_BY_200_VARE,"
				+ " SUM(THIRTY_BETTER_VALE) AS THIRTY_BETTER_VALE, SUM(THIRTY_BETTER_VARE) AS THIRTY_BETTER_VARE,"
				+ " SUM(HAND_MOTION_VALE) AS HAND_MOTION_VALE, SUM(HAND_MOTION_VARE) AS HAND_MOTION_VARE,"
				+ " SUM(NO_LIGHT_VALE) AS NO_LIGHT_VALE, SUM(NO_LIGHT_VARE) AS NO_LIGHT_VARE,"
				+ " SUM(UNKNOWN_VALE) AS UNKNOWN_VALE, SUM(UNKNOWN_VARE) AS UNKNOWN_VARE,"
				+ " SUM(TOTAL_VALE) AS TOTAL_VALE, SUM(TOTAL_VARE) AS TOTAL_VARE,"
				+ " SUM(FIVE_DEGREES_VFLE) AS FIVE_DEGREES_VFLE, SUM(FIVE_DEGREES_VFRE) AS FIVE_DEGREES_VFRE,"
				+ " SUM(SIX_TO20_DEGREES_VFLE) AS SIX_TO20_DEGREES_VFLE, SUM(SIX_TO20_DEGREES_VFRE) AS SIX_TO20_DEGREES_VFRE,"
				+ " SUM(DEG_21_30_VFLE) AS DEG_21_30_VFLE, SUM(DEG_21_30_VFRE) AS DEG_21_30_VFRE,"
				+ " SUM(MORE_THAN_30_VFLE) AS MORE_THAN_30_VFLE, SUM( MORE_THAN_30_VFRE) AS MORE_THAN_30_VFRE,"
				+ " SUM(NOT_APPLICABLE_VFLE) AS NOT_APPLICABLE_VFLE, SUM(NOT_APPLICABLE_VFRE) AS NOT_APPLICABLE_VFRE,"
				+ " SUM(UNKNOWN_VFLE) AS UNKNOWN_VFLE, SUM(UNKNOWN_VFRE) AS UNKNOWN_VFRE,"
				+ " SUM(TOTAL_VFLE) AS TOTAL_VFLE, SUM(TOTAL_VFRE) AS TOTAL_VFRE" + " FROM VIST_SUMMARY_ACUITY_FIELD_VIEW ";

		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

		if (criteria.getGroupBy() == null) {
			sql = "SELECT " + sql;
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			// BY_INSTITUTION groups by PT_INSTITUTION_KEY and reads it back under that name, where
			// the other summaries use INSTITUTION_KEY.
			sql = "SELECT PT_INSTITUTION_KEY, " + sql;
			institutionCondition = "PT_INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY PT_INSTITUTION_KEY";
		} else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		Map<Long, VISTRosterAcuityField> obj = new HashMap<Long, VISTRosterAcuityField>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try {

			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);

			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;

				}
			}

			// With no fixed condition, an empty selection leaves the query without a WHERE clause.
			sqlQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}

			conn = getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlQuery.toString());
			while (rs.next()) {
				VISTRosterAcuityField o = new VISTRosterAcuityField();

				if (criteria.getGroupBy() == null) {
					o.setInstitutionKey(0L);
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					o.setInstitutionKey((rs.getLong("PT_INSTITUTION_KEY")));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey((rs.getLong("VISN_ID")));
				}
				o.setOneBy200VALE(rs.getInt("ONE_BY_200_VALE"));
				o.setOneBy200VARE(rs.getInt("ONE_BY_200_VARE"));
				o.setTwentyBy40VALE(rs.getInt("TWENTY_BY_40_VALE"));
				o.setTwentyBy40VARE(rs.getInt("TWENTY_BY_40_VARE"));
				o.setTwentyBy70VALE(rs.getInt("TWENTY_BY_70_VALE"));
				o.setTwentyBy70VARE(rs.getInt("TWENTY_BY_70_VARE"));
				o.setSixBy200VALE(rs.getInt("SIX_BY_200_VALE"));
				o.setSixBy200VARE(rs.getInt("SIX_BY_200_VARE"));
				o.setThirtyBetterVALE(rs.getInt("THIRTY_BETTER_VALE"));
				o.setThirtyBetterVARE(rs.getInt("THIRTY_BETTER_VARE"));
				o.setHandMotionVALE(rs.getInt("HAND_MOTION_VALE"));
				o.setHandMotionVARE(rs.getInt("HAND_MOTION_VARE"));
				o.setNoLightVALE(rs.getInt("NO_LIGHT_VALE"));
				o.setNoLightVARE(rs.getInt("NO_LIGHT_VARE"));
				o.setUnknownVALE(rs.getInt("UNKNOWN_VALE"));
				o.setUnknownVARE(rs.getInt("UNKNOWN_VARE"));
				o.setTotalVALE(rs.getInt("TOTAL_VALE"));
				o.setTotalVARE(rs.getInt("TOTAL_VARE"));
				o.setFiveDegreeVFLE(rs.getInt("FIVE_DEGREES_VFLE"));
				o.setFiveDegreeVFRE(rs.getInt("FIVE_DEGREES_VFRE"));
				o.setSixTo20DegreesVFLE(rs.getInt("SIX_TO20_DEGREES_VFLE"));
				o.setSixTo20DegreesVFRE(rs.getInt("SIX_TO20_DEGREES_VFRE"));
				o.setDeg2130VFLE(rs.getInt("DEG_21_30_VFLE"));
				o.setDeg2130VFRE(rs.getInt("DEG_21_30_VFRE"));
				o.setMoreThan30VFLE(rs.getInt("MORE_THAN_30_VFLE"));
				o.setMoreThan30VFRE(rs.getInt("MORE_THAN_30_VFRE"));
				o.setNotApplicableVFLE(rs.getInt("NOT_APPLICABLE_VFLE"));
				o.setNotApplicableVFRE(rs.getInt("NOT_APPLICABLE_VFRE"));
				o.setUnknownVFLE(rs.getInt("UNKNOWN_VFLE"));
				o.setUnknownVFRE(rs.getInt("UNKNOWN_VFRE"));
				o.setTotalVFLE(rs.getInt("TOTAL_VFLE"));
				o.setTotalVFRE(rs.getInt("TOTAL_VFRE"));

				// One row per key, so no entry is overwritten.
				obj.put(o.getInstitutionKey(), o);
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
		}
		// Grouped by VISN: also add the overall total under key 0
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			// The nested ungrouped call adds key 0.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterAcuityField(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		return obj;
	 }
	
	/**
	 * Retrieve the VIST Major Activity report data
	 *
	 * @param criteria
	 *            - The search criteria for the data to be retrieved
	 * @return Map of institution key to VISTRosterMajorActivity - data in VO form
	 * @throws DAORetrievalException
	 *             - when the data cannot be retrieved
	 */
	public static Map<Long, VISTRosterMajorActivity> getVISTRosterMajorActivity(
			VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		// Sums the major activity categories and their total from the major activity summary view.
		String sql = "SUM(VOL_WORK_10HRS_WK) AS VOL_WORK_10HRS_WK, SUM(NO_WELL_DEFINED_ACT) AS NO_WELL_DEFINED_ACT,"
				+ " SUM(EMP_FOR_PAY) AS EMP_FOR_PAY, SUM(TOTAL_MAJOR_ACTVITY) AS TOTAL_MAJOR_ACTVITY,"
				+ " SUM(RETIRED_APPROP_ACT) AS RETIRED_APPROP_ACT, SUM(TOO_ILL_TOO_DISABLED) AS TOO_ILL_TOO_DISABLED,"
				+ " SUM(NOT_KNOWN) AS NOT_KNOWN, SUM(EMG_IN_TRN_SCHOOL) AS EMG_IN_TRN_SCHOOL,"
				+ " SUM(EMG_EMPTY) AS EMG_EMPTY " + "  FROM VIST_SUMMARY_MAJOR_ACT_VIEW ";

		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

		if (criteria.getGroupBy() == null) {
			sql = "SELECT " + sql;
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT INSTITUTION_KEY, " + sql;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		} else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String active = "ACTIVE_YN = 'Y'";
		Map<Long, VISTRosterMajorActivity> obj = new HashMap<Long, VISTRosterMajorActivity>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try {

			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);
			// The active condition is added after the institution filter, so the list is never
			// empty and the WHERE clause is always written.
			whereConditions.add("ACTIVE_YN = 'Y'");

			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;

				}
			}

			sqlQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}

			conn = getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlQuery.toString());
			while (rs.next()) {
				VISTRosterMajorActivity o = new VISTRosterMajorActivity();

				if (criteria.getGroupBy() == null) {
					o.setInstitutionKey(0L);
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					o.setInstitutionKey((rs.getLong("INSTITUTION_KEY")));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey((rs.getLong("VISN_ID")));
				}

				o.setVolWork10HrsWK(rs.getInt("VOL_WORK_10HRS_WK"));
				o.setNoWellDefinedAct(rs.getInt("NO_WELL_DEFINED_ACT"));
				o.setEmpForPay(rs.getInt("EMP_FOR_PAY"));
				o.setTotalMajorActivity(rs.getInt("TOTAL_MAJOR_ACTVITY"));
				o.setRetiredAppropAct(rs.getInt("RETIRED_APPROP_ACT"));
				o.setToolIllTooDisabled(rs.getInt("TOO_ILL_TOO_DISABLED"));
				o.setNotKnown(rs.getInt("NOT_KNOWN"));
				o.setEmgInTrnSchool(rs.getInt("EMG_IN_TRN_SCHOOL"));
				o.setEmgEmpty(rs.getInt("EMG_EMPTY"));
				// One entry per key; the total is read from the view's own column.
				obj.put(o.getInstitutionKey(), o);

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
		}
		
		// Grouped by VISN: also add the overall total under key 0
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			criteria.setGroupBy(null);
			// The nested ungrouped call adds key 0.
			obj.putAll(getVISTRosterMajorActivity(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		return obj;
	 }
	
	/**
	 * Counts field visits in the date range per key and returns an entry for every listed key,
	 * with the count as text or "No Data" when the query found none; ungrouped, key 0 holds the
	 * overall count.
	 */
	public static Map<Long, VISTRosterFieldVisit> getVISTRosterFieldVisits(VISTRosterSummaryCriteriaDTO criteria)
			throws DAORetrievalException {
		String sql = "COUNT(*) AS COUNT "
				+ "  FROM VIST_FIELD_VISIT_VIEW   ";

		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

		if (criteria.getGroupBy() == null) {
			sql = "SELECT " + sql;
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT INSTITUTION_KEY, " + sql;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		} else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String afterFromDateCondition = "VISIT_DATE >= ";
		String beforeToDateCondition = "VISIT_DATE <= ";
		Map<Long, VISTRosterFieldVisit> obj = new HashMap<Long, VISTRosterFieldVisit>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try {

			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);
			// The visit date range runs from the from day's midnight, inclusive, to before the
			// midnight after toDate.
			appendFromAndToDate(criteria, whereConditions, "VISIT_DATE >= ", "VISIT_DATE < ");

			StringBuffer sqlQuery = new StringBuffer(sql);

			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;

				}
			}

			sqlQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}

			conn = getConnection();
			stmt = conn.createStatement();

			rs = stmt.executeQuery(sqlQuery.toString());
			// Counts are read as strings into an intermediate map by key, then matched against the
			// requested keys below.
			Map<Long, String> fieldVisitMap = new HashMap<Long, String>();
			while (rs.next()) {
				if (criteria.getGroupBy() == null) {
					fieldVisitMap.put(0L, rs.getString("COUNT"));
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					fieldVisitMap.put(rs.getLong("INSTITUTION_KEY"), rs.getString("COUNT"));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					fieldVisitMap.put(rs.getLong("VISN_ID"), rs.getString("COUNT"));
				}

			}

			// Key 0 is appended when ungrouped; an ungrouped COUNT(*) always returns a row, so key
			// 0 never shows "No Data".
			List<Long> fromInstitutions = new ArrayList<Long>(criteria.getFromInstitutions()); // need a separate copy
																								// to modify
			if (criteria.getGroupBy() == null) {
				fromInstitutions.add(new Long(0L));
			}

			// Every requested institution gets an entry, "No Data" when the query returned none
			if (fromInstitutions.size() > 0) {
				Iterator<Long> institutionsIter = fromInstitutions.iterator();
				while (institutionsIter.hasNext()) {
					long institutionKey = institutionsIter.next();
					String count = fieldVisitMap.get(institutionKey);
					VISTRosterFieldVisit o = new VISTRosterFieldVisit();
					// A listed key with no row gets "No Data", and a row for a key not in the list
					// is dropped, so with a grouping and an empty list the map stays empty.
					if (count != null) {
						o.setInstitutionKey(institutionKey);
						o.setCount(count);
					} else {
						o.setInstitutionKey(institutionKey);
						o.setCount("No Data");
					}
					obj.put(o.getInstitutionKey(), o);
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
		}
		
		// Grouped by VISN: also add the overall total under key 0
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			criteria.setGroupBy(null);
			// The nested ungrouped call adds key 0.
			obj.putAll(getVISTRosterFieldVisits(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		return obj;
	}

	/**
	 * Sums the review status counts per key from the annual review summary view within the date
	 * range, and attaches to each key its breakdown of completed reviews by type and location from
	 * getVISTRosterAnnualReviews2.
	 */
	public static Map<Long, VISTRosterAnnualReview> getVISTRosterAnnualReviews(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "  SUM(COULD_NOT_CONTACT_STS) AS COULD_NOT_CONTACT_STS, SUM(DECLINED_STS) AS DECLINED_STS, SUM(NO_SHOW_STS) AS NO_SHOW_STS,"+
		"SUM(COMPLETE_STS) AS COMPLETE_STS, SUM(TOTAL_STATUS) AS TOTAL_STATUS,  SUM(TOTAL_TYPE) AS TOTAL_TYPE, SUM(COMPONENT_TYPE) AS COMPONENT_TYPE, "+
		"SUM(FORMAL_TYPE) AS FORMAL_TYPE,  SUM(HOME_LOC) AS HOME_LOC,"+
		"SUM(OFFICE_LOC) AS OFFICE_LOC, SUM(OTHER_LOC) AS OTHER_LOC,  SUM(TELEPHONE_LOC) AS TELEPHONE_LOC, SUM(NO_VALUE_LOC) AS NO_VALUE_LOC, "+
		"SUM(TOTAL_LOCATION) AS TOTAL_LOCATION   FROM   VIST_SUMMARY_ANNUAL_REV_VIEW ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

        if(criteria.getGroupBy() == null){
			sql = "SELECT "+sql ;
        }
        else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT INSTITUTION_KEY, "+sql ;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		}
		else if( criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT VISN_ID, "+sql ;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}
		
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		// The range applies to REVIEW_DATE, with the to bound strict as appendFromAndToDate
		// expects.
		String afterFromDateCondition =	"REVIEW_DATE >= " ;
		String beforeToDateCondition =	"REVIEW_DATE < " ;

		Map<Long, VISTRosterAnnualReview> obj = new HashMap<Long, VISTRosterAnnualReview>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();
			
			// Add institution condition based on criteria
			appendInstitution(criteria, whereConditions, institutionCondition);
			
			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			// With no selection and no dates the query has no WHERE clause and sums every review.
			StringBuffer sqlQuery = new StringBuffer(sql);
			
			// If the number of where conditions is > 0, then append the where clause plus the condition to the query
			// otherwise just return all records...
			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
            
			sqlQuery.append(groupByInstitutionKey);
			
			if(log.isDebugEnabled()){
				log.debug("Referral roster by from Annual Reviews Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();
			
			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			
			while(rs.next()) {

				VISTRosterAnnualReview o = new  VISTRosterAnnualReview();
               
				// The ungrouped row gets key 0, which getVISTRosterAnnualReviews2 treats as "use
				// the criteria's selection".
				if(criteria.getGroupBy() == null)
				{
					o.setInstitutionKey(new Long(0));
				}
				else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if( criteria.getGroupBy().equals("BY_VISN")){
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}
				o.setCouldNotContactStatus(rs.getInt("COULD_NOT_CONTACT_STS"));
				o.setDeclinedStatus(rs.getInt("DECLINED_STS"));
				o.setNoShowStatus(rs.getInt("NO_SHOW_STS"));
				o.setCompleteStatus(rs.getInt("COMPLETE_STS"));
				o.setTotalStatus(rs.getInt("TOTAL_STATUS"));
				// One extra query per result row, made while this result set and connection stay
				// open, so the call holds two connections at once.
				o.setComponents(getVISTRosterAnnualReviews2(o.getInstitutionKey(), criteria));
				
				obj.put(o.getInstitutionKey(), o);
			}
		}
        catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}		
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);			
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}		
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}	
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}			
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}			
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}	
		}
		
		// For VISN grouping, also add the overall totals under key 0
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN"))
		{	
			// The nested ungrouped call adds key 0 with its own components.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterAnnualReviews(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return obj;
	}

	/**
	 * Lists completed Component: and Formal: reviews counted by type and location for one key, or
	 * for the criteria's selection when the key is 0, within the criteria's dates, sorted by type
	 * and location.
	 */
	private static List<VISTRosterAnnualReviewComponent> getVISTRosterAnnualReviews2(Long currentId,
																					 VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "SELECT REVIEW_TYPE, REVIEW_LOCATION, count(REVIEW_LOCATION) AS CNT FROM VIST_SUMMARY_ANNUAL_REV_VIEW ";

		// The fixed conditions end with " AND " so the first dynamic condition can follow
		// directly.
		String sqlWhere = " WHERE REVIEW_STATUS='Complete:' AND " +
				"(REVIEW_TYPE='Component:' OR REVIEW_TYPE='Formal:') AND ";


		String sqlAnd = " AND ";

		String afterFromDateCondition =	"REVIEW_DATE >= " ;
		String beforeToDateCondition =	"REVIEW_DATE < " ;
		String groupBy = " GROUP BY REVIEW_TYPE, REVIEW_LOCATION ORDER BY REVIEW_TYPE, REVIEW_LOCATION ";
		String institutionCondition = "VISN_ID IN ";

		// Only BY_INSTITUTION filters on INSTITUTION_KEY; null and BY_VISN filter on VISN_ID.
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_INSTITUTION"))
		{
			institutionCondition = "INSTITUTION_KEY IN ";
		}

		List<VISTRosterAnnualReviewComponent> obj = new ArrayList<VISTRosterAnnualReviewComponent>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();

			// A non-zero id restricts to that institution or VISN; zero uses the criteria's selection
			if(currentId != 0)
			{
				// A non-zero id becomes a one-key condition written as text, for example "VISN_ID
				// IN (7)", and the criteria's selection is ignored.
				whereConditions.add(institutionCondition + "(" + currentId + ")");
			}
			else
			{
				// With id 0 the criteria's whole selection applies, or none when it is empty.
				appendInstitution(criteria, whereConditions, institutionCondition);
			}

			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);



			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);


				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			} else {
				// With no dynamic condition the trailing " AND " is cut at its last occurrence, so
				// the clause ends right after the closing parenthesis of the type test.
				sqlQuery.append(sqlWhere.substring(0, sqlWhere.lastIndexOf(sqlAnd)));
			}

			sqlQuery.append(groupBy);

			if(log.isDebugEnabled()){
				log.debug("Referral roster by from Annual Reviews 2 Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();

			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());

			while(rs.next()) {

				// count(REVIEW_LOCATION) skips NULLs, so reviews with no location form a group
				// whose count is 0.
				VISTRosterAnnualReviewComponent o = new VISTRosterAnnualReviewComponent(
						rs.getString("REVIEW_TYPE"),
						rs.getString("REVIEW_LOCATION"),
						rs.getInt("CNT")
				);

				obj.add(o);
			}
		}
		catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}


		return obj;
	}
	/**
	 * Sums education event counts per key by audience, training length, day length and group size
	 * from the education summary view, for events starting within the range.
	 */
	public static Map<Long, VISTRosterEducationService> getVISTRosterEducationService(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		// The SHORT and MEDIUM sums are aliased SHORT_TRAINING and MEDIUM_TRAINING, the names read
		// back below.
		String sql = "SUM(COMMUNITY_AGENCY_BLIND) AS COMMUNITY_AGENCY_BLIND, SUM(NON_VA_EYE_CLINIC) AS NON_VA_EYE_CLINIC, "+
		" SUM(NURSING_HOME_GROUP) AS NURSING_HOME_GROUP, SUM(OTHER) AS OTHER,SUM(STATE_AGENCY_BLIND) AS STATE_AGENCY_BLIND, "+
		"SUM(VBA_STAFF) AS VBA_STAFF,  SUM(VHA_STAFF) AS VHA_STAFF, "+
		"SUM(VETERANS_SERVICE_ORGANIZATION) AS VETERANS_SERVICE_ORGANIZATION, SUM(TARGET_AUDIENCE_TOTAL) AS TARGET_AUDIENCE_TOTAL, "+
		"SUM(SHORT) AS SHORT_TRAINING, SUM(MEDIUM) AS MEDIUM_TRAINING, "+
		"SUM(LONG_TRAINING) AS LONG_TRAINING,  SUM(HALF_DAY) AS HALF_DAY, SUM(FULL_DAY) AS FULL_DAY, SUM(TYPE_TOTAL) AS TYPE_TOTAL, "+
		" SUM(ONE_PERSON) AS ONE_PERSON, SUM(SMALL_GROUP) AS SMALL_GROUP, SUM(MEDIUM_GROUP) AS MEDIUM_GROUP, "+
		"SUM(LARGE_GROUP) AS LARGE_GROUP, SUM(GROUP_TOTAL) AS GROUP_TOTAL  FROM VIST_SUMMARY_EDUCATION_VIEW ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

        if(criteria.getGroupBy() == null){
			sql = "SELECT "+sql ;
        }
        else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT INSTITUTION_KEY, "+sql ;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		}
		else if( criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT VISN_ID, "+sql ;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}
		
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		// The range applies to START_DATE.
		String afterFromDateCondition =	"START_DATE >= " ;
		String beforeToDateCondition =	"START_DATE < " ;

		Map<Long, VISTRosterEducationService> obj = new HashMap<Long, VISTRosterEducationService>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();
			
			// Add institution condition based on criteria
			appendInstitution(criteria, whereConditions, institutionCondition);
			
			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			// There is no fixed condition, so an empty selection and no dates leave the query
			// without a WHERE clause.
			StringBuffer sqlQuery = new StringBuffer(sql);
			
			// If the number of where conditions is > 0, then append the where clause plus the condition to the query
			// otherwise just return all records...
			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
            
			sqlQuery.append(groupByInstitutionKey);
			
			if(log.isDebugEnabled()){
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();
			
			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			
			while(rs.next()) {
                 VISTRosterEducationService o = new VISTRosterEducationService();
				if(criteria.getGroupBy() == null)
				{
					o.setInstitutionKey(new Long(0));
				}
				else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if( criteria.getGroupBy().equals("BY_VISN")){
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}
				o.setCommunityAgencyBlind(rs.getInt("COMMUNITY_AGENCY_BLIND"));
				o.setNonVAEyeClinic(rs.getInt("NON_VA_EYE_CLINIC"));
				o.setNursingHomeGroup(rs.getInt("NURSING_HOME_GROUP"));
				o.setOther(rs.getInt("OTHER"));
				o.setStateAgencyBlind(rs.getInt("STATE_AGENCY_BLIND"));
				o.setVbaStaff(rs.getInt("VBA_STAFF"));
				o.setVhaStaff(rs.getInt("VHA_STAFF"));
				o.setVeteransServiceOrganization(rs.getInt("VETERANS_SERVICE_ORGANIZATION"));
				o.setTargetAudienceTotal(rs.getInt("TARGET_AUDIENCE_TOTAL"));

                o.setShortTraining(rs.getInt("SHORT_TRAINING"));
				o.setMediumTraining(rs.getInt("MEDIUM_TRAINING"));
				o.setLongTraining(rs.getInt("LONG_TRAINING"));

				o.setHalfDay(rs.getInt("HALF_DAY"));
				o.setFullDay(rs.getInt("FULL_DAY"));
				o.setTypeTotal(rs.getInt("TYPE_TOTAL"));

				o.setOnePerson(rs.getInt("ONE_PERSON"));
				o.setSmallGroup(rs.getInt("SMALL_GROUP"));
                o.setMediumGroup(rs.getInt("MEDIUM_GROUP"));
				o.setLargeGroup(rs.getInt("LARGE_GROUP"));
                o.setGroupTotal(rs.getInt("GROUP_TOTAL"));


				// One row per key, so each put adds a new entry.
				obj.put(o.getInstitutionKey(), o);
			}
		}
        catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}		
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);			
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}		
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}	
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}			
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}			
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}	
		}
		
		// For VISN grouping, also add the overall totals under key 0
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN"))
		{	
			criteria.setGroupBy(null);
			// The nested ungrouped call adds key 0.
			obj.putAll(getVISTRosterEducationService(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return obj;
	}

	/**
	 * Sums the rejection reasons, keyed by institution, VISN or 0 for the overall total.
	 */
	public static Map<Long, VISTRosterRejectReason> getVISTRosterRejectReason(VISTRosterSummaryCriteriaDTO options) throws DAORetrievalException {
		// One SUM per rejection reason plus the total; the SELECT prefix is chosen below and put
		// in front.
		String sumStr = " SUM(CANNOT_CONTACT) AS CANNOT_CONTACT, " + " SUM(DECEASED) AS DECEASED, "
				+ " SUM(INCOMPLETE_APP) AS INCOMPLETE_APP, " + " SUM(MEDICAL_UNSTABLE) AS MEDICAL_UNSTABLE, "
				+ " SUM(NOT_ELIGIBLE_VA_CARE) AS NOT_ELIGIBLE_VA_CARE, " + " SUM(PERSONAL_STATUS) AS PERSONAL_STATUS, "
				+ " SUM(PSYCHOLOGICAL_STATUS) AS PSYCHOLOGICAL_STATUS, " + " SUM(REFERRED_TO_BROS) AS REFERRED_TO_BROS, "
				+ " SUM(REFERRED_TO_VIST) AS REFERRED_TO_VIST, " + " SUM(THREE_STRIKE_RULE) AS THREE_STRIKE_RULE, "
				+ " SUM(VISUAL_STATUS) AS VISUAL_STATUS, " + " SUM(TOTAL_REJECTS) AS TOTAL_REJECTS " + " FROM VIST_SUMMARY_REJECTED_RSN_VIEW ";

		String groupByStr1 = " ";
		String groupByStr3 = " ";
		String onCondition = "VISN_ID IN ";

		// The prefix carries the key column for grouped forms; ungrouped it is just "SELECT ".
		if (options.getGroupBy() == null) {
			groupByStr1 = "SELECT ";
		} else if (options.getGroupBy().equals("BY_INSTITUTION")) {
			groupByStr1 = "SELECT INSTITUTION_KEY, ";
			groupByStr3 = " GROUP BY INSTITUTION_KEY";
			onCondition = "INSTITUTION_KEY IN ";
		} else if (options.getGroupBy().equals("BY_VISN")) {
			groupByStr1 = "SELECT VISN_ID, ";
			groupByStr3 = " GROUP BY VISN_ID";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String sql = groupByStr1 + sumStr;
		String afterFromDateCondition = "DATE_CREATED >= ";
		String beforeToDateCondition = "DATE_CREATED <= ";

		Map<Long, VISTRosterRejectReason> obj = new HashMap<Long, VISTRosterRejectReason>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {
			int i;
			String curWhereCondition;
			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(options, whereConditions, onCondition);
			// The range applies to DATE_CREATED, from the from day's midnight to before the
			// midnight after toDate.
			appendFromAndToDate(options, whereConditions, "DATE_CREATED >= ", "DATE_CREATED < ");

			StringBuffer sqlQuery = new StringBuffer(sql);
			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				i = 0;
				while (whereCondIter.hasNext()) {
					curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}

			sqlQuery.append(groupByStr3);
			
			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());

			VISTRosterRejectReason o = null;
			// Each row becomes a new object; grouping gives one row per key, ungrouped one row
			// keyed 0.
			while (rs.next()) {
				o = new VISTRosterRejectReason();
				if (options.getGroupBy() == null) {
					o.setInstitutionKey(0L);
				} else if (options.getGroupBy().equals("BY_INSTITUTION")) {
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				} else if (options.getGroupBy().equals("BY_VISN")) {
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}
				o.setCannotContact(rs.getInt("CANNOT_CONTACT"));
				o.setDeceased(rs.getInt("DECEASED"));
				o.setIncompleteApp(rs.getInt("INCOMPLETE_APP"));
				o.setMedicalUnstable(rs.getInt("MEDICAL_UNSTABLE"));
				o.setNotEligibleVACare(rs.getInt("NOT_ELIGIBLE_VA_CARE"));
				o.setPersonalStatus(rs.getInt("PERSONAL_STATUS"));
				o.setPsychologicalStatus(rs.getInt("PSYCHOLOGICAL_STATUS"));
				o.setReferredToBROS(rs.getInt("REFERRED_TO_BROS"));
				o.setReferredToVIST(rs.getInt("REFERRED_TO_VIST"));
				o.setThreeStrikeRule(rs.getInt("THREE_STRIKE_RULE"));
				o.setVisualStatus(rs.getInt("VISUAL_STATUS"));
				o.setTotalRejects(rs.getInt("TOTAL_REJECTS"));

				obj.put(o.getInstitutionKey(), o);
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
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close statement.");
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close connection.");
			}
		}

		// Stays empty unless grouped by VISN, when it receives the nested ungrouped map keyed 0,
		// merged into the result.
		Map<Long, VISTRosterRejectReason> obj2 = new HashMap<Long, VISTRosterRejectReason>();

		// by VISN, the overall total is added as well under key 0
		if (options.getGroupBy() != null && options.getGroupBy().equals("BY_VISN")) {
			options.setGroupBy(null);
			obj2 = getVISTRosterRejectReason(options);
			obj.putAll(obj2);
			options.setGroupBy("BY_VISN");
		}

		return obj;
	}

	/**
	 * Sums the single BRC referrals per submitted, admitted and discharged status,
	 * keyed by institution, VISN or 0 for the overall total.
	 */
	public static Map<Long, VISTRosterSingBRCRef> getVISTRosterSingBRCRef(VISTRosterSummaryCriteriaDTO options) throws DAORetrievalException {
		// Three aggregate SELECTs that differ only in the literal APP_STATUS label; the label
		// tells the rows apart after the UNION.
		String sumStr = " 'SUBMITTED' AS APP_STATUS, "
				+ " SUM(PGM_BRC_CAT_FIRST) AS PGM_BRC_CAT_FIRST, SUM(PGM_BRC_CAT_ADDL) AS PGM_BRC_CAT_ADDL, SUM(PGM_BRC_DUAL_FIRST) AS PGM_BRC_DUAL_FIRST, SUM(PGM_BRC_DUAL_ADDL) AS PGM_BRC_DUAL_ADDL, SUM(PGM_BRC_OTHER_FIRST) AS PGM_BRC_OTHER_FIRST, SUM(PGM_BRC_OTHER_ADDL) AS PGM_BRC_OTHER_ADDL, SUM(PGM_BRC_REGULAR_FIRST) AS PGM_BRC_REGULAR_FIRST, SUM(PGM_BRC_REGULAR_ADDL) AS PGM_BRC_REGULAR_ADDL "
				+ " FROM VIST_ROSTER_REF_VISN_VIEW2 ";
		String sumStr1 = " 'ADMITTED' AS APP_STATUS, "
				+ " SUM(PGM_BRC_CAT_FIRST) AS PGM_BRC_CAT_FIRST, SUM(PGM_BRC_CAT_ADDL) AS PGM_BRC_CAT_ADDL, SUM(PGM_BRC_DUAL_FIRST) AS PGM_BRC_DUAL_FIRST, SUM(PGM_BRC_DUAL_ADDL) AS PGM_BRC_DUAL_ADDL, SUM(PGM_BRC_OTHER_FIRST) AS PGM_BRC_OTHER_FIRST, SUM(PGM_BRC_OTHER_ADDL) AS PGM_BRC_OTHER_ADDL, SUM(PGM_BRC_REGULAR_FIRST) AS PGM_BRC_REGULAR_FIRST, SUM(PGM_BRC_REGULAR_ADDL) AS PGM_BRC_REGULAR_ADDL "
				+ " FROM VIST_ROSTER_REF_VISN_VIEW2 ";
		String sumStr2 = " 'DISCHARGED' AS APP_STATUS, "
				+ " SUM(PGM_BRC_CAT_FIRST) AS PGM_BRC_CAT_FIRST, SUM(PGM_BRC_CAT_ADDL) AS PGM_BRC_CAT_ADDL, SUM(PGM_BRC_DUAL_FIRST) AS PGM_BRC_DUAL_FIRST, SUM(PGM_BRC_DUAL_ADDL) AS PGM_BRC_DUAL_ADDL, SUM(PGM_BRC_OTHER_FIRST) AS PGM_BRC_OTHER_FIRST, SUM(PGM_BRC_OTHER_ADDL) AS PGM_BRC_OTHER_ADDL, SUM(PGM_BRC_REGULAR_FIRST) AS PGM_BRC_REGULAR_FIRST, SUM(PGM_BRC_REGULAR_ADDL) AS PGM_BRC_REGULAR_ADDL "
				+ " FROM VIST_ROSTER_REF_VISN_VIEW2 ";

		String groupByStr1 = " ";
		String groupByStr3 = " ";
		String onCondition = "VISN_ID IN ";

		// Each grouping puts the same key column in front of all three SELECTs, so the UNION
		// branches line up column for column.
		if (options.getGroupBy() == null) {
			groupByStr1 = "SELECT ";
			sumStr = groupByStr1 + sumStr;
			sumStr1 = groupByStr1 + sumStr1;
			sumStr2 = groupByStr1 + sumStr2;
		} else if (options.getGroupBy().equals("BY_INSTITUTION")) {
			groupByStr1 = "SELECT INSTITUTION_KEY, ";
			groupByStr3 = " GROUP BY INSTITUTION_KEY";
			sumStr = groupByStr1 + sumStr;
			sumStr1 = groupByStr1 + sumStr1;
			sumStr2 = groupByStr1 + sumStr2;
			onCondition = "INSTITUTION_KEY IN ";
		} else if (options.getGroupBy().equals("BY_VISN")) {
			groupByStr1 = "SELECT VISN_ID, ";
			groupByStr3 = " GROUP BY VISN_ID";
			sumStr = groupByStr1 + sumStr;
			sumStr1 = groupByStr1 + sumStr1;
			sumStr2 = groupByStr1 + sumStr2;
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String sqlUnion = " UNION ";
		// The SUBMITTED branch has no status condition and counts every application received in
		// the range; the other two keep only rows whose APP_STATUS is Admitted or Discharged.
		String admittedCondition = "APP_STATUS IN ('Admitted') ";
		String dischargedCondition = "APP_STATUS IN ('Discharged') ";
		String sql = sumStr;
		String sql1 = sumStr1;
		String sql2 = sumStr2;
		String afterFromDateCondition = "DATE_APP_RECEIVED >= ";
		String beforeToDateCondition = "DATE_APP_RECEIVED <= ";

		Map<Long, VISTRosterSingBRCRef> obj = new HashMap<Long, VISTRosterSingBRCRef>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {
			int i;
			String curWhereCondition;
			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(options, whereConditions, onCondition);
			appendFromAndToDate(options, whereConditions, "DATE_APP_RECEIVED >= ", "DATE_APP_RECEIVED < ");

			// First branch: the shared conditions, then its GROUP BY.
			StringBuffer sqlQuery = new StringBuffer(sql);
			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				i = 0;
				while (whereCondIter.hasNext()) {
					curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}
			sqlQuery.append(groupByStr3);
			// UNION removes duplicate rows, but rows of different branches differ in their label
			// and rows of one branch differ in their key, so nothing is removed. Ungrouped, each
			// branch returns one row.
			sqlQuery.append(sqlUnion);

			sqlQuery.append(sql1);
			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				i = 0;
				while (whereCondIter.hasNext()) {
					curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}
			// The status condition comes after the shared conditions and before GROUP BY.
			sqlQuery.append((whereConditions.isEmpty() ? sqlWhere : sqlAnd) + admittedCondition);
			sqlQuery.append(groupByStr3);
			sqlQuery.append(sqlUnion);

			// Third branch, built the same way with the discharged condition.
			sqlQuery.append(sql2);
			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				i = 0;
				while (whereCondIter.hasNext()) {
					curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}
			sqlQuery.append((whereConditions.isEmpty() ? sqlWhere : sqlAnd) + dischargedCondition);
			sqlQuery.append(groupByStr3);

			if (log.isDebugEnabled()) {
				log.debug("VIST Roster sing brc ref Query: {}", sqlQuery);
			}

			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());

			Map<Long, VISTRosterSingBRCRef> mapObj = new HashMap<Long, VISTRosterSingBRCRef>();

			VISTRosterSingBRCRef o = null;
			long institutionKey = 0L;
			while (rs.next()) {
				o = null;
				institutionKey = 0L;

				// Ungrouped rows keep key 0.
				if (options.getGroupBy() != null) {
					if (options.getGroupBy().equals("BY_INSTITUTION")) {
						institutionKey = rs.getLong("INSTITUTION_KEY");
					} else if (options.getGroupBy().equals("BY_VISN")) {
						institutionKey = rs.getLong("VISN_ID");
					}
				}

				// the three status rows of one key fill the same object
				if (mapObj.get(institutionKey) == null) {
					// The first row of a key creates its object; the key's other status rows fill
					// the same one.
					o = new VISTRosterSingBRCRef();
					o.setInstitutionKey(institutionKey);
					mapObj.put(o.getInstitutionKey(), o);
				} else {
					o = mapObj.get(institutionKey);
				}

				// Each status total is the sum of its eight program counts, for example 1, 2 and
				// six zeros give 3.
				if (rs.getString("APP_STATUS").equals("SUBMITTED")) {
					o.setCatFirstSubmitted(rs.getInt("PGM_BRC_CAT_FIRST"));
					o.setCatAddlSubmitted(rs.getInt("PGM_BRC_CAT_ADDL"));
					o.setDualFirstSubmitted(rs.getInt("PGM_BRC_DUAL_FIRST"));
					o.setDualAddlSubmitted(rs.getInt("PGM_BRC_DUAL_ADDL"));
					o.setOtherFirstSubmitted(rs.getInt("PGM_BRC_OTHER_FIRST"));
					o.setOtherAddlSubmitted(rs.getInt("PGM_BRC_OTHER_ADDL"));
					o.setRegularFirstSubmitted(rs.getInt("PGM_BRC_REGULAR_FIRST"));
					o.setRegularAddlSubmitted(rs.getInt("PGM_BRC_REGULAR_ADDL"));
					o.setTotalSubmitted(o.getCatFirstSubmitted() + o.getCatAddlSubmitted() + o.getDualFirstSubmitted() + o.getDualAddlSubmitted() + o.getOtherFirstSubmitted() + o.getOtherAddlSubmitted()
							+ o.getRegularFirstSubmitted() + o.getRegularAddlSubmitted());
				} else if (rs.getString("APP_STATUS").equals("ADMITTED")) {
					o.setCatFirstAdmitted(rs.getInt("PGM_BRC_CAT_FIRST"));
					o.setCatAddlAdmitted(rs.getInt("PGM_BRC_CAT_ADDL"));
					o.setDualFirstAdmitted(rs.getInt("PGM_BRC_DUAL_FIRST"));
					o.setDualAddlAdmitted(rs.getInt("PGM_BRC_DUAL_ADDL"));
					o.setOtherFirstAdmitted(rs.getInt("PGM_BRC_OTHER_FIRST"));
					o.setOtherAddlAdmitted(rs.getInt("PGM_BRC_OTHER_ADDL"));
					o.setRegularFirstAdmitted(rs.getInt("PGM_BRC_REGULAR_FIRST"));
					o.setRegularAddlAdmitted(rs.getInt("PGM_BRC_REGULAR_ADDL"));
					o.setTotalAdmitted(o.getCatFirstAdmitted() + o.getCatAddlAdmitted() + o.getDualFirstAdmitted() + o.getDualAddlAdmitted() + o.getOtherFirstAdmitted() + o.getOtherAddlAdmitted()
							+ o.getRegularFirstAdmitted() + o.getRegularAddlAdmitted());
				} else if (rs.getString("APP_STATUS").equals("DISCHARGED")) {
					o.setCatFirstDischarged(rs.getInt("PGM_BRC_CAT_FIRST"));
					o.setCatAddlDischarged(rs.getInt("PGM_BRC_CAT_ADDL"));
					o.setDualFirstDischarged(rs.getInt("PGM_BRC_DUAL_FIRST"));
					o.setDualAddlDischarged(rs.getInt("PGM_BRC_DUAL_ADDL"));
					o.setOtherFirstDischarged(rs.getInt("PGM_BRC_OTHER_FIRST"));
					o.setOtherAddlDischarged(rs.getInt("PGM_BRC_OTHER_ADDL"));
					o.setRegularFirstDischarged(rs.getInt("PGM_BRC_REGULAR_FIRST"));
					o.setRegularAddlDischarged(rs.getInt("PGM_BRC_REGULAR_ADDL"));
					o.setTotalDischarged(o.getCatFirstDischarged() + o.getCatAddlDischarged() + o.getDualFirstDischarged() + o.getDualAddlDischarged() + o.getOtherFirstDischarged() + o.getOtherAddlDischarged()
							+ o.getRegularFirstDischarged() + o.getRegularAddlDischarged());
				}
			}

			// Copies the assembled objects into the result map by key.
			for (Iterator<Map.Entry<Long, VISTRosterSingBRCRef>> it = mapObj.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Long, VISTRosterSingBRCRef> item = it.next();
				o = item.getValue();
				obj.put(o.getInstitutionKey(), o);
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
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close result set.");
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close statement.");
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException se) {
				ReportDAO.log.warn("Unable to close connection.");
			}
		}

		Map<Long, VISTRosterSingBRCRef> obj2 = new HashMap<Long, VISTRosterSingBRCRef>();

		// by VISN, the overall total is added as well under key 0
		if (options.getGroupBy() != null && options.getGroupBy().equals("BY_VISN")) {
			options.setGroupBy(null);
			// The nested ungrouped call adds key 0.
			obj2 = getVISTRosterSingBRCRef(options);
			obj.putAll(obj2);
			options.setGroupBy("BY_VISN");
		}

		return obj;
	}

	/**
	 * Sums non-BRC referral counts per program for submitted and completed applications received
	 * in the range, keyed by institution, VISN or 0.
	 */
	public static Map<Long, VISTRosterNonBRCRefSing> getVISTRosterNonBRCRefSing(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		
		// The SUBMITTED branch has no status condition; the COMPLETED branch below adds one.
		String sql = " 'SUBMITTED' AS APP_STATUS,  SUM(BROS_FOLLOW_FIRST) AS BROS_FOLLOW_FIRST, SUM(BROS_FOLLOW_ADDL) AS BROS_FOLLOW_ADDL, SUM(BROS_LOCAL_FIRST) AS BROS_LOCAL_FIRST, SUM(BROS_LOCAL_ADDL) AS BROS_LOCAL_ADDL, SUM(BROS_POLY_FIRST) AS BROS_POLY_FIRST, SUM(BROS_POLY_ADDL) AS BROS_POLY_ADDL, SUM(BROS_PREP_FIRST) AS BROS_PREP_FIRST, SUM(BROS_PREP_ADDL) AS BROS_PREP_ADDL, SUM(NON_VA_BLIND_FIRST) AS NON_VA_BLIND_FIRST, SUM(NON_VA_BLIND_ADDL) AS NON_VA_BLIND_ADDL, SUM(NON_VA_CAT_FIRST) AS NON_VA_CAT_FIRST, SUM(NON_VA_CAT_ADDL) AS NON_VA_CAT_ADDL, SUM(VA_AUD_DEVICE) AS VA_AUD_DEVICE" +
				", SUM(VA_LVCLINIC_FIRST) AS VA_LVCLINIC_FIRST, SUM(VA_LVCLINIC_ADDL) AS VA_LVCLINIC_ADDL, SUM(VICTOR_FIRST) AS VICTOR_FIRST, SUM(VICTOR_ADDL) AS VICTOR_ADDL, SUM(VT_FIRST) AS VT_FIRST, SUM(VT_ADDL) AS VT_ADDL,"+
				" SUM(VISOR_FIRST) AS VISOR_FIRST, SUM(VISOR_ADDL) AS VISOR_ADDL, SUM(VIST_COORDINATOR) AS VIST_COORDINATOR FROM VIST_ROSTER_REF_NONB_VISN_VIEW2 ";
		String sql1 = " 'COMPLETED' AS APP_STATUS,  SUM(BROS_FOLLOW_FIRST) AS BROS_FOLLOW_FIRST, SUM(BROS_FOLLOW_ADDL) AS BROS_FOLLOW_ADDL, SUM(BROS_LOCAL_FIRST) AS BROS_LOCAL_FIRST, SUM(BROS_LOCAL_ADDL) AS BROS_LOCAL_ADDL, SUM(BROS_POLY_FIRST) AS BROS_POLY_FIRST, SUM(BROS_POLY_ADDL) AS BROS_POLY_ADDL, SUM(BROS_PREP_FIRST) AS BROS_PREP_FIRST, SUM(BROS_PREP_ADDL) AS BROS_PREP_ADDL, SUM(NON_VA_BLIND_FIRST) AS NON_VA_BLIND_FIRST, SUM(NON_VA_BLIND_ADDL) AS NON_VA_BLIND_ADDL, SUM(NON_VA_CAT_FIRST) AS NON_VA_CAT_FIRST, SUM(NON_VA_CAT_ADDL) AS NON_VA_CAT_ADDL, SUM(VA_AUD_DEVICE) AS VA_AUD_DEVICE" +
				", SUM(VA_LVCLINIC_FIRST) AS VA_LVCLINIC_FIRST, SUM(VA_LVCLINIC_ADDL) AS VA_LVCLINIC_ADDL, SUM(VICTOR_FIRST) AS VICTOR_FIRST, SUM(VICTOR_ADDL) AS VICTOR_ADDL, SUM(VT_FIRST) AS VT_FIRST, SUM(VT_ADDL) AS VT_ADDL,"+
				" SUM(VISOR_FIRST) AS VISOR_FIRST, SUM(VISOR_ADDL) AS VISOR_ADDL, SUM(VIST_COORDINATOR) AS VIST_COORDINATOR FROM VIST_ROSTER_REF_NONB_VISN_VIEW2 ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

		// Both SELECTs get the same key column so the UNION branches match.
		if (criteria.getGroupBy() == null) {
			sql="SELECT "+sql;
			sql1="SELECT "+sql1;
		}
		else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
		sql="SELECT INSTITUTION_KEY, " +sql;
		sql1 ="SELECT INSTITUTION_KEY, " +sql1;
		institutionCondition="INSTITUTION_KEY IN ";
		groupByInstitutionKey=" GROUP BY INSTITUTION_KEY";
		}

		else if (criteria.getGroupBy().equals("BY_VISN")) {
		    sql ="SELECT VISN_ID, "+sql;  
		    sql1 ="SELECT VISN_ID, "+sql1;  
		    groupByInstitutionKey=" GROUP BY VISN_ID";
		}
         
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String sqlUnion = " UNION ";
		// Only the completed branch is filtered by status.
		String completedCondition = "APP_STATUS IN ('Completed') ";
		String afterFromDateCondition = "DATE_APP_RECEIVED >= ";
		String beforeToDateCondition = "DATE_APP_RECEIVED < ";
		Map<Long, VISTRosterNonBRCRefSing> obj = new HashMap<Long, VISTRosterNonBRCRefSing>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {

			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);
			appendFromAndToDate(criteria, whereConditions,
					afterFromDateCondition, beforeToDateCondition);
			
			StringBuffer sqlQuery = new StringBuffer(sql);

			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}
			sqlQuery.append(groupByInstitutionKey);
			// UNION removes no rows here, since the two branches carry different labels.
			sqlQuery.append(" UNION ");
			sqlQuery.append(sql1);
			if (whereConditions.size() > 0) {
				sqlQuery.append(" WHERE ");
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if (i == 0) {
						sqlQuery.append(curWhereCondition);
					} else {
						sqlQuery.append(" AND " + curWhereCondition);
					}
					i++;
				}
			}
			// The status condition joins with AND or opens the WHERE, then GROUP BY closes the
			// branch.
			sqlQuery.append((whereConditions.isEmpty() ? sqlWhere : sqlAnd) + completedCondition);
			sqlQuery.append(groupByInstitutionKey);
	
			if (log.isDebugEnabled()) {
				log.debug("VIST Roster sing brc ref Query: {}",
						sqlQuery);
			}
			
			conn = getConnection();

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
		
			Map<Long, VISTRosterNonBRCRefSing> mapObj = new HashMap<Long, VISTRosterNonBRCRefSing>();
			
			// Ungrouped rows keep key 0.
			while (rs.next()) {
                VISTRosterNonBRCRefSing o = null;
				long institutionKey =0;
				
				if (criteria.getGroupBy() != null) {
				if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					institutionKey=rs.getLong("INSTITUTION_KEY");
				}
				else if (criteria.getGroupBy().equals("BY_VISN")) 
				     {
					  institutionKey = rs.getLong("VISN_ID");
				     }
				}
				
                  // Both status rows of a key fill the same object.
                  if (mapObj.get(institutionKey)==null) {
                	    o = new VISTRosterNonBRCRefSing();
                	    o.setInstitutionKey(institutionKey);
                	    mapObj.put(o.getInstitutionKey(), o); 
                  } 
                  else
                  {
                	    o = mapObj.get(institutionKey);
                  }
                	// The submitted total sums all twenty-two program fields.
                	if (rs.getString("APP_STATUS").equals("SUBMITTED")){
                		o.setBrosFollowFirstSubmitted(rs.getInt("BROS_FOLLOW_FIRST"));
                		o.setBrosFollowAddlSubmitted(rs.getInt("BROS_FOLLOW_ADDL"));
                		o.setBrosLocalFirstSubmitted(rs.getInt("BROS_LOCAL_FIRST"));
                		o.setBrosLocalAddlSubmitted(rs.getInt("BROS_LOCAL_ADDL"));
                		o.setBrosPolyFirstSubmitted(rs.getInt("BROS_POLY_FIRST"));
                		o.setBrosPolyAddlSubmitted(rs.getInt("BROS_POLY_ADDL"));
                		o.setBrosPrepFirstSubmitted(rs.getInt("BROS_PREP_FIRST"));
                		o.setBrosPrepAddlSubmitted(rs.getInt("BROS_PREP_ADDL"));
                		o.setNonVABlindFirstSubmitted(rs.getInt("NON_VA_BLIND_FIRST"));
                		o.setNonVABlindAddlSubmitted(rs.getInt("NON_VA_BLIND_ADDL"));
                		o.setNonVACatFirstSubmitted(rs.getInt("NON_VA_CAT_FIRST"));
                		o.setNonVACatAddlSubmitted(rs.getInt("NON_VA_CAT_ADDL"));
                		o.setVaAudDeviceAddlSubmitted(rs.getInt("VA_AUD_DEVICE"));
                		o.setVaLVClinicFirstSubmitted(rs.getInt("VA_LVCLINIC_FIRST"));
                		o.setVaLVClinicAddlSubmitted(rs.getInt("VA_LVCLINIC_ADDL"));
                		o.setVictorFirstSubmitted(rs.getInt("VICTOR_FIRST"));
                		o.setVictorAddlSubmitted(rs.getInt("VICTOR_ADDL"));
                		o.setVisionTherapyFirstSubmitted(rs.getInt("VT_FIRST"));
                		o.setVisionTherapyAddlSubmitted(rs.getInt("VT_ADDL"));
                		o.setVisorFirstSubmitted(rs.getInt("VISOR_FIRST"));
                		o.setVisorAddlSubmitted(rs.getInt("VISOR_ADDL"));
                		o.setVistCordinatorSubmitted(rs.getInt("VIST_COORDINATOR"));
                		o.setTotalSubmitted(o.getBrosFollowFirstSubmitted() 
                				+ o.getBrosFollowAddlSubmitted() + o.getBrosLocalFirstSubmitted() + o.getBrosLocalAddlSubmitted() + o.getBrosPolyFirstSubmitted() +
                				o.getBrosPolyAddlSubmitted() + o.getBrosPrepFirstSubmitted() + o.getBrosPrepAddlSubmitted() + o.getNonVABlindFirstSubmitted() +
                				o.getNonVABlindAddlSubmitted() + o.getNonVACatFirstSubmitted() + o.getNonVACatAddlSubmitted() + o.getVaAudDeviceAddlSubmitted() +
                				o.getVaLVClinicFirstSubmitted() + o.getVaLVClinicAddlSubmitted() + o.getVictorFirstSubmitted() + o.getVictorAddlSubmitted() +
                				o.getVisionTherapyFirstSubmitted() + o.getVisionTherapyAddlSubmitted() + o.getVisorFirstSubmitted() + o.getVisorAddlSubmitted() + o.getVistCordinatorSubmitted() );
                	}
                	else if (rs.getString("APP_STATUS").equals("COMPLETED")){
                		// The completed total sums the same twenty-two fields for completed
                		// applications.
                		o.setBrosFollowFirstCompleted(rs.getInt("BROS_FOLLOW_FIRST"));
                		o.setBrosFollowAddlCompleted(rs.getInt("BROS_FOLLOW_ADDL"));
                		o.setBrosLocalFirstCompleted(rs.getInt("BROS_LOCAL_FIRST"));
                		o.setBrosLocalAddlCompleted(rs.getInt("BROS_LOCAL_ADDL"));
                		o.setBrosPolyFirstCompleted(rs.getInt("BROS_POLY_FIRST"));
                		o.setBrosPolyAddlCompleted(rs.getInt("BROS_POLY_ADDL"));
                		o.setBrosPrepFirstCompleted(rs.getInt("BROS_PREP_FIRST"));
                		o.setBrosPrepAddlCompleted(rs.getInt("BROS_PREP_ADDL"));
                		o.setNonVABlindFirstCompleted(rs.getInt("NON_VA_BLIND_FIRST"));
                		o.setNonVABlindAddlCompleted(rs.getInt("NON_VA_BLIND_ADDL"));
                		o.setNonVACatFirstCompleted(rs.getInt("NON_VA_CAT_FIRST"));
                		o.setNonVACatAddlCompleted(rs.getInt("NON_VA_CAT_ADDL"));
                		o.setVaAudDeviceAddlCompleted(rs.getInt("VA_AUD_DEVICE"));
                		o.setVaLVClinicFirstCompleted(rs.getInt("VA_LVCLINIC_FIRST"));
                		o.setVaLVClinicAddlCompleted(rs.getInt("VA_LVCLINIC_ADDL"));
                		o.setVictorFirstCompleted(rs.getInt("VICTOR_FIRST"));
                		o.setVictorAddlCompleted(rs.getInt("VICTOR_ADDL"));
                		o.setVisionTherapyFirstCompleted(rs.getInt("VT_FIRST"));
                		o.setVisionTherapyAddlCompleted(rs.getInt("VT_ADDL"));
                		o.setVisorFirstCompleted(rs.getInt("VISOR_FIRST"));
                		o.setVisorAddlCompleted(rs.getInt("VISOR_ADDL"));
                		o.setVistCordinatorCompleted(rs.getInt("VIST_COORDINATOR"));
                		o.setTotalCompleted(o.getBrosFollowFirstCompleted() 
                				+ o.getBrosFollowAddlCompleted() + o.getBrosLocalFirstCompleted() + o.getBrosLocalAddlCompleted() +
                				o.getBrosPolyFirstCompleted() + o.getBrosPolyAddlCompleted() + o.getBrosPrepFirstCompleted() + o.getBrosPrepAddlCompleted() +
                				o.getNonVABlindFirstCompleted() + o.getNonVABlindAddlCompleted() + o.getNonVACatFirstCompleted() + o.getNonVACatAddlCompleted() +
                				o.getVaAudDeviceAddlCompleted() + o.getVaLVClinicFirstCompleted() + o.getVaLVClinicAddlCompleted() + o.getVictorFirstCompleted() +
                				o.getVictorAddlCompleted() + o.getVisionTherapyFirstCompleted() + o.getVisionTherapyAddlCompleted() + o.getVisorFirstCompleted() +
                				o.getVisorAddlCompleted() + o.getVistCordinatorCompleted());
                	}
			
                
			}
			
			// Copies the assembled objects into the result map by key.
			for (Map.Entry<Long, VISTRosterNonBRCRefSing> entry : mapObj
					.entrySet()) {
				VISTRosterNonBRCRefSing o = entry.getValue();
				obj.put(o.getInstitutionKey(), o);
			}
			
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data",
					e);

		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data",
					e);

		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data",
					e);

		}

		finally {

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

		}
		
		// When grouped by VISN, also add the overall (ungrouped) totals
		if (criteria.getGroupBy() !=null)	{
			// The nested ungrouped call adds key 0.
			if (criteria.getGroupBy().equals("BY_VISN"))	{
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterNonBRCRefSing(criteria));
			criteria.setGroupBy("BY_VISN");
			}
		}

		return obj;
	}

    /**
     * Counts applications with the given status by program type and fee training display, per key,
     * collecting each key's rows in one container object.
     */
    public static Map<Long, VISTRosterVaFeeForServiceIns> getVISTRosterVaFeeForServiceInitiated(VISTRosterSummaryCriteriaDTO criteria, String status)
            throws DAORetrievalException {
        // Build the query string
        String sql = "COUNT(PROGRAM_TYPE) AS PROGRAM_TYPE_COUNT, PROGRAM_TYPE, COUNT(FEE_TRAINING_DISPLAY) AS FEE_TRAINING_DISPLAY_COUNT, FEE_TRAINING_DISPLAY FROM VIST_ROSTER_VA_SERV_FEE_VIEW ";
        // Every form groups by both program type and fee training display, so a key has one row
        // per combination.
        String groupByInstitutionKey = " ";
        String institutionCondition = "VISN_ID IN ";
        
        // Choose the selected key column and the grouping for the requested group-by
        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT INSTITUTION_KEY, " + sql;
            institutionCondition = "INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY VISN_ID, PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }
        
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        // The status is the only bound parameter; institutions and dates are written into the
        // text.
        String appStatusCondition = "APP_STATUS = ? ";
        String afterFromDateCondition = "DATE_APP_RECEIVED >= ";
        String beforeToDateCondition = "DATE_APP_RECEIVED < ";

        // Initialize guaranteeing no nulls
        Map<Long, VISTRosterVaFeeForServiceIns> obj = new HashMap<Long, VISTRosterVaFeeForServiceIns>();

        // Set up objects to release in the finally block
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;

        try {
            // If the user has specified any institution(s) or dates then add that
            // to the query string.
            List<String> whereConditions = new ArrayList<>();
            appendInstitution(criteria, whereConditions, institutionCondition);
            appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

            StringBuffer sqlQuery = new StringBuffer(sql);
            if (whereConditions.size() > 0) {
                sqlQuery.append(sqlWhere);
                Iterator<String> whereCondIter = whereConditions.iterator();
                int i = 0;
                while (whereCondIter.hasNext()) {
                    String curWhereCondition = whereCondIter.next();
                    if (i == 0) {
                        sqlQuery.append(curWhereCondition);
                    }else {
                        sqlQuery.append(sqlAnd + curWhereCondition);
                    }
                    i++;
                }
            }
           
            // The status condition goes before the group by clause
            if (whereConditions.size() > 0) {
                // The status condition joins with AND or opens the WHERE, so it always applies.
                sqlQuery.append(sqlAnd + appStatusCondition);
            } else {
                sqlQuery.append(sqlWhere + appStatusCondition);
            }
            
            sqlQuery.append(groupByInstitutionKey );
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            
            conn = getConnection();
            stmt = conn.prepareStatement(sqlQuery.toString());
            // Parameter 1 is the status, the only placeholder in the statement.
            stmt.setString(1, status);
            rs = stmt.executeQuery();

            // Cycle through the result set and build a Map of objects
            while (rs.next()) {
                // A fresh object per row holds that row's key and counts; the per-key container
                // made below through computeIfAbsent only collects rows and has no key or counts
                // of its own.
                VISTRosterVaFeeForServiceIns o = new VISTRosterVaFeeForServiceIns();
                if (criteria.getGroupBy() == null) {
                    o.setInstitutionKey(0L);
                }else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
                    o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
                }else if (criteria.getGroupBy().equals("BY_VISN")) {
                    o.setInstitutionKey(rs.getLong("VISN_ID"));
                }
                o.setProgramType(rs.getString("PROGRAM_TYPE"));
                o.setProgramTypeCount(rs.getInt("PROGRAM_TYPE_COUNT"));
                o.setFeeTrainingDisplay(rs.getString("FEE_TRAINING_DISPLAY"));
                o.setFeeTrainingDisplayCount(rs.getInt("FEE_TRAINING_DISPLAY_COUNT"));
                // A key has one row per program type and fee display: the key's section holds them all.
                obj.computeIfAbsent(o.getInstitutionKey(), k -> new VISTRosterVaFeeForServiceIns()).getRows().add(o);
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

        // When grouping by VISN, also add the ungrouped totals (stored under key 0)
        if (criteria.getGroupBy() != null) {
            if (criteria.getGroupBy().equals("BY_VISN")) {
                criteria.setGroupBy(null);
                // The status is passed on, so the key-0 total counts the same status.
                obj.putAll(getVISTRosterVaFeeForServiceInitiated(criteria, status));
                criteria.setGroupBy("BY_VISN");
            }
        }
        
        return obj;
    }

    /**
     * Adds one condition "prefix( k1,k2 ) " listing the criteria's keys as numeric literals; a
     * null or empty list adds nothing, so the caller's query covers every key. The prefix chooses
     * the column, INSTITUTION_KEY or VISN_ID, according to the caller's grouping.
     */
    private static void appendInstitution(VISTRosterSummaryCriteriaDTO criteria, List<String> whereConditions,
            String referredFromInstitutionCondition) {
        List <?> fromInstitutions = criteria.getFromInstitutions();
        if((fromInstitutions != null) && (fromInstitutions.size() > 0)) {
            StringBuffer institutionsStBuf = new StringBuffer();
            Iterator<?> institutionsIter = fromInstitutions.iterator();
            int i = 0;
            while(institutionsIter.hasNext()) {
                // Each element is unboxed from Long; any other type fails with ClassCastException.
                long institutionKey = (Long)institutionsIter.next();
                if (i == 0) {
                    institutionsStBuf.append(institutionKey);
                } else {
                    institutionsStBuf.append("," + institutionKey);
                }                    
                i++;
            }
            // Keys 4 and 7 with prefix "VISN_ID IN " give "VISN_ID IN ( 4,7 ) ".
            whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
        }
    }

    
    /**
     * Adds up to two date conditions from the criteria: the from date at its day's midnight,
     * inclusive, and the to date turned into the midnight after it. The second operator must be
     * strict less-than, as every caller passes, so the whole to day counts.
     */
    private static void appendFromAndToDate(VISTRosterSummaryCriteriaDTO criteria, List<String> whereConditions, 
            String afterFromDateCondition, String beforeToDateCondition) {
		Date fromDate = criteria.getFromDate();
		Date toDate = criteria.getToDate();
        if (fromDate != null) {
            // The MM/dd/yyyy mask drops the time: a from date at 09:30 on day D becomes ">=
            // midnight of D", so all of D is included.
            whereConditions.add(	afterFromDateCondition 
            						+ " to_date('" 
            						+ Util.formatDate(fromDate,"MM/dd/yyyy")
            						+ "', '" 
            						+ "MM/dd/yyyy" 
            						+ "') "
            						);
        }        		

        if (toDate != null) {
        	// We're going to want up to the criteria 'toDate' so we need
        	// to alter the criteria's 'toDate' by adding 1 day
            Calendar cal = Calendar.getInstance();
            // Calendar.getInstance uses the JVM's default time zone, so the day being closed off
            // is that zone's calendar day.
            cal.setTime(toDate);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Adding one day rolls month and year over, so the last day of a month is followed by
            // the first of the next.
            cal.add(Calendar.DATE, 1);
            Date toDatePlusOneDay = cal.getTime();

            log.debug("Calendar object that represents 'toDate': {}", cal);
            
            // A toDate anywhere on day D becomes "< midnight of D+1".
            whereConditions.add( 	beforeToDateCondition	
            						+ " to_date('" 
            						+ Util.formatDate(toDatePlusOneDay,"MM/dd/yyyy")
            						+ "', '" 
            						+ "MM/dd/yyyy" 
            						+ "') "
            						);
        }        		
    }
}
