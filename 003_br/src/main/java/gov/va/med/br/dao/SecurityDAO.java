/*
 * Reads and writes staff records, their role and institution links, stored preferences and
 * notifications over JDBC, through static methods that each take a connection from DBFactory and
 * close it through DAOUtil. The lookups get, search, getAllUsers and getUsersByRoles only build a
 * SQL string and a bind list, then hand both to populateResultDTOS. That method folds the
 * one-row-per-role result into one UserDTO per staff key and loads each user's institutions on the
 * same connection. save writes the STAFF row and rebuilds its role and institution rows, then
 * reads the result back through get. Preferences are Java-serialized objects kept per staff key
 * and type code, replaced by a delete followed by an insert.
 */
package gov.va.med.br.dao;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.security.SafeClasses;
import gov.va.med.br.security.SafeObjectInputStream;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.DBFactory;
import gov.va.med.br.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; the only shared state is the fixed SQL text and column-name constants
 * below, which the query builders, the setters in save and the getters in populateResultDTOS must
 * keep in step.
 */
public class SecurityDAO {

	//This is the Log4j category for this class
	private static final Logger log = LogManager.getLogger(SecurityDAO.class);

	//Messages
	private static final String USERS_NOT_FOUND = "Staff could not be found";
	/**
	 * USERS_NOT_FOUND serves both as a debug message and as the text of the DAOException that get
	 * throws in its last branch.
	 */
	private static final String MORE_THAN_ONE_USER_FOUND = "More than one staff user found";

	//Database field names
	private static final String DB_USER_KEY = "STAFF_KEY";
	/**
	 * These column names are used both inside the SQL strings and as ResultSet lookup names in
	 * populateResultDTOS, so changing one changes the query text and the read side together.
	 */
	private static final String DB_VPID = "STAFF_VPID";
	private static final String DB_DUZ_CODE = "DUZ_CODE";
	private static final String DB_LAST_NAME = "LAST_NAME";
	private static final String DB_FIRST_NAME = "FIRST_NAME";
	private static final String DB_MIDDLE_NAME = "MIDDLE_NAME";
	private static final String DB_STATUS_CODE = "STATUS_CODE";
	private static final String DB_FTE_PERCENTAGE = "FTE_PERCENTAGE";
	private static final String DB_TITLE = "TITLE";
	private static final String DB_VA_TITLE = "VA_TITLE";
	private static final String DB_ACTIVATION = "ACTIVATION_DATE";
	private static final String DB_DEACTIVATION = "DEACTIVATION_DATE";
	private static final String DB_ADDRESS1 = "ADDRESS1";
	private static final String DB_ADDRESS2 = "ADDRESS2";
	private static final String DB_CITY = "CITY";
	private static final String DB_STATE = "STATE";
	private static final String DB_ZIP = "ZIP";
	private static final String DB_PHONE1 = "PHONE1";
	private static final String DB_CREATED_BY = "CREATED_BY";
	private static final String DB_CREATED_DATE = "CREATED_DATE";
	private static final String DB_MODIFIED_BY = "MODIFIED_BY";
	private static final String DB_MODIFIED_DATE = "MODIFIED_DATE";
	/**
	 * ROLE_CODE is read back as a string and parsed with Integer.parseInt in populateResultDTOS,
	 * so a non-numeric value in that column raises NumberFormatException during a lookup.
	 */
	private static final String DB_ROLE_CODE = "ROLE_CODE";
	private static final String DB_ROLE_DESC = "ROLE_DESC";

	//Sql
	private static final String nextUserKeyQuery = "SELECT STAFF_SEQ.nextval FROM dual";

	/**
	 * Ends with "in " so the caller must append a parenthesized placeholder list. The inner joins
	 * keep only staff that have at least one role among the listed codes, and there is no ORDER
	 * BY.
	 */
	private static final String usersByRoles = 
		"SELECT s.staff_key, s.staff_vpid, s.duz_code, s.first_name, s.middle_name, s.last_name, " +
		"s.status_code, s.fte_percentage, s.title, s.va_title, s.activation_date, s.deactivation_date, " +
		"s.address1, s.address2, s.city, s.state, s.zip, s.phone1, s.phone2, " +
		"s.created_by, s.created_date, s.modified_by, s.modified_date, r.role_code, r.role_desc " +
		"FROM STAFF S JOIN staff_roles sr " +
		"ON s.staff_key = sr.staff_key " +
		"JOIN roles r ON sr.role_code = r.role_code " +
		"WHERE r.role_code in ";

	
	/**
	 * Ends with "WHERE  ", so every caller must append at least one condition before the ORDER BY.
	 * The left outer join gives a staff member with no roles a single row with null role columns,
	 * and one row per role otherwise.
	 */
	private static final String userQuery = "SELECT S." + DB_USER_KEY + ", " +
											"S." + DB_VPID + ", " +
											"S." + DB_DUZ_CODE + ", " +
											"S." + DB_FIRST_NAME + ", " +
											"S." + DB_MIDDLE_NAME + ", " +
											"S." + DB_LAST_NAME + ", " +
											"S." + DB_STATUS_CODE + ", " +
											"S." + DB_FTE_PERCENTAGE + ", " +
											"S." + DB_TITLE + ", " +
											"S." + DB_VA_TITLE + ", " +
											"S." + DB_ACTIVATION + ", " +
											"S." + DB_DEACTIVATION + ", " +
											"S." + DB_ADDRESS1 + ", " +
											"S." + DB_ADDRESS2 + ", " +
											"S." + DB_CITY + ", " +
											"S." + DB_STATE + ", " +
											"S." + DB_ZIP + ", " +
											"S." + DB_PHONE1 + ", " +
											"S.PHONE2, " +
											"S." + DB_CREATED_BY + ", " +
											"S." + DB_CREATED_DATE + ", " +
											"S." + DB_MODIFIED_BY + ", " +
											"S." + DB_MODIFIED_DATE + ", " +
											"SR." + DB_ROLE_CODE + ", " +
											"SR." + DB_ROLE_DESC + " " +
									"FROM STAFF S " +
									"LEFT OUTER JOIN (" +
									"SELECT STR." + DB_USER_KEY + ", " +
									"R." + DB_ROLE_CODE + ", " +
									"R." + DB_STATUS_CODE + ", " +
									"R." + DB_ROLE_DESC + " " +
									"FROM ROLES R, " +
									"STAFF_ROLES STR " +
									"WHERE R." + DB_ROLE_CODE + " = STR." + DB_ROLE_CODE + ") SR " +
									"ON S." + DB_USER_KEY + " = SR." + DB_USER_KEY + " WHERE  ";
									
									
	
