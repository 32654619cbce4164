package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.EyeExam;
import gov.va.med.br.reporting.model.EyeExamPatient;
import gov.va.med.br.reporting.model.Institution;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.reporting.model.StaffMember;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report queries for the reporting screens. Every method is static and opens, uses and closes its
 * own connection. Every failure reaches the caller as a DAORetrievalException.
 */
public class ReportDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(ReportDAO.class);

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
		// One placeholder per selected key, comma-separated. For example, three keys give " ?, ?,
		// ?".
		sqlBuffer.append("WHERE INSTITUTION_KEY in (");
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
		sqlBuffer.append("ENROLLMENT_DATE >= ? AND ");
		sqlBuffer.append("ENROLLMENT_DATE <= ? AND ");
		sqlBuffer.append("PATIENT_TYPE_KEY= 'VIS' ");
		if(!criteria.getIncludeDeceasedPatients()) {
			sqlBuffer.append("AND DATE_OF_DEATH IS NULL ");
		}
		// This opens a group that the optional OR clause below extends. Both appends that follow
		// must use the same condition, or the parentheses will not balance.
		if(!criteria.getIncludeInactivePatients()) {
			sqlBuffer.append("AND (ACTIVE_FLAG = 'Yes' ");
		}
		// With deceased included but inactive excluded, the filter becomes "AND (ACTIVE_FLAG =
		// 'Yes'  OR (DATE_OF_DEATH IS NOT NULL AND ACTIVE_FLAG = 'No'))". That keeps inactive
		// patients who have died and drops living inactive ones.
		if(!criteria.getIncludeInactivePatients() && criteria.getIncludeDeceasedPatients()) {
			sqlBuffer.append(" OR (DATE_OF_DEATH IS NOT NULL AND ACTIVE_FLAG = 'No')");
		}
		// Closes the parenthesis opened above under the same condition, so the OR clause stays
		// bound to the ACTIVE_FLAG test.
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
			// JDBC parameters start at 1. The institution keys are bound first, then start and
			// end, matching the order of the placeholders in the SQL.
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0) {
				for(int i = 0;i < institutionKeys.length;i++) {
					stmt.setLong(statementIndex,institutionKeys[i]);
					statementIndex++;
				}
			}
			// java.util.Date values are converted to java.sql.Date for binding. Both bounds are
			// inclusive.
			stmt.setDate(statementIndex,new Date(criteria.getStart().getTime()));
			stmt.setDate(statementIndex + 1,new Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			// A local instance, so no SimpleDateFormat is shared between calls or threads.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
			while(rs.next()) {
				Patient o = new Patient();
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				o.setEnrollmentDate(rs.getDate("ENROLLMENT_DATE"));
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setVistEligibility(rs.getString("VIST_ELIGIBILITY"));
				o.setReferralCode(rs.getString("REFERRAL_SOURCE"));
				o.setActive(rs.getString("ACTIVE_FLAG"));
				// The output date is formatted here from the raw DATE_OF_DEATH column. When that
				// column is null, the patient's date of death stays unset.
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
            // Resources are closed in reverse order of opening. Each close has its own try, so one
            // failure does not stop the others. Close errors are only logged, so they never
            // replace the result or the exception already thrown.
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
		// Keys are bound before the two ACTIVATION_DATE parameters, in the same order as in
		// getAdditionsToVistRosterPatients.
		sqlBuffer.append(") AND ");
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
			int statementIndex = 1;
			if(institutionKeys != null && institutionKeys.length > 0) {
				for(int i = 0;i < institutionKeys.length;i++) {
					stmt.setLong(statementIndex,institutionKeys[i]);
					statementIndex++;
				}
			}
			stmt.setDate(statementIndex,new Date(criteria.getStart().getTime()));
			stmt.setDate(statementIndex + 1,new Date(criteria.getEnd().getTime()));
			rs = stmt.executeQuery();
			while(rs.next()) {
				Patient o = new Patient();
				o.setInstitution(rs.getString("INSTITUTION_NAME"));
				// The date is stored as the view's preformatted string rather than as a Date.
				o.setInactivationDate(rs.getString("ACTIVATION_DATE_FORMATTED"));
				o.setName(rs.getString("NAME"));
				o.setSsn(rs.getString("SSN_FORMATTED"));
				o.setReason(rs.getString("REASON"));
				// The formatted column is copied as is, so a null date of death stays null.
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
		// This query takes no parameters and returns every row of the view. NAME holds the
		// institution name, so staff are grouped by institution first.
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
		String sql = "SELECT PATIENT_ADDED_INSTITUTION_KEY, PATIENT_ADDED_INSTITUTION_NAME, NAME, SSN, DATE_OF_DEATH_FORMATTED, EXAM_DATE_FORMATTED, VALE_DESCRIPTION, VARE_DESCRIPTION, VFLE_DESCRIPTION, VFRE_DESCRIPTION FROM VIST_SUMMARY_VISUAL_PREP_VIEW ORDER BY PATIENT_ADDED_INSTITUTION_NAME, NAME";
		String sql2 = "SELECT PATIENT_ADDED_INSTITUTION_KEY, PATIENT_ADDED_INSTITUTION_NAME, NAME, SSN, DATE_OF_DEATH_FORMATTED, EXAM_DATE_FORMATTED, VALE_DESCRIPTION, VARE_DESCRIPTION, VFLE_DESCRIPTION, VFRE_DESCRIPTION FROM VIST_SUMMARY_VISUAL_PREP_VIEW WHERE PATIENT_ADDED_INSTITUTION_KEY IN (${TOKEN}) ORDER BY PATIENT_ADDED_INSTITUTION_NAME, NAME";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Institution> lst = new ArrayList<Institution>();
		Connection conn = null;
		try {
			conn = getConnection();
			// A null list reads every institution. A non-null list limits the query to the given
			// institution ids.
			if(insts == null) {
				stmt = conn.prepareStatement(sql);
			} else {
				log.debug("Institution Count: " + insts.size());
				StringBuilder token = new StringBuilder();
				// Builds one "?," per institution, and the final comma is then removed. For
				// example, three institutions give "?,?,?".
				for(int i = 0;i < insts.size();i++) {
					token.append("?,");
				}
				token.deleteCharAt(token.length() - 1);
				// String.replace substitutes text literally, not as a regex, so the "$" and braces
				// in the token need no escaping.
				stmt = conn.prepareStatement(sql2.replace("${TOKEN}", token.toString()));
				for(int i = 0;i < insts.size();i++) {
					// The parameter index is i + 1 because JDBC parameters start at 1.
					stmt.setLong(i + 1, insts.get(i).getId());
				}					
			}
			rs = stmt.executeQuery();
			Institution o = null;
			// Grouping depends on rows for one institution key arriving together, which the ORDER
			// BY on institution name provides. A new Institution starts each time the key changes.
			// If two institutions share a name and their rows interleave, each run of rows becomes
			// its own group.
			while(rs.next()) {
				Long instKey = rs.getLong("PATIENT_ADDED_INSTITUTION_KEY");
				// Both sides are compared as primitive long values, not as Long objects.
				if(o != null && o.getKey() != instKey.longValue()) {
					lst.add(o);
					o = null;
				}
				if(o == null) {
					o = new Institution();
					o.setKey(instKey);
					o.setName(rs.getString("PATIENT_ADDED_INSTITUTION_NAME"));
				}
				// Each row makes a new EyeExamPatient holding one exam, so a patient with several
				// rows appears once per row. The same object can land in several of the four
				// lists.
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
				p.getEyeExams().add(e);
				// These are exact, case-sensitive matches on the description text. Calling equals
				// on the literal means a null description simply does not match.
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
			// The last group is only added here, because groups are otherwise added when the next
			// key appears.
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
	 * Returns the most recent eye exam for the criteria's patient. If the patient has no exams, it
	 * returns an EyeExam with no fields set, never null.
	 */
	public static EyeExam getLatestEyeExam(ReportCriteria criteria) throws DAORetrievalException {
		// ROWNUM is applied outside the ordered subquery, so it picks the newest exam. A ROWNUM
		// filter in the inner WHERE would cut rows before the sort.
		String sql =	
			"SELECT * FROM (" + 
				"SELECT ee.EXAM_DATE, ee.EXAM_INSTITUTION_NAME || ' (' || ee.EXAM_INSTITUTION_STATIONNUMBER || ')' INSTITUTION_NAME, ee.VARE_DESCRIPTION, ee.VALE_DESCRIPTION, ee.VFRE_DESCRIPTION, ee.VFLE_DESCRIPTION " +
				"FROM EYE_EXAM_PATIENT_VIEW ee " +
				"WHERE ee.patient_key = ? " +
				"ORDER BY ee.EXAM_DATE DESC " +
			") WHERE ROWNUM = 1 ";
		EyeExam ee = new EyeExam();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1,criteria.getPatient().getPatientKey());
			rs = stmt.executeQuery();
			if(rs.next()) {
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
}
