package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.Institution;
import gov.va.med.br.reporting.model.MenuItem;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.model.Role;
import gov.va.med.br.reporting.model.StaffMember;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static, stateless report queries. Each method opens its own connection, reads all rows into a
 * new list in the query's ORDER BY order, and closes everything before returning. An empty result
 * gives an empty list, not null.
 */
public class ReportDAO extends BaseDAO
{
	private static final Logger log = LogManager.getLogger(ReportDAO.class);
	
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
			conn = getConnection() ;
			stmt = conn.prepareStatement(sqlBuffer);
			rs = stmt.executeQuery();
			while(rs.next()){
				Institution o = new Institution();
				// ResultSet.getLong returns 0 for SQL NULL, so a missing code or key arrives as 0.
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
	 * Unlike getInstitutionListByServiceArea, this query selects no SERVICE_AREA_KEY or
	 * DESCRIPTION, so those fields stay unset on the returned institutions.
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
	 * Each row becomes a MenuItem that carries only its description and a new Role holding only
	 * the role description. Menu code, status and role code are left unset.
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
				// A null ROLE_CODE is read as 0 by getLong.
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
	 * Activation and deactivation dates are passed through as the strings the view returns. They
	 * are not parsed or reformatted here.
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
	 * The Role attached to each staff member holds only its description. A null STAFF_KEY is read
	 * as 0 by getLong.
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
 * Builds an IN list with one placeholder per selected key and binds the keys as parameters, so key
 * values never go into the SQL text. Example: keys {10, 20, 30} give "where ID in (  ?, ?, ? )
 * order by NAME", bound as 10, 20, 30 at indexes 1 to 3.
 */
public static List<Institution> getInstitutionNames(ReportCriteria criteria) throws DAORetrievalException{
		   
		// retrieve all institution matching the criteria
		StringBuffer sqlBuffer = new StringBuffer("Select NAME from INSTITUTION_VIEW where ID in ( ");
		
		//add all institutions
		long[] institutionKeys = criteria.getInstitutionsSelections();
		if(institutionKeys != null && institutionKeys.length > 0){
			int lastIndex = institutionKeys.length - 1;
			// The comma goes after every placeholder except the last, so the count of "?" always
			// equals institutionKeys.length. The binding loop below relies on that count.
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
			
			if(institutionKeys != null && institutionKeys.length > 0){
				// JDBC parameter indexes start at 1. Keys are bound in array order, which matches
				// the placeholder order built above.
				int statementIndex = 1;
				for(int i = 0; i < institutionKeys.length; i++){
					stmt.setLong(statementIndex, institutionKeys[i]);
					statementIndex++;
				}			
			}
			rs = stmt.executeQuery();
			// Each row gets a new Institution holding only its name; all other fields stay unset.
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
 * Returns patients with PATIENT_TYPE_KEY 'VIS' at the selected institutions, ordered by
 * institution name and then patient name. Deceased patients are left out unless the criteria asks
 * to include them.
 */
public static List<Patient> getVistRosterPatients(ReportCriteria criteria) throws DAORetrievalException{
		
	StringBuffer sqlBuffer = new StringBuffer(
		"SELECT INSTITUTION_KEY, INSTITUTION_NAME, NAME, SSN_FORMATTED, VIST_ELIGIBILITY, " +
		"PRIORITY_LEVEL, MAX_REVIEW_DATE, DATE_OF_DEATH ");
	sqlBuffer.append("FROM VIST_ROSTER_LIST_VIEW ");
	sqlBuffer.append("WHERE INSTITUTION_KEY in (" );
	
	//add all institutions
	long[] institutionKeys = criteria.getInstitutionsSelections();
	// Same placeholder scheme as getInstitutionNames: one " ?" per key, separated by commas, and
	// bound in the same order at indexes 1 to n.
	if(institutionKeys != null && institutionKeys.length > 0){
		int lastIndex = institutionKeys.length - 1;
		for(int i = 0; i < institutionKeys.length; i++){
			sqlBuffer.append(" ?");
			if(i < lastIndex){
				sqlBuffer.append(",");
			}
		}			
	}
	// Each appended fragment ends with a space, because the pieces are joined with no separator.
	// Dropping a space would fuse keywords, for example "'VIS'AND".
	sqlBuffer.append(") AND ");
	sqlBuffer.append("PATIENT_TYPE_KEY= 'VIS' ");
	
	// This clause is optional and must stay before ORDER BY. It adds no parameter, so the binding
	// indexes do not change.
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
			
			// Counts across the whole statement. Any new placeholder added to the WHERE clause
			// must be bound here in the same position.
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0){
				for(int i = 0; i < institutionKeys.length; i++){
					stmt.setLong(statementIndex, institutionKeys[i]);
					statementIndex++;
				}			
			}
			rs = stmt.executeQuery() ;
			
			// Both formatters are created per call. SimpleDateFormat is not thread-safe, so they
			// are not shared between calls. Without an explicit locale, month names follow the JVM
			// default locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
			
			while(rs.next()){
				Patient o = new Patient();
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setVistEligibility(rs.getString("VIST_ELIGIBILITY"));
				o.setPriorityLevel(rs.getString("PRIORITY_LEVEL"));
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				
				// MAX_REVIEW_DATE is read as text and parsed as an abbreviated month name, a
				// two-digit day and a four-digit year. If parsing fails, only a warning is logged:
				// the review date stays unset and the patient is still added.
				if(rs.getString("MAX_REVIEW_DATE") != null){
					try {
						o.setVistReviewDate(dateFormat.parse(rs.getString("MAX_REVIEW_DATE")));
					} catch (ParseException e) {
						log.warn("Couldn't parse date");
					}
				}
				
				// DATE_OF_DEATH is stored on the patient as a MM/dd/yyyy string. When the column
				// is null, nothing is set.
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
}