	/**
	 * Selects the same columns as userQuery but with no filter, sorted by last then first name; a
	 * user with several roles still appears on several rows until populateResultDTOS merges them.
	 */
	private static final String allUsers = "SELECT S." + DB_USER_KEY + ", " +
											"S." + DB_VPID + ", " +
											"S." + DB_DUZ_CODE + ", " +
											"S." + DB_FIRST_NAME + ", " +
											"S." + DB_MIDDLE_NAME + ", " +
											"S." + DB_LAST_NAME + ", " +
											"S." + DB_STATUS_CODE + ", " +
											"S." + DB_FTE_PERCENTAGE + ", " +
											"S." + DB_TITLE + ", " +
											"S." + DB_VA_TITLE + ", " +
											"S." + DB_ACTIVATION + ", " +
											"S." + DB_DEACTIVATION + ", " +
											"S." + DB_ADDRESS1 + ", " +
											"S." + DB_ADDRESS2 + ", " +
											"S." + DB_CITY + ", " +
											"S." + DB_STATE + ", " +
											"S." + DB_ZIP + ", " +
											"S." + DB_PHONE1 + ", " +
											"S.PHONE2, " +
											"S." + DB_CREATED_BY + ", " +
											"S." + DB_CREATED_DATE + ", " +
											"S." + DB_MODIFIED_BY + ", " +
											"S." + DB_MODIFIED_DATE + ", " +
											"SR." + DB_ROLE_CODE + ", " +
											"SR." + DB_ROLE_DESC + " " +
									"FROM staff s " +
									"LEFT OUTER JOIN (" +
									"SELECT STR." + DB_USER_KEY + ", " +
									"R." + DB_ROLE_CODE + ", " +
									"R." + DB_STATUS_CODE + ", " +
									"R." + DB_ROLE_DESC + " " +
									"FROM ROLES R, " +
									"STAFF_ROLES STR " +
									"WHERE R." + DB_ROLE_CODE + " = STR." + DB_ROLE_CODE + ") SR " +
									"ON S." + DB_USER_KEY + " = SR." + DB_USER_KEY + " " +
									"ORDER BY S." + DB_LAST_NAME + ", " + 
									"S." + DB_FIRST_NAME;

	/**
	 * Takes 22 placeholders in column order, so the setter sequence in save for an insert must
	 * follow this list exactly.
	 */
	private static final String userTableInsert = "INSERT INTO STAFF ( " +
													DB_USER_KEY + ", " +
													DB_VPID + ", " +
													DB_DUZ_CODE + ", " +
													DB_FIRST_NAME + ", " +
													DB_MIDDLE_NAME + ", " +
													DB_LAST_NAME + ", " +
													DB_STATUS_CODE + ", " +
													DB_FTE_PERCENTAGE + ", " +
													DB_TITLE + ", " +
													DB_VA_TITLE + ", " +
													DB_ACTIVATION + ", " +
													DB_DEACTIVATION + ", " +
													DB_ADDRESS1 + ", " +
													DB_ADDRESS2 + ", " +
													DB_CITY + ", " +
													DB_STATE + ", " +
													DB_ZIP + ", " +
													DB_PHONE1 + ", " +
													DB_CREATED_BY + ", " +
													DB_CREATED_DATE + ", " +
													DB_MODIFIED_BY + ", " +
													DB_MODIFIED_DATE +
													" ) VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";

	/**
	 * Takes 19 SET placeholders followed by the key in the WHERE as the 20th. Created by and
	 * created date are left out, so an update never changes them.
	 */
	private static final String userTableUpdate = "UPDATE STAFF SET " +
													DB_VPID + "         = ?, " +
													DB_DUZ_CODE + "           = ?, " +
													DB_FIRST_NAME + "         = ?, " +
													DB_MIDDLE_NAME + "        = ?, " +
													DB_LAST_NAME + "          = ?, " +
													DB_STATUS_CODE + "        = ?, " +
													DB_FTE_PERCENTAGE + "     = ?, " +
													DB_TITLE + "              = ?, " +
													DB_VA_TITLE + "           = ?, " +
													DB_ACTIVATION + "    = ?, " +
													DB_DEACTIVATION + "  = ?, " +
													DB_ADDRESS1 + "           = ?, " +
													DB_ADDRESS2 + "           = ?, " +
													DB_CITY + "               = ?, " +
													DB_STATE + "              = ?, " +
													DB_ZIP + "                = ?, " +
													DB_PHONE1 + "             = ?, " +
													DB_MODIFIED_BY + "        = ?, " +
													DB_MODIFIED_DATE + "      = ? WHERE " + DB_USER_KEY + " = ?";

	/**
	 * Used by save on update to clear every role link of the user before the new list is inserted.
	 */
	private static final String userRolesDelete = "DELETE FROM STAFF_ROLES WHERE " + DB_USER_KEY + " = ?";

	/**
	 * Takes one row per role: staff key, then role code.
	 */
	private static final String userRolesInsert = "INSERT INTO STAFF_ROLES ( " + DB_USER_KEY + ", " +  
															DB_ROLE_CODE +
															" ) VALUES ( ?,?)";

	/**
	 * Used by save on update to clear every institution link of the user before the new list is
	 * inserted.
	 */
	private static final String userInstitutionsDelete = "DELETE FROM STAFF_INSTITUTION WHERE " + DB_USER_KEY + " = ? ";

	/**
	 * Takes one row per institution: staff key, then BR_INSTITUTION_KEY.
	 */
	private static final String userInstitutionsInsert = "INSERT INTO STAFF_INSTITUTION ( " + DB_USER_KEY + ", " +
														"BR_INSTITUTION_KEY" + 
														" ) VALUES ( ?,?)";

