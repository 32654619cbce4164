package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterRow;
import gov.va.med.br.reporting.model.VISTRosterRows;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.Date;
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
 * Data access methods for reporting.
 */
public class ReportDAO extends BaseDAO {

	/**
	 * Logging instance.
	 */
	private static final Logger log = LogManager.getLogger(ReportDAO.class);

	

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
		String sql = "PAV.PRIORITY_LEVEL_DISPLAY, COUNT(PAV.PRIORITY_LEVEL) AS XCOUNT " +
				" FROM PATIENT_ADDED_VIEW PAV";
		String groupByInstitutionKey = " ";
		// The default filters on VISN_ID both when ungrouped and for BY_VISN; only BY_INSTITUTION
		// filters on INSTITUTION_KEY.
		String referredFromInstitutionCondition = "PAV.VISN_ID IN ";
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
		
		String active = "PAV.ACTIVE_YN = 'Y' ";
		String alive = "DATE_OF_DEATH IS NULL";
		
		
		// The wrapped query adds a zero row for every priority group, and for every listed key
		// when grouped. It then keeps, per partition, the row whose XCOUNT equals the partition
		// maximum. Groups with patients keep their real count, and groups without patients still
		// show 0. Example: a GROUP 2 count of 12 beside a filler of 0 keeps 12, and a GROUP 3 with
		// only the filler yields 0.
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
		// SELECT * relies on the cross join producing columns in the inner select's order (key,
		// display, count), so t1, t2 and t3 must stay in that order.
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
					// Each element must be a non-null Long. Anything else throws inside the try
					// and surfaces as DAORetrievalException.
					long institutionKey = (Long) institutionsIter.next();
					if (i==0){
						institutionsStBuf.append(institutionKey);
						if(null != criteria.getGroupBy()) {
							// The alias must match the key column of the chosen prefix. Keys 5 and
							// 7 by institution give " select 5 as INSTITUTION_KEY from dual  union
							// all  select 7 as INSTITUTION_KEY from dual ".
							allPrioritiesSuffix2bOrgsOnly.append(
								String.format(
										" select %s as %s from dual ", institutionKey, (criteria.getGroupBy().equals("BY_INSTITUTION")?"INSTITUTION_KEY":"VISN_ID")
										));
						}						
					}else{
						institutionsStBuf.append("," + institutionKey);
						if(null != criteria.getGroupBy()) {
							allPrioritiesSuffix2bOrgsOnly.append(String.format(" union all "));
							allPrioritiesSuffix2bOrgsOnly.append(
								String.format(
										" select %s as %s from dual ", institutionKey, (criteria.getGroupBy().equals("BY_INSTITUTION")?"INSTITUTION_KEY":"VISN_ID")
								));							
						}
					}
					i++;
				}			 
				whereConditions.add(referredFromInstitutionCondition + "( " + institutionsStBuf +" ) ");
			}
			// This condition is always added, so the WHERE below is always written and the AND
			// before the active test has a left side.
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
			// This is valid only because the list above is never empty.
			sqlVisualImpairQuery.append(sqlAnd).append(active);
			
			sqlVisualImpairQuery.append(groupByInstitutionKey);
			String wrappedQuery = null;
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
			if(null != criteria.getGroupBy()) {
				sqlVisualImpairQuery.append(allPrioritiesSuffix2aOrgsOnly);
				// Without a key list the zero rows are made for every key of the view.
				sqlVisualImpairQuery.append(allPrioritiesSuffix2bOrgsOnly.length() > 0 ? allPrioritiesSuffix2bOrgsOnly.toString()
						: "select distinct " + (criteria.getGroupBy().equals("BY_INSTITUTION") ? "INSTITUTION_KEY" : "VISN_ID") + " from PATIENT_ADDED_VIEW");
				sqlVisualImpairQuery.append(allPrioritiesSuffix2cOrgsOnly);				
			}
			sqlVisualImpairQuery.append(allPrioritiesSuffix3All);
			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlVisualImpairQuery);
			}
			
			// The connection is taken only after the SQL is built, so a failure while building
			// holds no connection.
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVisualImpairQuery.toString());
			

			while (rs.next()) {
				VISTRosterRow row = new VISTRosterRow();
				if(null == criteria.getGroupBy()) {
					// With no grouping, every row falls under key 0.
					row.setInstitutionKey(0L);
				}else
				if(criteria.getGroupBy().equals("BY_INSTITUTION")){
					row.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}else
				if(criteria.getGroupBy().equals("BY_VISN")){
					row.setInstitutionKey(rs.getLong("VISN_ID"));	
				}
								
				row.setDisplayName(rs.getString("PRIORITY_LEVEL_DISPLAY"));
				row.setCount(rs.getInt("COUNT"));
				VISTRosterRows rows = null;
				// Rows are appended per key in result-set order, and the query has no ORDER BY.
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
				// Totals are set only for keys in the from list, plus key 0 when ungrouped. A
				// grouped call without a from list leaves every total unset.
				if (null == criteria.getGroupBy()) {
					// Equal by value to the 0L key used at map insertion, so the lookup finds the
					// ungrouped rows.
					newList.add(new Long(0l));
				}
				Iterator<Long> institutionsIter = newList.iterator();
				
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
			// Each close is attempted separately, so a failure closing the result set still lets
			// the statement and connection close. Close failures are logged only.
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
			// The nested call runs ungrouped, so it does not recurse again. It temporarily changes
			// the caller's criteria, and if it throws, groupBy stays null. Its key 0 would replace
			// a VISN id of 0.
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
		String beforeToDateCondition =   "PAV.ENROLLMENT_DATE <= ";
		
		String active = "PAV.ACTIVE_YN = 'Y' ";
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
				
				// The to_date value has no time part, so the range starts at midnight of fromDate,
				// inclusive.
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
				// Calendar.add rolls over month and year ends, so the last day of a month moves to
				// the first of the next.
				cal.add(Calendar.DATE, 1);
				java.util.Date toDatePlusOneDay = cal.getTime();
				
				log.debug("Calendar object that represents 'toDate': {}", cal);
				// A toDate anywhere on day D becomes "<= midnight of D+1". This covers all of day
				// D and also rows stamped exactly at that midnight.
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
			
			// This query has no always-present condition, so it must choose between WHERE and AND
			// here.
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
				if(null == criteria.getGroupBy()) {
					// With no GROUP BY, COUNT(*) returns exactly one row, even when zero rows
					// match.
					additionsByKey.put(0L, rs.getInt("TOTAL_ADDITIONS"));
				}else
				if(criteria.getGroupBy().equals("BY_INSTITUTION")){
					// GROUP BY yields one row per key, so put never overwrites here.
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
			// The same ungrouped re-query applies as in the priority-level method. It mutates the
			// caller's criteria and is restored only on success.
			criteria.setGroupBy(null);
			additionsByKey.putAll(getVISTRosterPatientTotalAdditions(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return additionsByKey;
	}

	
}
