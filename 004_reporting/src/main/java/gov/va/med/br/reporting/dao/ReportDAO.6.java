package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterAgeGroup;
import gov.va.med.br.reporting.model.VISTRosterPatientStatus;
import gov.va.med.br.reporting.model.VISTRosterReferralSource;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report queries against the VIST summary views. Each method builds its SQL as a string, runs it
 * on a fresh connection and closes everything before returning.
 */
public class ReportDAO extends BaseDAO {

	// logger
	private static final Logger log = LogManager.getLogger(ReportDAO.class);

	/**
	 * Sums age-band counts from the age summary view over active rows. The map is keyed by
	 * institution key, by VISN id, or by 0 for the single ungrouped total. BY_VISN maps also carry
	 * the total under key 0.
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

		// A blank default lets the clause be appended unconditionally. Without GROUP BY the SUMs
		// collapse to exactly one row.
		String groupByInstitutionKey = " ";

		// The IN list matches VISN ids unless grouping is BY_INSTITUTION, so with BY_VISN or no
		// grouping the criteria's institution list must hold VISN ids.
		String referredFromInstitutionCondition = "VSAV.VISN_ID IN ";
		
		if (criteria.getGroupBy() == null)
			sql = "SELECT " + sql;
		
		else if(criteria.getGroupBy().equals("BY_INSTITUTION")) {
			
			sql = "SELECT VSAV.INSTITUTION_KEY, " + sql;	
			// Only here does the filter switch to institution keys, so the IN list is matched
			// against the column being grouped on.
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
					// Each entry must be a Long; anything else throws ClassCastException, which
					// the generic catch turns into DAORetrievalException. Keys [3, 7] give
					// "VISN_ID IN ( 3,7 ) ".
					long institutionKey = (Long) institutionsIter.next();
					if (i == 0)
						institutionsStBuf.append(institutionKey);
					else
						institutionsStBuf.append("," + institutionKey);
					i++;
				}

				// An empty or null list adds no filter at all, so every institution is included
				// rather than none.
				whereConditions.add(referredFromInstitutionCondition+"( " + institutionsStBuf + " ) ");
			}		
			
			// Only active rows
			whereConditions.add(active);
			
			// Form the overall query
			StringBuffer sqlVisualImpairQuery = new StringBuffer(sql);
			// In the age and referral queries this is always true because the active condition is
			// always added. The patient-status query may have no conditions and then gets no
			// WHERE.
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

				// Grouped rows have distinct keys, so nothing is overwritten within one query. In
				// BY_VISN the later grand total replaces any row already keyed 0.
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

			// Each close is in its own try so a failure closing one resource still lets the rest
			// be closed. Closing runs result set, statement, then connection.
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
			
			// For BY_VISN the same criteria are run again with no grouping, and the single
			// ungrouped row is added under key 0 as a grand total beside the per-VISN rows. The
			// caller's criteria object holds a null groupBy during the nested call and gets
			// BY_VISN back after it returns.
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
				
				// Column names must match the aliases in the select list above; EMPTY_VAL is the
				// alias for EMPTY_VALUE.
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

				// Grouped rows have distinct keys; in BY_VISN the later grand total replaces any
				// row already keyed 0.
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
			
			// For BY_VISN the ungrouped grand total is merged in under key 0 by a nested call;
			// groupBy is null on the shared criteria until that call returns.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterReferralSource(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;

	}

	/**
	 * Sums patient-status counts from the status view. This method has no ACTIVE_YN filter; rows
	 * are limited by institution list and activation date range instead. Keys follow the same
	 * groupBy rules as the other two methods.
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
		String beforeToDateCondition = "VSPSV.ACTIVATION_DATE <= ";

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
				// The date is formatted without a time and read back with the same mask, so the
				// lower bound is midnight at the start of fromDate.
				whereConditions.add(afterFromDateCondition + " "
						+ "to_date('" + Util.formatDate(fromDate, "MM/dd/yyyy")
						+ "', '" + "MM/dd/yyyy" + "') ");
			}
			
			// Before to date
			if (toDate != null) {

				// Midnight at the start of the day after 'toDate'
				Calendar cal = Calendar.getInstance();
				cal.setTime(toDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// The upper bound moves to midnight starting the next day, so rows stamped at any
				// hour on toDate are kept. A toDate of any time on day D becomes 00:00 on D+1. The
				// default time zone is used for this.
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
			// With no institutions and no dates the list is empty and the query covers the whole
			// view.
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

				o.setRelocation(rs.getInt("RELOCATION"));
				o.setNoLongerBlind(rs.getInt("NO_LONGER_BLIND"));
				o.setUnableToLocate(rs.getInt("UNABLE_TO_LOCATE"));
				o.setDeceased(rs.getInt("DECEASED"));
				o.setNotEligVaHealth(rs.getInt("NOT_ELIG_VA_HEALTH"));	
				o.setTotal(rs.getInt("TOTAL"));

				// Grouped rows have distinct keys; in BY_VISN the later grand total replaces any
				// row already keyed 0.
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
			
			// For BY_VISN the ungrouped grand total is merged in under key 0 by a nested call;
			// groupBy is null on the shared criteria until that call returns.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterPatientStatus(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;
	}
}