	/**
	 * Read once per distinct user inside populateResultDTOS; only INSTITUTION_CODE and
	 * BR_INSTITUTION_KEY are taken from the view.
	 */
	private static final String userInstitutionQuery = "SELECT * FROM STAFF_INSTITUTION_VIEW WHERE " + DB_USER_KEY + " = ? ORDER BY " +
													"NAME";
													
	
	/**
	 * PREF_VALUE is the third selected column, which getPreference reads by position as a binary
	 * stream.
	 */
	private static final String selectPreference = "SELECT " + DB_USER_KEY + ", " +
													"TYPE_CODE, " + 
													"PREF_VALUE" + 
													" FROM STAFF_PREFERENCES" +
													" WHERE " + DB_USER_KEY + " = ? AND " + 
													"TYPE_CODE = ?";


	/**
	 * The third placeholder receives the serialized preference bytes from savePreference.
	 */
	private static final String insertPreferences = "INSERT INTO STAFF_PREFERENCES ( " + DB_USER_KEY + ", " +
														"TYPE_CODE, " +
														"PREF_VALUE ) VALUES( ?, ?, ?) "; 
														
	
	/**
	 * Matches on both staff key and type code, so other preference types of the same user are
	 * kept.
	 */
	private static final String deletePreferences = "DELETE FROM STAFF_PREFERENCES WHERE " + DB_USER_KEY + " = ? AND " +
														"TYPE_CODE = ?";

	/**
	 * Sorted by TITLE, which fixes the order of both getUserNotifications overloads.
	 */
	private static final String selectNotification = "SELECT NOTIFICATION_KEY, " +
													DB_USER_KEY + ", " +													
													"TYPE_CODE, " + 
													"PRIORITY_CODE, " +
													"TITLE, " +
													"LINK_URL, " +
													"TEXT, " +
													"CREATED_DATE" +
													" FROM STAFF_NOTIFICATIONS" +
													" WHERE " + DB_USER_KEY + " = ? ORDER BY TITLE";
													
	
	/**
	 * Matches by notification key only.
	 */
	private static final String userNotificationDelete = "DELETE FROM STAFF_NOTIFICATIONS" +
														" WHERE NOTIFICATION_KEY = ? ";

