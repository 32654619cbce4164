package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterRejectReason;
import gov.va.med.br.reporting.model.VISTRosterSingBRCRef;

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

public class ReportDAO extends BaseDAO {

	private static final Logger log = LogManager.getLogger(ReportDAO.class);

	/**
	 * Sums the rejection reasons, keyed by institution, VISN or 0 for the overall total.
	 */
	public static Map<Long, VISTRosterRejectReason> getVISTRosterRejectReason(VISTRosterSummaryCriteriaDTO options) throws DAORetrievalException {
		String sumStr = " SUM(CANNOT_CONTACT) AS CANNOT_CONTACT, " + " SUM(DECEASED) AS DECEASED, "
				+ " SUM(INCOMPLETE_APP) AS INCOMPLETE_APP, " + " SUM(MEDICAL_UNSTABLE) AS MEDICAL_UNSTABLE, "
				+ " SUM(NOT_ELIGIBLE_VA_CARE) AS NOT_ELIGIBLE_VA_CARE, " + " SUM(PERSONAL_STATUS) AS PERSONAL_STATUS, "
				+ " SUM(PSYCHOLOGICAL_STATUS) AS PSYCHOLOGICAL_STATUS, " + " SUM(REFERRED_TO_BROS) AS REFERRED_TO_BROS, "
				+ " SUM(REFERRED_TO_VIST) AS REFERRED_TO_VIST, " + " SUM(THREE_STRIKE_RULE) AS THREE_STRIKE_RULE, "
				+ " SUM(VISUAL_STATUS) AS VISUAL_STATUS, " + " SUM(TOTAL_REJECTS) AS TOTAL_REJECTS " + " FROM VIST_SUMMARY_REJECTED_RSN_VIEW ";

		String groupByStr1 = " ";
		String groupByStr3 = " ";
		String onCondition = "VISN_ID IN ";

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
			appendFromAndToDate(options, whereConditions, "DATE_CREATED >= ", "DATE_CREATED <= ");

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
			appendFromAndToDate(options, whereConditions, "DATE_APP_RECEIVED >= ", "DATE_APP_RECEIVED <= ");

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
			sqlQuery.append((whereConditions.isEmpty() ? sqlWhere : sqlAnd) + admittedCondition);
			sqlQuery.append(groupByStr3);
			sqlQuery.append(sqlUnion);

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

				if (options.getGroupBy() != null) {
					if (options.getGroupBy().equals("BY_INSTITUTION")) {
						institutionKey = rs.getLong("INSTITUTION_KEY");
					} else if (options.getGroupBy().equals("BY_VISN")) {
						institutionKey = rs.getLong("VISN_ID");
					}
				}

				// the three status rows of one key fill the same object
				if (mapObj.get(institutionKey) == null) {
					o = new VISTRosterSingBRCRef();
					o.setInstitutionKey(institutionKey);
					mapObj.put(o.getInstitutionKey(), o);
				} else {
					o = mapObj.get(institutionKey);
				}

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
			obj2 = getVISTRosterSingBRCRef(options);
			obj.putAll(obj2);
			options.setGroupBy("BY_VISN");
		}

		return obj;
	}
}
