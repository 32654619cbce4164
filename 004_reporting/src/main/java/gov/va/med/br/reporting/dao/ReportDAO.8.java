package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterPatientHistory;
import gov.va.med.br.reporting.model.VISTRosterRow;
import gov.va.med.br.reporting.model.VISTRosterRows;
import gov.va.med.br.reporting.model.VISTRosterWorkHistory;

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
 * Static queries behind the VIST roster summaries. Each returns a map keyed by institution key or
 * VISN id, and key 0 holds the ungrouped totals.
 */
public class ReportDAO extends BaseDAO {

    /** Logger. */
    private static final Logger log = LogManager.getLogger(ReportDAO.class);


    /**
     * This is for VIST Summary By Period Of Service.
     * @param criteria VISTRosterSummaryCriteriaDTO
     * @return Map<Long, VISTRosterRows>
     * @throws DAORetrievalException if data cannot be retrieved.
     */
    public static Map<Long, VISTRosterRows> getVISTRosterPeriodOfService(VISTRosterSummaryCriteriaDTO criteria)
            throws DAORetrievalException {
        // The SELECT prefix, and the key column when grouped, are added below according to the
        // grouping.
        String sql = "PAV.PERIOD_OF_SERVICE_DISPLAY, COUNT(PAV.PERIOD_OF_SERVICE_DISPLAY) AS COUNT "
                + " FROM PATIENT_ADDED_VIEW PAV";
        String groupByInstitutionKey = " ";
        // The ids in fromInstitutions are matched against VISN_ID, unless grouping is
        // BY_INSTITUTION, which switches the filter to INSTITUTION_KEY. The ungrouped call made
        // for BY_VISN therefore filters by the same VISN ids.
        String referredFromInstitutionCondition = "PAV.VISN_ID IN ";

        // Grouping must be null, BY_INSTITUTION or BY_VISN. The same three branches pick the key
        // column when the rows are read below.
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
            // With no institutions the filter is left out entirely, so every matching row is
            // counted.
            if (fromInstitutions != null && fromInstitutions.size() > 0) {
                StringBuffer institutionsStBuf = new StringBuffer();
                Iterator<?> institutionsIter = fromInstitutions.iterator();
                int i = 0;
                while (institutionsIter.hasNext()) {
                    // Each element must be a Long, so only numbers are concatenated into the IN
                    // list. Example: keys 5 and 12 give "PAV.VISN_ID IN ( 5,12 ) ". A non-Long
                    // element throws and is wrapped by the generic catch below.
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
            // This condition is always added, so the WHERE clause is never empty. The bare " AND "
            // appended below depends on that.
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
            // Valid only because at least one where condition was written above. The active filter
            // always goes last, before GROUP BY.
            sqlQuery.append(" AND ").append("PAV.ACTIVE_YN = 'Y' ");
            sqlQuery.append(groupByInstitutionKey);
            // The guard skips building the log message when debug is off.
            if (log.isDebugEnabled()) {
                log.debug("Referral roster by from institution Query: {}", sqlQuery);
            }
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlQuery.toString());
            while (rs.next()) {
                VISTRosterRow o = new VISTRosterRow();
                // The key column read here must match the column selected for the same grouping
                // above. The ungrouped query selects no key column, so 0 stands for all.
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
                // COUNT(column) counts only non-null display values.
                o.setCount(rs.getInt("COUNT"));
                VISTRosterRows rows = null;

                // Rows are collected per key in result-set order. Each key gets one VISTRosterRows
                // that is created on first sight.
                if (periodOfSerMapList.get(o.getInstitutionKey()) == null) {
                    rows = new VISTRosterRows();
                    periodOfSerMapList.put(o.getInstitutionKey(), rows);
                } else {
                    rows = periodOfSerMapList.get(o.getInstitutionKey());
                }
                rows.getRows().add(o);

            }
            // Totals are set only for keys listed in fromInstitutions, plus key 0 when ungrouped.
            // A grouped key that is missing from that list keeps its rows but gets no total. An
            // empty result skips this block, so fromInstitutions is read here only when rows came
            // back. It must then be non-null.
            if (periodOfSerMapList.size() > 0) {
                List<Long> newList = new ArrayList<Long>(criteria.getFromInstitutions());
                if (criteria.getGroupBy() == null) {
                    // Ungrouped rows are all stored under key 0, so 0 is added to make sure their
                    // total is computed.
                    newList.add(new Long(0L));
                }
                Iterator<Long> institutionsIter = newList.iterator();
                while (institutionsIter.hasNext()) {
                    long institutionKey = institutionsIter.next().longValue();
                    VISTRosterRows rows = periodOfSerMapList.get(institutionKey);
                    if (rows != null) {
                        int totalCount = 0;
                        List<VISTRosterRow> values = rows.getRows();
                        // Example: counts 3, 4 and 5 under one key give a total of 12.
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

        // For BY_VISN the caller's criteria is switched to ungrouped for one nested call, so the
        // same map also gains an overall entry under key 0 next to the per-VISN entries, and the
        // grouping is then set back. The nested call has a null grouping, so it never recurses
        // again. Any VISN entry keyed 0 would be overwritten by putAll.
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
        // Counts per eligibility type, restricted to active rows. The SELECT prefix and key column
        // are added below.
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

            // Adds the institution or VISN filter, using the column chosen above.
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

        // As in the period-of-service query, BY_VISN adds the ungrouped result under key 0 through
        // one nested call, then puts the caller's grouping back. The nested call cannot recurse
        // further because its grouping is null.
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
        // Counts rows in training or school. The SELECT prefix and key column are added below.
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
                // The count of 'Y' rows is stored as the currently engaged figure for this key.
                o.setCurrentlyEngaged(rs.getInt("COUNT"));
                // With the 'Y' filter there is one row per key, so put does not overwrite. A group
                // with no 'Y' rows is simply absent from the map.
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

        // BY_VISN also merges the overall count under key 0 through one nested ungrouped call. The
        // criteria object is changed in place until that call returns.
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
        // Counts currently employed rows. The SELECT prefix and key column are added below.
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
                // The count of 'Y' rows is stored as the currently employed figure for this key.
                o.setCurrentlyEmployed(rs.getInt("COUNT"));
                // One row per key under the 'Y' filter. A group with no employed rows has no entry
                // in the map.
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

        // BY_VISN also merges the overall count under key 0 through one nested ungrouped call. The
        // criteria object is changed in place until that call returns.
        if (criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN")) {
            criteria.setGroupBy(null);
            obj.putAll(getVISTRosterWorkHisotry(criteria));
            criteria.setGroupBy("BY_VISN");

        }
        return obj;
    }


}