	/**
	 * The key bound first comes from STAFF_NOTIFICATIONS_SEQ in addUserNotification.
	 */
	private static final String userNotificationInsert = "INSERT INTO STAFF_NOTIFICATIONS" + 
													" ( NOTIFICATION_KEY, " +
														DB_USER_KEY + ", " +
														"TYPE_CODE, " +
														"PRIORITY_CODE, " +
														"TITLE, " +
														"LINK_URL, " +
														"TEXT, " +
														"CREATED_DATE ) " +
														"VALUES( ?, ?, ?, ?, ?, ?, ?, ?) ";

	 													
//--------------------------------------------------------------------------------------------
	public static UserDTO get(UserDTO queryUser, UserDTO callingUserDTO) throws SQLException, DAOException {

		// Builds the WHERE clause on top of userQuery. A positive key wins and ignores every other
		// field; otherwise DUZ code and VPID are exact filters when present and last name is
		// always a prefix filter. Example: key 0, DUZ "123", no VPID and a null last name give
		// "S.DUZ_CODE = ? AND LAST_NAME LIKE ? ORDER BY ..." with binds ["123", "%"].
		UserDTO[] users = new UserDTO[0];
		StringBuffer queryStr = new StringBuffer(userQuery);
		List<Object> bindParams = new ArrayList<>();
		
		long userKey = queryUser.getUserKey();
		if(userKey > 0) {
			queryStr.append("S." + DB_USER_KEY + " = ? ");
			bindParams.add(userKey);
		} else {
			// Not by key
			if(!Util.isEmpty(queryUser.getDuzCode())) {
				queryStr.append("S." + DB_DUZ_CODE + " = ? AND ");
				bindParams.add(queryUser.getDuzCode());
			}
	
			if(!Util.isEmpty(queryUser.getUserVPID())) {
				queryStr.append("S." + DB_VPID + " = ? AND ");
				bindParams.add(queryUser.getUserVPID());
			}
			String lastName = queryUser.getUserInfo().getLastName();
			// A null or empty last name becomes "" so the bind is just "%", which keeps the LIKE
			// clause complete and matches every non-null last name.
			if(Util.isEmpty(lastName)) {
				lastName = "";
			}
			queryStr.append(DB_LAST_NAME + " LIKE ? ");
			bindParams.add(lastName + "%" );
		}
		// The trailing ROLE_DESC key only orders the several role rows that belong to one user.
		queryStr.append("ORDER BY " + DB_LAST_NAME + ", " + DB_FIRST_NAME + ", " + DB_ROLE_DESC);

		// Rows are merged per staff key, so a staff member with three roles still counts as one
		// user in the checks below.
		users = populateResultDTOS(queryStr.toString(), bindParams);

		if(users == null) {
			throw new DAOException("User query results were null");
		} else if(users.length < 1) {
			log.debug(USERS_NOT_FOUND + " while searching.");
		}

		log.debug("staff count is  = {}", users.length);

		// Exactly one user is returned as found; several distinct staff keys raise
		// MORE_THAN_ONE_USER_FOUND, while no match yields null rather than an exception.
		if(users != null && users.length == 1) {
			return users[0];
		} else if(users != null && users.length > 1) {
			throw new DAOException(MORE_THAN_ONE_USER_FOUND);
		} else if(users != null && users.length == 0) {
			return null;
		} else {
			throw new DAOException(USERS_NOT_FOUND);
		}
	} // public static UserDTO get(UserDTO queryUser, UserDTO callingUserDTO) throws SQLException, DAOException {

//--------------------------------------------------------------------------------------------
	public static UserDTO[] getAllUsers(UserDTO calllingUser) throws SQLException, DAOException {
		// The result is re-sorted with Arrays.sort.
		// This needs UserDTO to be Comparable, or it throws ClassCastException.
		UserDTO[] users = null;

		// allUsers has no placeholders, so this goes through the no-bind overload; staff without
		// roles are still included because of the outer join.
		users = populateResultDTOS(allUsers);

		if(users != null) {
			Arrays.sort(users);
			return users;
		} else {
			throw new DAOException("SecurityDAO.getAllUsers -> User query results were null");
		}
	} // public static UserDTO[] getAllUsers(UserDTO calllingUser) throws SQLException, DAOException {


//--------------------------------------------------------------------------------------------
	public static UserDTO[] getUsersByRoles(int[] roleCodes, UserDTO calllingUser) 
											throws DAOConnectionException, SQLException {
		UserDTO[] users = null;
		List<Object> bindParams = new ArrayList<>();
		
		// Appends one placeholder per role code. Example: {1, 3} gives the tail "in  ( ?, ? )"
		// with binds [1, 3].
		StringBuffer query = new StringBuffer(usersByRoles);
		query.append(" ( ");
		for (int i = 0; i < roleCodes.length; i++) {
			if(i != 0){
				query.append(", ");
			}
			query.append("?");
			bindParams.add(roleCodes[i]);
		}
		query.append(" )");
		// Because the WHERE filters on role code, each returned user carries only the roles named
		// in roleCodes, not every role it holds. With no ORDER BY, the array order follows the
		// rows the database returns.
		users = populateResultDTOS(query.toString(), bindParams);

		if(users == null) {
			// return a zero length array, not null
			return new UserDTO[0];
		} else {
			return users;
		}
	} // public static UserDTO[] getUsersByRoles(int[] roleCodes, UserDTO calllingUser)

//--------------------------------------------------------------------------------------------
	public static UserDTO[] search(UserDTO userDTO, UserDTO callingUserDTO) throws SQLException, DAOException {
		// Same filter rules as get, but first name is also a prefix match and all matches are
		// returned. A null name part is treated as empty, as in get.
		UserDTO[] users = new UserDTO[0];
		StringBuffer queryStr = new StringBuffer(userQuery);
		long userKey = userDTO.getUserKey();
		List<Object> bindParams = new ArrayList<>();
		
		// As in get, a positive key replaces every other filter.
		if(userKey > 0) {
			queryStr.append("S." + DB_USER_KEY + " = ? ");
			bindParams.add(userKey);
		} else {
			// Not by key
			if(!Util.isEmpty(userDTO.getDuzCode())) {
				queryStr.append("S." + DB_DUZ_CODE + " = ? AND ");
				bindParams.add(userDTO.getDuzCode());
			}

			if(!Util.isEmpty(userDTO.getUserVPID())) {
				queryStr.append("S." + DB_VPID + " = ? AND ");
				bindParams.add(userDTO.getUserVPID());
			}
			// Example: last name "Sm" and a null first name bind "Sm%" and "%", so every staff
			// member whose last name starts with Sm matches, provided the first name is not null.
			queryStr.append(DB_LAST_NAME + " LIKE ? AND ");
			bindParams.add(Util.nullToEmpty(userDTO.getUserInfo().getLastName()) + "%");
			queryStr.append(DB_FIRST_NAME + " LIKE ? ");
			bindParams.add(Util.nullToEmpty(userDTO.getUserInfo().getFirstName()) + "%");
		}

		queryStr.append("ORDER BY " + DB_LAST_NAME + ", " + DB_FIRST_NAME + ", " + DB_ROLE_DESC);

		users = populateResultDTOS(queryStr.toString(), bindParams);

		if(users == null) {
			throw new DAOException("User query results were null");
		} else {
			if(users.length < 1) {
				log.debug(USERS_NOT_FOUND + " while searching.");
			}
		}
	log.debug("staff count is  = {}", users.length);

		// Unlike get, zero or several matches are both normal outcomes here; no match gives a
		// zero-length array.
		return users;
	} // public static UserDTO[] search(UserDTO userDTO, UserDTO callingUserDTO) throws SQLException, DAOException {

//--------------------------------------------------------------------------------------------
	public static UserDTO save(UserDTO userDTO, UserDTO callingUserDTO) throws SQLException, DAOException {

		// The fallback activation date, used when the DTO carries none.
		Date today = new Date(System.currentTimeMillis());

		Connection conn = DBFactory.getDBConnection();
		PreparedStatement userStatement = null;
		PreparedStatement roleInsertStatement = null;
		PreparedStatement roleDeleteStatement = null;
		PreparedStatement institutionInsertStatement = null;
		PreparedStatement institutionDeleteStatement = null;
		ResultSet rset = null;
		long keyValue = userDTO.getUserKey();
		// A positive key means an update of that row; a zero or negative key means a new row whose
		// key is drawn from STAFF_SEQ.
		boolean isUpdate = (keyValue > 0) ? true : false;
		int rowsDeletedCount;

		try {
			if(isUpdate) {
				// This is an update
				try {
					userStatement = conn.prepareStatement(userTableUpdate);
				} catch(SQLException se) {
					log.error("Unable to prepare statements for updating.", se);
					throw se;
				}
			} else {
				// This is an insert
				// Need to generate the key.
				Statement nextKeyStmt = null;
				try {
					nextKeyStmt = conn.createStatement();
					rset = nextKeyStmt.executeQuery(nextUserKeyQuery);
					rset.next();
					// The drawn key lives only in keyValue; the shown code never writes it back to
					// userDTO, so the new key reaches the caller through the DTO returned at the
					// end.
					keyValue = rset.getLong(1);
					log.debug("new user key: {}", keyValue);
					userStatement = conn.prepareStatement(userTableInsert);
				} catch(SQLException se) {
					log.error("Unable to prepare statements for inserting.", se);
					throw se;
				} finally {
					// Only the statement is closed here; rset, opened from it, stays open until
					// the outer finally block.
					if(nextKeyStmt != null) {
						DAOUtil.close(nextKeyStmt);
					}
				}
			}
	
			try {
				// In either case, the arguments start the same
				int i = 1;
				if(!isUpdate) {
					userStatement.setLong(i++, keyValue);
				}
				userStatement.setString(i++, userDTO.getUserVPID());
				userStatement.setString(i++, userDTO.getDuzCode());
				userStatement.setString(i++, userDTO.getUserInfo().getFirstName());
				userStatement.setString(i++, userDTO.getUserInfo().getMiddleName());
				userStatement.setString(i++, userDTO.getUserInfo().getLastName());
				userStatement.setString(i++, userDTO.getStatusCode());
				userStatement.setString(i++, userDTO.getFtePercentage());
				userStatement.setString(i++, userDTO.getTitle());
				userStatement.setString(i++, userDTO.getVaTitle());
	
				if(userDTO.getActivationDate() != null) {
					// If passed in value is non-null, just use it
					userStatement.setDate(i++, new Date(userDTO.getActivationDate().getTime()));
				} else {
					// Otherwise, use 'today'
					userStatement.setDate(i++, today);
				}

				if(userDTO.getDeactivationDate() != null) {
					userStatement.setDate(i++, new Date(userDTO.getDeactivationDate().getTime()));
				} else {
					// Otherwise, set to NULL
					userStatement.setDate(i++, null);
				}

				userStatement.setString(i++, userDTO.getAddressInfo().getAddress().getAddressLine1());
				userStatement.setString(i++, userDTO.getAddressInfo().getAddress().getAddressLine2());
				userStatement.setString(i++, userDTO.getAddressInfo().getAddress().getCity());
				userStatement.setString(i++, userDTO.getAddressInfo().getAddress().getState());
				userStatement.setString(i++, userDTO.getAddressInfo().getAddress().getZip());
				userStatement.setString(i++, userDTO.getUserInfo().getPhoneOffice());

// Add createdBy/createdDate only for insert
				if(!isUpdate) {
					// Created by and modified by store the calling user's key, so callingUserDTO
					// must not be null. Each timestamp reads the clock separately, so created and
					// modified times can differ slightly.
					userStatement.setLong(i++, callingUserDTO.getUserKey());
					userStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
				}
// Always add modifiedBy/modifiedDate
				userStatement.setLong(i++, callingUserDTO.getUserKey());
				userStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
	
				if(isUpdate) {
					// Add the key
					userStatement.setLong(i, keyValue);
	
					// Delete existing institutions for this user
					try {
						// Existing institution and role links are removed before the STAFF update
						// runs and are then rebuilt from the DTO lists below, so an update with an
						// empty list leaves the user with none of that kind.
						institutionDeleteStatement = conn.prepareStatement(userInstitutionsDelete);
						institutionDeleteStatement.setLong(1, keyValue);
						rowsDeletedCount = institutionDeleteStatement.executeUpdate();
						log.debug("institutions deleted count : {}", rowsDeletedCount);
		
					} catch(SQLException se) {
						log.error("error deleting institutions for user key:.{}", keyValue, se);
						throw se;
					}
		
					// Delete existing roles for this user
					try {
						roleDeleteStatement = conn.prepareStatement(userRolesDelete);
						roleDeleteStatement.setLong(1, keyValue);
						rowsDeletedCount = roleDeleteStatement.executeUpdate();
						log.debug("roles deleted count : {}", rowsDeletedCount);
		
					} catch(SQLException se) {
						log.error("error deleting roles for user key:. {}" , keyValue, se);
						throw se;
					}
				}
				// Runs after the link deletes on update and before the link inserts in both modes,
				// so the STAFF row for the key already exists when the role and institution rows
				// are written.
				userStatement.executeUpdate();
		
				// Now add the roles
				try {
					roleInsertStatement = conn.prepareStatement(userRolesInsert);
					// getRoles must not be null and must hold RoleDTO elements, or the loop fails
					// with NullPointerException or ClassCastException. Each role is a separate
					// one-row insert reusing the same prepared statement.
					ArrayList newRoles = userDTO.getRoles();
					for(int j = 0; j < newRoles.size(); j++) {
						RoleDTO currentRole = (RoleDTO)newRoles.get(j);
						roleInsertStatement.setLong(1, keyValue);
						roleInsertStatement.setLong(2, currentRole.getCode());
						roleInsertStatement.executeUpdate();
					}
					log.debug("total roles inserted count : {}", newRoles.size());
		
				} catch(SQLException se) {
					log.error("error inserting roles for user key:. {}", keyValue, se);
					throw se;
				}
		
				// Now add the institution
				try {
					institutionInsertStatement = conn.prepareStatement(userInstitutionsInsert);
					// Same rules as for roles: the list must not be null, each element must be a
					// BRInstitutionDTO, and each element gives one insert keyed by its getKey
					// value.
					ArrayList newInstitutions = userDTO.getBrInstitutions();

					for(int j = 0; j < newInstitutions.size(); j++) {
						BRInstitutionDTO currentInstitution = (BRInstitutionDTO)newInstitutions.get(j);
						institutionInsertStatement.setLong(1, keyValue);
						institutionInsertStatement.setLong(2, currentInstitution.getKey());
						institutionInsertStatement.executeUpdate();
					}
					log.debug("total institutions inserted count : {}", newInstitutions.size());
		
				} catch(SQLException se) {
					log.error("error inserting institutions for user key:. {}", keyValue, se);
					throw se;
				}
		
			} catch(SQLException se) {
				// Any SQLException from the steps above is logged here a second time, naming the
				// mode, and is then rethrown unchanged.
				String msg = "Error " + (isUpdate ? "updating" : "inserting") + " the user information.";
				log.error(msg, se);
				throw se;
			}
		} finally {
			// Every close helper is called for each statement, including those still null because
			// this path never prepared them.
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(userStatement);
			DAOUtil.closeStatement(roleInsertStatement);
			DAOUtil.closeStatement(roleDeleteStatement);
			DAOUtil.closeStatement(institutionInsertStatement);
			DAOUtil.closeStatement(institutionDeleteStatement);
			DAOUtil.closeConnection(conn);
		}
		// The saved row is read back by its key, which an insert has just drawn.
		return get(new UserDTO(keyValue), callingUserDTO);
	} // public static UserDTO save(UserDTO userDTO, UserDTO callingUserDTO) throws SQLException, DAOException {


//--------------------------------------------------------------------------------------------
	public static UserDTO getInternalSystemUser(UserDTO callingUser) 
											throws SQLException, DAOException {

		// get uses only the key, DUZ code, VPID and last name of the query DTO. With none of the
		// others set, the last name carried by this PersonBO becomes a LIKE prefix, so the call
		// returns the single matching staff row, returns null when none matches, or throws when
		// several do.
		PersonBO person = new PersonBO("INTERNAL","","SYSTEM");
		UserDTO userQuery = new UserDTO();
		userQuery.setUserInfo(person);

		return get(userQuery,callingUser);

		} //public static UserDTO getInternalSystemUser(UserDTO callingUser) 

//--------------------------------------------------------------------------------------------
	public static int savePreference(UserDTO userDTO, 
								UserDTO callingUser,
								String type,
								Object preference)
								throws SQLException, DAOConnectionException, IOException {
							

		// Delete any existing preference for this user/type code,
		//  then insert the new serialized value
		long userKey = userDTO.getUserKey();
		Connection conn = null;

		PreparedStatement preferenceDeleteStatement = null;
		PreparedStatement preferenceInsertStatement = null;

		int rowsDeletedCount = 0;
		int rowsInsertedCount = 0; // default value in case we do not actually insert

		try {
			conn = DBFactory.getDBConnection();

			// The delete runs even when preference is null, so passing null removes the stored
			// value and the method returns 0.
			preferenceDeleteStatement = conn.prepareStatement(deletePreferences);
			preferenceDeleteStatement.setLong(1, userKey);
			preferenceDeleteStatement.setString(2, type);
			rowsDeletedCount = preferenceDeleteStatement.executeUpdate();
			log.debug("preferences deleted count : {}", rowsDeletedCount);

			if(preference != null) {
				preferenceInsertStatement = conn.prepareStatement(insertPreferences);
				preferenceInsertStatement.setLong(1, userKey);
				preferenceInsertStatement.setString(2, type);

				// Uses standard Java serialization, so the object and everything it references
				// must be Serializable, or writeObject throws NotSerializableException, an
				// IOException this method declares.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream objectOut = new ObjectOutputStream(bytes);
				objectOut.writeObject(preference);
				byte[] dataAsByteArray = bytes.toByteArray();
				// The stream length is given explicitly, so the driver reads exactly the
				// serialized byte count.
				preferenceInsertStatement.setBinaryStream(3, new ByteArrayInputStream(dataAsByteArray), dataAsByteArray.length);
				rowsInsertedCount = preferenceInsertStatement.executeUpdate();
				log.debug("preferences inserted count : {}", rowsInsertedCount);
			}
		} catch(SQLException se) {
			log.error("exception saving preference: ", se);
			throw se;
		} finally {
			DAOUtil.closeStatement(preferenceDeleteStatement);
			DAOUtil.closeStatement(preferenceInsertStatement);
			DAOUtil.closeConnection(conn);
		}

		// Returns the insert count, which stays 0 when only the delete ran.
		return rowsInsertedCount;
	}

//--------------------------------------------------------------------------------------------
	public static Object getPreference(UserDTO userDTO, 
									UserDTO callingUser,
									String type) 
									throws ClassNotFoundException, SQLException, 
										   IOException, DAOConnectionException {
		
		long userKey = userDTO.getUserKey();
		log.debug("user key =  {}" , userKey);

		Object preference = null;

		// Connection, statement, result set and streams are all closed by try-with-resources in
		// reverse order of opening, even when deserialization throws.
		try (Connection conn = DBFactory.getDBConnection();
			 PreparedStatement preferenceSelectStatement = conn.prepareStatement(selectPreference)) {
			preferenceSelectStatement.setLong(1, userKey);
			preferenceSelectStatement.setString(2, type);
			log.debug("executing query: {} staff key= {} type code= {}", selectPreference, userKey, type);

			try (ResultSet resultSet = preferenceSelectStatement.executeQuery()) {
				if(resultSet != null) {
					// Only the first matching row is read; when there is no row the method returns
					// null, the same result a stored null would give.
					if (resultSet.next()) {
						try (InputStream binaryStream = resultSet.getBinaryStream(3)) {
							// Column 3 is PREF_VALUE in selectPreference. Decoding goes through
							// SafeObjectInputStream with the list from SafeClasses.getList()
							// rather than a plain ObjectInputStream, and ClassNotFoundException
							// from readObject propagates to the caller.
							ObjectInputStream objectInput = new SafeObjectInputStream(binaryStream, SafeClasses.getList());
							try (ObjectInputStream objectIn = objectInput) {
								preference = objectIn.readObject();
							}
						}
					}
					else {
						log.debug("preference not found - cannot perform next() ");
					}
				} else {
					log.debug("preference not found - resultSet is null ");
				}
			}
		}

		return preference;
	}

//--------------------------------------------------------------------------------------------
	public static int addUserNotification(UserDTO toUser,
							UserDTO fromUser,		
							NotificationDTO notification)							
							throws KeyGenException, SQLException, DAOConnectionException {

		int createdNotificationCount = 0;
		long notificationKey = 0;

		Connection conn = DBFactory.getDBConnection();
		PreparedStatement notificationInsertStatement = null;

		try {
			// The key is drawn before the insert so it can be embedded in the stored link below.
			notificationKey = DAOUtil.getNextKey(conn, "STAFF_NOTIFICATIONS_SEQ");

			notificationInsertStatement = conn.prepareStatement(userNotificationInsert);
			notificationInsertStatement.setLong(1, notificationKey);
			notificationInsertStatement.setLong(2, toUser.getUserKey());
			notificationInsertStatement.setString(3, notification.getTypeCode());
			notificationInsertStatement.setString(4, notification.getPriorityCode());
			notificationInsertStatement.setString(5, notification.getTitle());
			// Example: key 57 stores
			// "<UserNotificationsLink>?<UserNotificationsKeyParameterName>=57", with both parts
			// read from ApplicationProperties at call time.
			notificationInsertStatement.setString(6, 
										ApplicationProperties.getProperty("UserNotificationsLink") + "?"
										+ ApplicationProperties.getProperty("UserNotificationsKeyParameterName") + "=" + notificationKey);
			notificationInsertStatement.setString(7, notification.getText());
			// notification.getCreateDate() must not be null, or this line throws
			// NullPointerException before the insert runs.
			notificationInsertStatement.setTimestamp(8, new Timestamp(notification.getCreateDate().getTime()));

			createdNotificationCount = notificationInsertStatement.executeUpdate();
			log.debug("notifications inserted count : {}", createdNotificationCount);


		} catch(KeyGenException | SQLException e) {
			log.error("error inserting notification with key:. {}", notificationKey, e);
			throw e;

		} finally {
			DAOUtil.closeStatement(notificationInsertStatement);
			DAOUtil.closeConnection(conn);
		}

		// Returns the insert count of the single-row insert.
		return createdNotificationCount;

	}

//--------------------------------------------------------------------------------------------
	public static int deleteUserNotification(long notificationKey,
										UserDTO callingUser)
										throws SQLException, DAOConnectionException {

		int deletedNotificationCount = 0;

		Connection conn = DBFactory.getDBConnection();
		PreparedStatement notificationDeleteStatement = null;

		try {

			// Matches on NOTIFICATION_KEY alone; the count returned is 0 when no row has that key.
			notificationDeleteStatement = conn.prepareStatement(userNotificationDelete);
			notificationDeleteStatement.setLong(1, notificationKey);
			
			deletedNotificationCount = notificationDeleteStatement.executeUpdate();
			log.debug("notifications deleted count : {}", deletedNotificationCount);

		} catch(SQLException e) {
			log.error("error deleting notification with key:. {}", notificationKey, e);
			throw e;

		} finally {
			DAOUtil.closeStatement(notificationDeleteStatement);
			DAOUtil.closeConnection(conn);
		}

		return deletedNotificationCount;
	}


//--------------------------------------------------------------------------------------------
	public static NotificationDTO[] getUserNotifications(UserDTO forUser, 
												UserDTO callingUser)							
												throws SQLException, DAOConnectionException {
	
		NotificationDTO[] notifications = new NotificationDTO[0];
		ArrayList notificationsList = new ArrayList();
		NotificationDTO currentNotification;
		ResultSet resultSet = null;
		
		long userKey = forUser.getUserKey();
		log.debug("user key =  {}" , userKey);

		Connection conn = null;
		PreparedStatement notificationSelectStatement = null;

		try {

			conn = DBFactory.getDBConnection();
			// Rows arrive ordered by TITLE, and that order carries through to the returned array.
			notificationSelectStatement = conn.prepareStatement(selectNotification);
			notificationSelectStatement.setLong(1, userKey);

			log.debug("executing query: {} staff key= {}", selectNotification, userKey);
			resultSet = notificationSelectStatement.executeQuery();

			while (resultSet.next()) {
				currentNotification = new NotificationDTO(resultSet.getLong("NOTIFICATION_KEY"),
													resultSet.getString("TITLE"));
				currentNotification.setHyperLink(resultSet.getString("LINK_URL"));
				currentNotification.setPriorityCode(resultSet.getString("PRIORITY_CODE"));
				currentNotification.setTypeCode(resultSet.getString("TYPE_CODE"));
				currentNotification.setText(resultSet.getString("TEXT"));
				// The owner key is read with the shared DB_USER_KEY column name, matching the
				// column list in selectNotification.
				currentNotification.setUserKey(resultSet.getLong(DB_USER_KEY));
				currentNotification.setCreateDate(resultSet.getTimestamp("CREATED_DATE"));

				notificationsList.add(currentNotification);
			}

		} catch(SQLException | DAOConnectionException we) {
			log.error("exception getting notification: ", we);
			throw we;

		} finally {
			DAOUtil.closeResultSet(resultSet);
			DAOUtil.closeStatement(notificationSelectStatement);
			DAOUtil.closeConnection(conn);
		}
		
		// With no rows, the zero-length array from the start is returned, so callers never receive
		// null.
		if(notificationsList.size() > 0) {
			notifications = (NotificationDTO[])notificationsList.toArray(new NotificationDTO[notificationsList.size()]);
		}

		return notifications;

	}

	
// Use this signature if you want the notifications as a list
	public static List<NotificationDTO> getUserNotifications(UserDTO forUser) 
			throws SQLException, DAOConnectionException {

		List<NotificationDTO> retVal = new ArrayList<>();
		// Passes forUser as both target and calling user, and copies the array element by element,
		// so the list keeps the TITLE order.
		NotificationDTO notifications[] = getUserNotifications(forUser, forUser);
		for (NotificationDTO n: notifications) {
			retVal.add(n);
		}
		return retVal;
	}
	
//--------------------------------------------------------------------------------------------
	private static UserDTO[] populateResultDTOS(String queryStr) throws DAOConnectionException, SQLException {
		 // Passes an empty bind list, so the query runs with no placeholders set.
		 return populateResultDTOS(queryStr, new ArrayList<>());
	}
//--------------------------------------------------------------------------------------------
	private static UserDTO[] populateResultDTOS(String queryStr, List<Object> bindParams) 
			throws DAOConnectionException, SQLException {
		
		// Replaced only after every row has been read, so a query with no rows returns a
		// zero-length array, never null.
		UserDTO[] users = new UserDTO[0];

		Connection conn = DBFactory.getDBConnection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PreparedStatement stmtInstitutions = null;
		ResultSet rsetInstitutions = null;

		// Use a hash map where the key is the user key and the value is the user
		//  DTO. The query lists a user with multiple roles multiple times.
		//  We find the user in the
		//  map (if it is present) and simply add the role to that user object. If it
		//  is not present, we create a new user object and put it in the map with the
		//  associated value for the userkey. Since the userkey is the key to the map,
		//  it prevents the same user from being added to the result set more than once.
		HashMap userMap = new LinkedHashMap();

		// A dummy to use when loading institutions
		UserDTO noUser = new UserDTO();

		log.debug("query = {}", queryStr);
		try {
			stmt = conn.prepareStatement(queryStr);
			log.debug("BindParam[");
			// Binds by position with setObject, so the bindParams order must match the order in
			// which the caller appended the "?" marks. Example: get with key 42 binds one Long at
			// position 1.
			for (int i = 0; i < bindParams.size(); i++) {
				log.debug("Param(" + (i+1) + "):" + bindParams.get(i));
				stmt.setObject(i+1, bindParams.get(i));
			}
			log.debug("]");
			rset  = stmt.executeQuery();


			if(rset != null) {

				// Queries with bind variables always return a resultset, but not always with rows
				while (rset.next()) {
					// Looks up by key rather than comparing with the previous row, so the rows of
					// one user still merge when another user with the same name sorts between
					// them.
					Long userKey = new Long(rset.getLong(DB_USER_KEY));
					if(userMap.containsKey(userKey)) {
						UserDTO currentUser = (UserDTO) userMap.get(userKey);

						// A repeated row contributes only its role; every other field keeps the
						// value read from that user's first row.
						String roleCode = rset.getString(DB_ROLE_CODE);
						if(!Util.isEmpty(roleCode) ) {
							// Each role is fetched again through RoleDAO by its numeric code,
							// rather than built from the ROLE_DESC in this row.
							RoleDTO roleCodeDTO = RoleDAO.getRoleByCode(Integer.parseInt(roleCode));
							currentUser.addRole(roleCodeDTO);
						}
					} else {
						// Create the current user object
						UserDTO currentUser = new UserDTO(userKey.longValue());
		
						currentUser.setUserVPID(rset.getString(DB_VPID));
						currentUser.setDuzCode(rset.getString(DB_DUZ_CODE));
						currentUser.getUserInfo().setLastName(rset.getString(DB_LAST_NAME));
						currentUser.getUserInfo().setFirstName(rset.getString(DB_FIRST_NAME));
						currentUser.getUserInfo().setMiddleName(rset.getString(DB_MIDDLE_NAME));
						currentUser.setStatusCode(rset.getString(DB_STATUS_CODE));
						currentUser.setFtePercentage(rset.getString(DB_FTE_PERCENTAGE));
						currentUser.setTitle(rset.getString(DB_TITLE));
						currentUser.setVaTitle(rset.getString(DB_VA_TITLE));
						currentUser.setActivationDate(rset.getDate(DB_ACTIVATION));
						currentUser.setDeactivationDate(rset.getDate(DB_DEACTIVATION));
						currentUser.getAddressInfo().getAddress().setAddressLine1(rset.getString(DB_ADDRESS1));
						currentUser.getAddressInfo().getAddress().setAddressLine2(rset.getString(DB_ADDRESS2));
						currentUser.getAddressInfo().getAddress().setCity(rset.getString(DB_CITY));
						currentUser.getAddressInfo().getAddress().setState(rset.getString(DB_STATE));
						currentUser.getAddressInfo().getAddress().setZip(rset.getString(DB_ZIP));
						currentUser.getUserInfo().setPhoneOffice(rset.getString(DB_PHONE1));
		
						// CREATED_BY and MODIFIED_BY were written by save as the calling user's
						// numeric key and are read back here as strings; the dates are read with
						// getDate, as java.sql.Date.
						CreateModifyBO userCreateModify = new CreateModifyBO(rset.getString(DB_CREATED_BY),
																			 rset.getDate(DB_CREATED_DATE),
																			 rset.getString(DB_MODIFIED_BY),
																			 rset.getDate(DB_MODIFIED_DATE));
						currentUser.setCreateModify(userCreateModify);
		
		
						// Adds the role from the first row; a user with no roles has a null
						// ROLE_CODE from the outer join and gets no role.
						String roleCode = rset.getString(DB_ROLE_CODE);
						if(!Util.isEmpty(roleCode) ) {
							RoleDTO roleCodeDTO = RoleDAO.getRoleByCode(Integer.parseInt(roleCode));
							currentUser.addRole(roleCodeDTO);
						}
		
						log.debug("userInstitutionQuery: {}", userInstitutionQuery);
						try {
							// Runs a second query on the same connection while the outer result
							// set is still open, once per distinct user. N users therefore cost N
							// extra queries, plus one BRInstitutionDAO lookup per institution.
							stmtInstitutions = conn.prepareStatement(userInstitutionQuery);
							stmtInstitutions.setLong(1, userKey.longValue());
	
							rsetInstitutions = stmtInstitutions.executeQuery();
			
							ArrayList institutions = new ArrayList();
							while (rsetInstitutions.next()) {
								String institutionCode = rsetInstitutions.getString("INSTITUTION_CODE");
								log.debug("institutionCode: {}" , institutionCode);
								// BRInstitutionDAO receives noUser, the one empty UserDTO created
								// above, as the calling user for every institution.
								BRInstitutionDTO brInstitutionDTO = BRInstitutionDAO.getBRInstitution(rsetInstitutions.getLong("BR_INSTITUTION_KEY"),
																								  noUser);
		
								institutions.add(brInstitutionDTO);
								log.debug("Adding BRInstitutionDTO: {}", brInstitutionDTO);
							}
							currentUser.setBrInstitutions(institutions);
							// Closed per user, because stmtInstitutions is reassigned for the next
							// user; if a failure cuts the loop short, the finally block closes the
							// one still open.
							DAOUtil.closeResultSet(rsetInstitutions);
							DAOUtil.closeStatement(stmtInstitutions);
						} catch(SQLException ie) {
							log.error("SQLException running query: {}", userInstitutionQuery, ie);
							// Logs the original exception and rethrows a new one with a generic
							// message and no cause; the outer catch then logs and rethrows again.
							throw new SQLException("Error searching database");
						}
		
						// Add the resulting user to the map
						userMap.put(userKey, currentUser);
					} //	if(userMap.containsKey(userKey))
				} // while (rset.next())

				log.debug("Users in result set: {}", userMap.size());
				// The array order follows the first row of each user in the query's ORDER BY,
				// since the map keeps insertion order.
				users = (UserDTO[])userMap.values().toArray(users);
			}
		} catch(SQLException se) {
			// Every SQLException, including the one from the institution step, reaches the caller
			// as a fresh "Error searching database" with no cause chained.
			log.error("SQLException running query: {}", queryStr, se);
			throw new SQLException ("Error searching database");
		} finally {
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(stmt);
			DAOUtil.closeResultSet(rsetInstitutions);
			DAOUtil.closeStatement(stmtInstitutions);
			DAOUtil.closeConnection(conn);
		}
		return users;
	}
} // public class SecurityDAO {
