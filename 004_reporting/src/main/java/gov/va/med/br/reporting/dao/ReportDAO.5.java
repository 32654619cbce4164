package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterInstitutionName;
import gov.va.med.br.reporting.model.VISTRosterRow;
import gov.va.med.br.reporting.model.VISTRosterVisualImpair;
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
 * Each method opens its own connection through getConnection and closes it before returning, so
 * calls share no JDBC state.
 */
public class ReportDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(ReportDAO.class);

	/**
	 * Returns VistRosterRows grouped by VISN by from date and to date.  Make sure
	 * to read the VistRosterRows for more information.
	 */
	public static Map<Long, List<VISTRosterRow>> getVISTRosterInstitutionNamesByVISN(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		Map<Long, List<VISTRosterRow>> institutionsByVISN = new HashMap<Long, List<VISTRosterRow>>();
		// Only BY_VISN runs a query. Any other groupBy, including null, returns an empty map.
		if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
			String sql = "select INSTITUTION_NAME, VISN_ID from VIST_ROSTER_ADD_INACT_VIEW ";
			String referredFromInstitutionCondition = " VISN_ID IN ";
			String sqlWhere = " WHERE ";
			String sqlAnd = " AND ";
			String afterFromDateCondition = " ENROLLMENT_DATE >= ";
			String beforeToDateCondition = " ENROLLMENT_DATE <= ";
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

				if(fromInstitutions != null && fromInstitutions.size() > 0){
					StringBuffer institutionsStBuf = new StringBuffer();
					Iterator<?> institutionsIter = fromInstitutions.iterator();
					int index = 0;
					while (institutionsIter.hasNext()) {
						// Each element must be a Long. Any other type throws ClassCastException,
						// which the catch below rethrows as DAORetrievalException. Keys are
						// written as bare numbers, for example "( 3,7 ) ".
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
					whereConditions.add(afterFromDateCondition + " to_date('" + Util.formatDate(fromDate, "MM/dd/yyyy") + "', '" + "MM/dd/yyyy" + "') ");
				}

				if(toDate != null){
					// The time is cut to midnight and one day is added, so the bound becomes the
					// start of the following day. A toDate at 14:30 on day D compares against
					// 00:00 of day D+1.
					Calendar cal = Calendar.getInstance();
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
				// The patient type filter always applies, joined with AND when earlier conditions
				// exist and with WHERE otherwise.
				sqlVisualImpairQuery.append(whereConditions.size() > 0 ? sqlAnd : sqlWhere).append(patientType);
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
					// Here institutionKey holds the VISN_ID, and displayName holds the institution
					// name.
					row.setInstitutionKey(rs.getLong("VISN_ID"));
					row.setDisplayName(rs.getString("INSTITUTION_NAME"));
					List<VISTRosterRow> rows = null;
					// Rows are bucketed per VISN. Each row's count is its 1-based position within
					// its VISN in ORDER BY INSTITUTION_NAME order, so three institutions in one
					// VISN get 1, 2 and 3.
					if (institutionsByVISN.get(row.getInstitutionKey()) == null) {
						rows = new ArrayList<VISTRosterRow>();
						institutionsByVISN.put(row.getInstitutionKey(), rows);
					} else {
						rows = institutionsByVISN.get(row.getInstitutionKey());
					}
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
				// Resources close in reverse order of opening. Each close has its own try, so a
				// failure on one still lets the others close.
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
	 * Returns display names keyed by institution ID or by VISN ID, depending on groupBy. Expects
	 * groupBy to be BY_INSTITUTION or BY_VISN, since the SQL and the filter column are chosen from
	 * it.
	 */
	public static Map<Long, VISTRosterInstitutionName> getVISTRosterInstitutionNames(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = null;
		String referredFromInstitutionCondition = null;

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
					// Institution entries display as "NAME - (VISN_NAME)".
					institutionName.setInstitutionVisnName(rs.getString("NAME") + " - (" + rs.getString("VISN_NAME") + ")");
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					institutionName.setInstitutionKey(rs.getLong("VISN_ID"));
					institutionName.setInstitutionVisnName(rs.getString("VISN_NAME"));
				}

				// If a key repeats, the later row replaces the earlier one.
				institutionsByKey.put(institutionName.getInstitutionKey(), institutionName);
			}

			// Adds a blank-named entry under key 0. This lines up with the key 0 totals row that
			// getVISTRosterVisualImpair adds for BY_VISN, so that row finds a name.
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
	 * Returns summed visual-impairment counts over active rows, keyed by institution, by VISN, or
	 * under 0 when ungrouped. For BY_VISN the key 0 totals row is added as well.
	 */
	public static Map<Long, VISTRosterVisualImpair> getVISTRosterVisualImpair(final VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "SUM(VSEW.NO_VALUE_IMP) AS NO_VALUE_IMP, SUM(VSEW.NO_REVIEWED_VISUALLY_IMP) AS NO_REVIEWED_VISUALLY_IMP, SUM(TOTAL) AS TOTAL, SUM(INACTIVE_VISUALLY_IMP) AS INACTIVE_VISUALLY_IMP, SUM(YES_VISUALLY_IMP) AS YES_VISUALLY_IMP, SUM(NO_NOT_LEGALLY_VISUALLY_IMP) AS NO_NOT_LEGALLY_VISUALLY_IMP, SUM(NO_OTHER_VISUALLY_IMP) AS NO_OTHER_VISUALLY_IMP FROM VIST_SUMMARY_ELIGIBLE_VIEW VSEW";
		String groupByInstitutionKey = " ";

		// The default filter column serves both BY_VISN and the ungrouped totals query. Only
		// BY_INSTITUTION switches it to INSTITUTION_KEY.
		String referredFromInstitutionCondition = "VSEW.VISN_ID IN ";

		// With no groupBy no key column is selected, so the sums collapse into one row for
		// everything that passes the filters.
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
			// The active filter is always applied. It opens the WHERE clause itself when there are
			// no other conditions. With keys 3 and 7 the tail reads "WHERE VSEW.VISN_ID IN ( 3,7 )
			// AND VSEW.ACTIVE_YN = 'Y' ".
			sqlVisualImpairQuery.append(whereConditions.size() > 0 ? sqlAnd : sqlWhere).append(active);
			sqlVisualImpairQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());

			while (rs.next()) {
				VISTRosterVisualImpair impair = new VISTRosterVisualImpair();
				if (criteria.getGroupBy() == null) {
					//Ungrouped sums form a single total row, stored under key 0
					impair.setInstitutionKey(0L);
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					impair.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					impair.setInstitutionKey(rs.getLong("VISN_ID"));
				}

				// The sums are read with getInt, so a SQL NULL sum comes back as 0.
				impair.setNoValueImp(rs.getInt("NO_VALUE_IMP"));
				impair.setNoReviewedVisuallyImp(rs.getInt("NO_REVIEWED_VISUALLY_IMP"));
				impair.setTotal(rs.getInt("TOTAL"));
				impair.setInactiveVisuallyImp(rs.getInt("INACTIVE_VISUALLY_IMP"));
				impair.setYesVisuallyImp(rs.getInt("YES_VISUALLY_IMP"));
				impair.setNoNotLegallyVisuallyImp(rs.getInt("NO_NOT_LEGALLY_VISUALLY_IMP"));
				impair.setNoOtherVisuallyImp(rs.getInt("NO_OTHER_VISUALLY_IMP"));

				// Each grouped key arrives once from GROUP BY. The ungrouped query yields a single
				// row under key 0.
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
			// Reruns the query ungrouped to get the overall totals row under key 0. VSEW.VISN_ID
			// stays the filter column, so the same VISN list limits the totals. groupBy is set
			// back afterwards so the caller's criteria reads BY_VISN again.
			criteria.setGroupBy(null);
			// putAll cannot clash with real VISN keys unless a VISN_ID of 0 exists, in which case
			// the totals row replaces it.
			impairByKey.putAll(getVISTRosterVisualImpair(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return impairByKey;
	}

}
