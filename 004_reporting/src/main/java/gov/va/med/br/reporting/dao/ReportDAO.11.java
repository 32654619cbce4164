package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterAnnualReview;
import gov.va.med.br.reporting.model.VISTRosterAnnualReviewComponent;
import gov.va.med.br.reporting.model.VISTRosterEducationService;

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
	
	public static Map<Long, VISTRosterAnnualReview> getVISTRosterAnnualReviews(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "  SUM(COULD_NOT_CONTACT_STS) AS COULD_NOT_CONTACT_STS, SUM(DECLINED_STS) AS DECLINED_STS, SUM(NO_SHOW_STS) AS NO_SHOW_STS,"+
		"SUM(COMPLETE_STS) AS COMPLETE_STS, SUM(TOTAL_STATUS) AS TOTAL_STATUS,  SUM(TOTAL_TYPE) AS TOTAL_TYPE, SUM(COMPONENT_TYPE) AS COMPONENT_TYPE, "+
		"SUM(FORMAL_TYPE) AS FORMAL_TYPE,  SUM(HOME_LOC) AS HOME_LOC,"+
		"SUM(OFFICE_LOC) AS OFFICE_LOC, SUM(OTHER_LOC) AS OTHER_LOC,  SUM(TELEPHONE_LOC) AS TELEPHONE_LOC, SUM(NO_VALUE_LOC) AS NO_VALUE_LOC, "+
		"SUM(TOTAL_LOCATION) AS TOTAL_LOCATION   FROM   VIST_SUMMARY_ANNUAL_REV_VIEW ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

        if(criteria.getGroupBy() == null){
			sql = "SELECT "+sql ;
        }
        else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT INSTITUTION_KEY, "+sql ;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		}
		else if( criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT VISN_ID, "+sql ;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}
		
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		String afterFromDateCondition =	"REVIEW_DATE >= " ;
		String beforeToDateCondition =	"REVIEW_DATE <= " ;

		Map<Long, VISTRosterAnnualReview> obj = new HashMap<Long, VISTRosterAnnualReview>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();
			
			// Add institution condition based on criteria
			appendInstitution(criteria, whereConditions, institutionCondition);
			
			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);
			
			// If the number of where conditions is > 0, then append the where clause plus the condition to the query
			// otherwise just return all records...
			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
            
			sqlQuery.append(groupByInstitutionKey);
			
			if(log.isDebugEnabled()){
				log.debug("Referral roster by from Annual Reviews Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();
			
			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			
			while(rs.next()) {

				VISTRosterAnnualReview o = new  VISTRosterAnnualReview();
               
				if(criteria.getGroupBy() == null)
				{
					o.setInstitutionKey(new Long(0));
				}
				else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if( criteria.getGroupBy().equals("BY_VISN")){
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}
				o.setCouldNotContactStatus(rs.getInt("COULD_NOT_CONTACT_STS"));
				o.setDeclinedStatus(rs.getInt("DECLINED_STS"));
				o.setNoShowStatus(rs.getInt("NO_SHOW_STS"));
				o.setCompleteStatus(rs.getInt("COMPLETE_STS"));
				o.setTotalStatus(rs.getInt("TOTAL_STATUS"));
				o.setComponents(getVISTRosterAnnualReviews2(o.getInstitutionKey(), criteria));
				
				obj.put(o.getInstitutionKey(), o);
			}
		}
        catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}		
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);			
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}		
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}	
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}			
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}			
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}	
		}
		
		// For VISN grouping, also add the overall totals under key 0
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN"))
		{	
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterAnnualReviews(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return obj;
	}

	private static List<VISTRosterAnnualReviewComponent> getVISTRosterAnnualReviews2(Long currentId,
																					 VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "SELECT REVIEW_TYPE, REVIEW_LOCATION, count(REVIEW_LOCATION) AS CNT FROM VIST_SUMMARY_ANNUAL_REV_VIEW ";

		String sqlWhere = " WHERE REVIEW_STATUS='Complete:' AND " +
				"(REVIEW_TYPE='Component:' OR REVIEW_TYPE='Formal:') AND ";


		String sqlAnd = " AND ";

		String afterFromDateCondition =	"REVIEW_DATE >= " ;
		String beforeToDateCondition =	"REVIEW_DATE <= " ;
		String groupBy = " GROUP BY REVIEW_TYPE, REVIEW_LOCATION ORDER BY REVIEW_TYPE, REVIEW_LOCATION ";
		String institutionCondition = "VISN_ID IN ";

		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_INSTITUTION"))
		{
			institutionCondition = "INSTITUTION_KEY IN ";
		}

		List<VISTRosterAnnualReviewComponent> obj = new ArrayList<VISTRosterAnnualReviewComponent>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();

			// A non-zero id restricts to that institution or VISN; zero uses the criteria's selection
			if(currentId != 0)
			{
				whereConditions.add(institutionCondition + "(" + currentId + ")");
			}
			else
			{
				appendInstitution(criteria, whereConditions, institutionCondition);
			}

			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);



			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);


				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}

			sqlQuery.append(groupBy);

			if(log.isDebugEnabled()){
				log.debug("Referral roster by from Annual Reviews 2 Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();

			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());

			while(rs.next()) {

				VISTRosterAnnualReviewComponent o = new VISTRosterAnnualReviewComponent(
						rs.getString("REVIEW_TYPE"),
						rs.getString("REVIEW_LOCATION"),
						rs.getInt("CNT")
				);

				obj.add(o);
			}
		}
		catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}
		}


		return obj;
	}
	public static Map<Long, VISTRosterEducationService> getVISTRosterEducationService(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		String sql = "SUM(COMMUNITY_AGENCY_BLIND) AS COMMUNITY_AGENCY_BLIND, SUM(NON_VA_EYE_CLINIC) AS NON_VA_EYE_CLINIC, "+
		" SUM(NURSING_HOME_GROUP) AS NURSING_HOME_GROUP, SUM(OTHER) AS OTHER,SUM(STATE_AGENCY_BLIND) AS STATE_AGENCY_BLIND, "+
		"SUM(VBA_STAFF) AS VBA_STAFF,  SUM(VHA_STAFF) AS VHA_STAFF, "+
		"SUM(VETERANS_SERVICE_ORGANIZATION) AS VETERANS_SERVICE_ORGANIZATION, SUM(TARGET_AUDIENCE_TOTAL) AS TARGET_AUDIENCE_TOTAL, "+
		"SUM(SHORT) AS SHORT_TRAINING, SUM(MEDIUM) AS MEDIUM_TRAINING, "+
		"SUM(LONG_TRAINING) AS LONG_TRAINING,  SUM(HALF_DAY) AS HALF_DAY, SUM(FULL_DAY) AS FULL_DAY, SUM(TYPE_TOTAL) AS TYPE_TOTAL, "+
		" SUM(ONE_PERSON) AS ONE_PERSON, SUM(SMALL_GROUP) AS SMALL_GROUP, SUM(MEDIUM_GROUP) AS MEDIUM_GROUP, "+
		"SUM(LARGE_GROUP) AS LARGE_GROUP, SUM(GROUP_TOTAL) AS GROUP_TOTAL  FROM VIST_SUMMARY_EDUCATION_VIEW ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

        if(criteria.getGroupBy() == null){
			sql = "SELECT "+sql ;
        }
        else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
			sql = "SELECT INSTITUTION_KEY, "+sql ;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY";
		}
		else if( criteria.getGroupBy().equals("BY_VISN")){
			sql = "SELECT VISN_ID, "+sql ;
			groupByInstitutionKey = " GROUP BY VISN_ID";
		}
		
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		
		String afterFromDateCondition =	"START_DATE >= " ;
		String beforeToDateCondition =	"START_DATE <= " ;

		Map<Long, VISTRosterEducationService> obj = new HashMap<Long, VISTRosterEducationService>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		try{
			List<String> whereConditions = new ArrayList<String>();
			
			// Add institution condition based on criteria
			appendInstitution(criteria, whereConditions, institutionCondition);
			
			// Add from date and to date condition based on criteria
			appendFromAndToDate(criteria, whereConditions, afterFromDateCondition, beforeToDateCondition);

			StringBuffer sqlQuery = new StringBuffer(sql);
			
			// If the number of where conditions is > 0, then append the where clause plus the condition to the query
			// otherwise just return all records...
			if(whereConditions.size() > 0){
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i = 0;
				while(whereCondIter.hasNext()){
					String curWhereCondition = whereCondIter.next();
					if(i == 0){
						sqlQuery.append(curWhereCondition);
					}
					else{
						sqlQuery.append(sqlAnd + curWhereCondition);
					}
					i++;
				}
			}
            
			sqlQuery.append(groupByInstitutionKey);
			
			if(log.isDebugEnabled()){
				log.debug("Referral roster by from institution Query: {}", sqlQuery);
			}

			// Get connection
			conn = getConnection();
			
			// Execute query
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			
			while(rs.next()) {
                 VISTRosterEducationService o = new VISTRosterEducationService();
				if(criteria.getGroupBy() == null)
				{
					o.setInstitutionKey(new Long(0));
				}
				else if( criteria.getGroupBy().equals("BY_INSTITUTION")){
					o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
				}
				else if( criteria.getGroupBy().equals("BY_VISN")){
					o.setInstitutionKey(rs.getLong("VISN_ID"));
				}
				o.setCommunityAgencyBlind(rs.getInt("COMMUNITY_AGENCY_BLIND"));
				o.setNonVAEyeClinic(rs.getInt("NON_VA_EYE_CLINIC"));
				o.setNursingHomeGroup(rs.getInt("NURSING_HOME_GROUP"));
				o.setOther(rs.getInt("OTHER"));
				o.setStateAgencyBlind(rs.getInt("STATE_AGENCY_BLIND"));
				o.setVbaStaff(rs.getInt("VBA_STAFF"));
				o.setVhaStaff(rs.getInt("VHA_STAFF"));
				o.setVeteransServiceOrganization(rs.getInt("VETERANS_SERVICE_ORGANIZATION"));
				o.setTargetAudienceTotal(rs.getInt("TARGET_AUDIENCE_TOTAL"));

                o.setShortTraining(rs.getInt("SHORT_TRAINING"));
				o.setMediumTraining(rs.getInt("MEDIUM_TRAINING"));
				o.setLongTraining(rs.getInt("LONG_TRAINING"));

				o.setHalfDay(rs.getInt("HALF_DAY"));
				o.setFullDay(rs.getInt("FULL_DAY"));
				o.setTypeTotal(rs.getInt("TYPE_TOTAL"));

				o.setOnePerson(rs.getInt("ONE_PERSON"));
				o.setSmallGroup(rs.getInt("SMALL_GROUP"));
                o.setMediumGroup(rs.getInt("MEDIUM_GROUP"));
				o.setLargeGroup(rs.getInt("LARGE_GROUP"));
                o.setGroupTotal(rs.getInt("GROUP_TOTAL"));


				obj.put(o.getInstitutionKey(), o);
			}
		}
        catch(DAOConnectionException e){
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data", e);
		}		
		catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);			
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}		
		catch(Exception e){
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data", e);
		}	
		finally{
			try{
				if(rs != null){
					rs.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close result set.");
			}			
			try{
				if(stmt != null){
					stmt.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close statement.");
			}			
			try{
				if(conn != null){
					conn.close();
				}
			}
			catch (SQLException e) {
				log.warn("Unable to close connection.");
			}	
		}
		
		// For VISN grouping, also add the overall totals under key 0
		if(criteria.getGroupBy() != null && criteria.getGroupBy().equals("BY_VISN"))
		{	
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterEducationService(criteria));
			criteria.setGroupBy("BY_VISN");
		}

		return obj;
	}
}
