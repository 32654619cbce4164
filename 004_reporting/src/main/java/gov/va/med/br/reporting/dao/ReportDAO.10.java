package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterAcuityField;
import gov.va.med.br.reporting.model.VISTRosterFieldVisit;
import gov.va.med.br.reporting.model.VISTRosterMajorActivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All data access object interaction for retrieval of reports
 */
public class ReportDAO extends BaseDAO {

	// The logger
	private static final Logger log = LogManager.getLogger(ReportDAO.class);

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
		// The VISN filter applies both ungrouped and when grouping by VISN. Only BY_INSTITUTION
		// switches it to the institution column.
		String institutionCondition = "VISN_ID IN ";

		// Only null, "BY_INSTITUTION" and "BY_VISN" put a SELECT in front of the column list.
		if (criteria.getGroupBy() == null) {
			sql = "SELECT " + sql;
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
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

			// The first condition follows WHERE directly and the rest are joined by AND. For
			// example, ["VISN_ID IN (1,2)", "ACTIVE_YN = 'Y'"] gives " WHERE VISN_ID IN (1,2) AND
			// ACTIVE_YN = 'Y'".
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

			// GROUP BY has to come after WHERE. When ungrouped this appends only a space.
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
					// Without GROUP BY the SUMs collapse into exactly one row, stored under key 0.
					// JDBC getInt turns a NULL SUM over no matching rows into 0.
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

				// GROUP BY makes each key unique, so no row overwrites another.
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
			// Resources are closed in reverse order of opening. Each close has its own try so that
			// one failure does not leave the others open.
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
			// This temporarily clears the caller's group-by so the nested call runs ungrouped and
			// adds one overall total row under key 0. The group-by is put back only if that call
			// returns normally. Any VISN row whose id is 0 would be overwritten by the total.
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
			// This view is keyed by INSTITUTION_KEY, while the acuity view uses
			// PT_INSTITUTION_KEY.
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
			// This filter is always added, so the WHERE clause is never empty for this view.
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
			// This temporarily clears the group-by to add the ungrouped total under key 0, and
			// restores it only after a normal return. A VISN row with id 0 would be replaced by
			// the total.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterMajorActivity(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		return obj;
	 }
	
	/**
	 * Retrieves the field visit count per institution, per VISN, or overall under key 0. Every
	 * requested key maps to either a count or "No Data".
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
			// Date bounds are added after the institution filter and use the same AND joining.
			appendFromAndToDate(criteria, whereConditions, "VISIT_DATE >= ", "VISIT_DATE <= ");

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
			Map<Long, String> fieldVisitMap = new HashMap<Long, String>();
			while (rs.next()) {
				if (criteria.getGroupBy() == null) {
					// COUNT is read as a string so that it shares a field with the "No Data"
					// marker.
					fieldVisitMap.put(0L, rs.getString("COUNT"));
				} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					fieldVisitMap.put(rs.getLong("INSTITUTION_KEY"), rs.getString("COUNT"));
				} else if (criteria.getGroupBy().equals("BY_VISN")) {
					fieldVisitMap.put(rs.getLong("VISN_ID"), rs.getString("COUNT"));
				}

			}

			// This copy keeps the added key 0 out of the caller's list. A null list throws here
			// and is wrapped as DAORetrievalException.
			List<Long> fromInstitutions = new ArrayList<Long>(criteria.getFromInstitutions()); // need a separate copy
																								// to modify
			if (criteria.getGroupBy() == null) {
				// An ungrouped COUNT(*) always returns one row, even with a count of "0", so key 0
				// never gets "No Data".
				fromInstitutions.add(new Long(0L));
			}

			// Every requested institution gets an entry, "No Data" when the query returned none
			if (fromInstitutions.size() > 0) {
				Iterator<Long> institutionsIter = fromInstitutions.iterator();
				while (institutionsIter.hasNext()) {
					// Unboxing fails if the list holds a null element.
					long institutionKey = institutionsIter.next();
					String count = fieldVisitMap.get(institutionKey);
					VISTRosterFieldVisit o = new VISTRosterFieldVisit();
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
			// This temporarily clears the group-by to add the ungrouped total under key 0, and
			// restores it only after a normal return. The nested call adds 0 to its own copy of
			// the institution list.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterFieldVisits(criteria));
			criteria.setGroupBy("BY_VISN");
		}
		return obj;
	}
}
