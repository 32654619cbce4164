package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterVaFeeForServiceIns;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDAO extends BaseDAO {

    private static final Logger log = LogManager.getLogger(ReportDAO.class);

    /**
     * Returns report rows keyed by INSTITUTION_KEY, by VISN_ID, or by 0 when ungrouped; for
     * BY_VISN the ungrouped totals are added under key 0. The map is never null and is empty when
     * no rows match. Any failure is rethrown as DAORetrievalException.
     */
    public static Map<Long, VISTRosterVaFeeForServiceIns> getVISTRosterVaFeeForServiceInitiated(VISTRosterSummaryCriteriaDTO criteria, String status)
            throws DAORetrievalException {
        // Build the query string
        String sql = "COUNT(PROGRAM_TYPE) AS PROGRAM_TYPE_COUNT, PROGRAM_TYPE, COUNT(FEE_TRAINING_DISPLAY) AS FEE_TRAINING_DISPLAY_COUNT, FEE_TRAINING_DISPLAY FROM VIST_ROSTER_VA_SERV_FEE_VIEW ";
        String groupByInstitutionKey = " ";
        String institutionCondition = "VISN_ID IN ";
        
        // Choose the selected key column and the grouping for the requested group-by
        if (criteria.getGroupBy() == null) {
            sql = "SELECT " + sql;
            groupByInstitutionKey = " GROUP BY PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
            sql = "SELECT INSTITUTION_KEY, " + sql;
            // Only BY_INSTITUTION filters the selected institutions on INSTITUTION_KEY; the other
            // groupings match the same list against VISN_ID.
            institutionCondition = "INSTITUTION_KEY IN ";
            groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }else if (criteria.getGroupBy().equals("BY_VISN")) {
            sql = "SELECT VISN_ID, " + sql;
            groupByInstitutionKey = " GROUP BY VISN_ID, PROGRAM_TYPE, FEE_TRAINING_DISPLAY";
        }
        
        String sqlWhere = " WHERE ";
        String sqlAnd = " AND ";
        String appStatusCondition = "APP_STATUS = ? ";
        String afterFromDateCondition = "DATE_APP_RECEIVED >= ";
        String beforeToDateCondition = "DATE_APP_RECEIVED <= ";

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
                    // The first condition follows WHERE directly; later ones are joined with AND.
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
            // The status is the only bind parameter. Institution keys and dates are written into
            // the SQL as literals, so the status is always placeholder 1.
            stmt.setString(1, status);
            rs = stmt.executeQuery();

            // Cycle through the result set and build a Map of objects
            while (rs.next()) {
                VISTRosterVaFeeForServiceIns o = new VISTRosterVaFeeForServiceIns();
                if (criteria.getGroupBy() == null) {
                    // Key 0 is where the ungrouped totals land when they are merged into a BY_VISN
                    // result.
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
            // Each close has its own try, so a failure closing one resource does not prevent the
            // others from closing.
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
            // Only BY_VISN recurses. The inner call runs with groupBy null, which takes no branch
            // here, so the recursion stops after one level. The criteria object is changed for
            // that call and set back afterwards.
            if (criteria.getGroupBy().equals("BY_VISN")) {
                criteria.setGroupBy(null);
                obj.putAll(getVISTRosterVaFeeForServiceInitiated(criteria, status));
                criteria.setGroupBy("BY_VISN");
            }
        }
        
        return obj;
    }

    private static void appendInstitution(VISTRosterSummaryCriteriaDTO criteria, List<String> whereConditions,
            String referredFromInstitutionCondition) {
        List <?> fromInstitutions = criteria.getFromInstitutions();
        // A null or empty list adds no condition, so every institution is included.
        if((fromInstitutions != null) && (fromInstitutions.size() > 0)) {
            StringBuffer institutionsStBuf = new StringBuffer();
            Iterator<?> institutionsIter = fromInstitutions.iterator();
            int i = 0;
            while(institutionsIter.hasNext()) {
                // Each element must be a non-null Long. Any other value throws inside the caller's
                // try block and surfaces as DAORetrievalException.
                long institutionKey = (Long)institutionsIter.next();
                if (i == 0) {
                    institutionsStBuf.append(institutionKey);
                } else {
                    institutionsStBuf.append("," + institutionKey);
                }                    
                i++;
            }
            // For example, keys 5 and 12 give "VISN_ID IN ( 5,12 ) ".
            whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf + " ) ");
        }
    }

    
    private static void appendFromAndToDate(VISTRosterSummaryCriteriaDTO criteria, List<String> whereConditions, 
            String afterFromDateCondition, String beforeToDateCondition) {
		Date fromDate = criteria.getFromDate();
		Date toDate = criteria.getToDate();
        if (fromDate != null) {
            // Only the day is formatted, so the lower bound is the start of fromDate's day
            // whatever its time.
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
            cal.setTime(toDate);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // A toDate at any time of day D becomes midnight of D+1, so rows received at any time
            // during D still fall within the bound.
            cal.add(Calendar.DATE, 1);
            Date toDatePlusOneDay = cal.getTime();

            log.debug("Calendar object that represents 'toDate': {}", cal);
            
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
