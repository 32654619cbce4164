package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterNonBRCRefSing;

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

   

	public static Map<Long, VISTRosterNonBRCRefSing> getVISTRosterNonBRCRefSing(VISTRosterSummaryCriteriaDTO criteria) throws DAORetrievalException {
		
		String sql = " 'SUBMITTED' AS APP_STATUS,  SUM(BROS_FOLLOW_FIRST) AS BROS_FOLLOW_FIRST, SUM(BROS_FOLLOW_ADDL) AS BROS_FOLLOW_ADDL, SUM(BROS_LOCAL_FIRST) AS BROS_LOCAL_FIRST, SUM(BROS_LOCAL_ADDL) AS BROS_LOCAL_ADDL, SUM(BROS_POLY_FIRST) AS BROS_POLY_FIRST, SUM(BROS_POLY_ADDL) AS BROS_POLY_ADDL, SUM(BROS_PREP_FIRST) AS BROS_PREP_FIRST, SUM(BROS_PREP_ADDL) AS BROS_PREP_ADDL, SUM(NON_VA_BLIND_FIRST) AS NON_VA_BLIND_FIRST, SUM(NON_VA_BLIND_ADDL) AS NON_VA_BLIND_ADDL, SUM(NON_VA_CAT_FIRST) AS NON_VA_CAT_FIRST, SUM(NON_VA_CAT_ADDL) AS NON_VA_CAT_ADDL, SUM(VA_AUD_DEVICE) AS VA_AUD_DEVICE" +
				", SUM(VA_LVCLINIC_FIRST) AS VA_LVCLINIC_FIRST, SUM(VA_LVCLINIC_ADDL) AS VA_LVCLINIC_ADDL, SUM(VICTOR_FIRST) AS VICTOR_FIRST, SUM(VICTOR_ADDL) AS VICTOR_ADDL, SUM(VT_FIRST) AS VT_FIRST, SUM(VT_ADDL) AS VT_ADDL,"+
				" SUM(VISOR_FIRST) AS VISOR_FIRST, SUM(VISOR_ADDL) AS VISOR_ADDL, SUM(VIST_COORDINATOR) AS VIST_COORDINATOR FROM VIST_ROSTER_REF_NONB_VISN_VIEW2 ";
		String sql1 = " 'COMPLETED' AS APP_STATUS,  SUM(BROS_FOLLOW_FIRST) AS BROS_FOLLOW_FIRST, SUM(BROS_FOLLOW_ADDL) AS BROS_FOLLOW_ADDL, SUM(BROS_LOCAL_FIRST) AS BROS_LOCAL_FIRST, SUM(BROS_LOCAL_ADDL) AS BROS_LOCAL_ADDL, SUM(BROS_POLY_FIRST) AS BROS_POLY_FIRST, SUM(BROS_POLY_ADDL) AS BROS_POLY_ADDL, SUM(BROS_PREP_FIRST) AS BROS_PREP_FIRST, SUM(BROS_PREP_ADDL) AS BROS_PREP_ADDL, SUM(NON_VA_BLIND_FIRST) AS NON_VA_BLIND_FIRST, SUM(NON_VA_BLIND_ADDL) AS NON_VA_BLIND_ADDL, SUM(NON_VA_CAT_FIRST) AS NON_VA_CAT_FIRST, SUM(NON_VA_CAT_ADDL) AS NON_VA_CAT_ADDL, SUM(VA_AUD_DEVICE) AS VA_AUD_DEVICE" +
				", SUM(VA_LVCLINIC_FIRST) AS VA_LVCLINIC_FIRST, SUM(VA_LVCLINIC_ADDL) AS VA_LVCLINIC_ADDL, SUM(VICTOR_FIRST) AS VICTOR_FIRST, SUM(VICTOR_ADDL) AS VICTOR_ADDL, SUM(VT_FIRST) AS VT_FIRST, SUM(VT_ADDL) AS VT_ADDL,"+
				" SUM(VISOR_FIRST) AS VISOR_FIRST, SUM(VISOR_ADDL) AS VISOR_ADDL, SUM(VIST_COORDINATOR) AS VIST_COORDINATOR FROM VIST_ROSTER_REF_NONB_VISN_VIEW2 ";
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";

		if (criteria.getGroupBy() == null) {
			sql="SELECT "+sql;
			sql1="SELECT "+sql1;
		}
		else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
		sql="SELECT INSTITUTION_KEY, " +sql;
		sql1 ="SELECT INSTITUTION_KEY, " +sql1;
		institutionCondition="INSTITUTION_KEY IN ";
		groupByInstitutionKey=" GROUP BY INSTITUTION_KEY";
		}

		else if (criteria.getGroupBy().equals("BY_VISN")) {
		    sql ="SELECT VISN_ID, "+sql;  
		    sql1 ="SELECT VISN_ID, "+sql1;  
		    groupByInstitutionKey=" GROUP BY VISN_ID";
		}
         
		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		String sqlUnion = " UNION ";
		String completedCondition = "APP_STATUS IN ('Completed') ";
		String afterFromDateCondition = "DATE_APP_RECEIVED >= ";
		String beforeToDateCondition = "DATE_APP_RECEIVED <= ";
		Map<Long, VISTRosterNonBRCRefSing> obj = new HashMap<Long, VISTRosterNonBRCRefSing>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {

			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);
			appendFromAndToDate(criteria, whereConditions,
					afterFromDateCondition, beforeToDateCondition);
			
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
			sqlQuery.append(" UNION ");
			sqlQuery.append(sql1);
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
			sqlQuery.append((whereConditions.isEmpty() ? sqlWhere : sqlAnd) + completedCondition);
			sqlQuery.append(groupByInstitutionKey);
	
			if (log.isDebugEnabled()) {
				log.debug("VIST Roster sing brc ref Query: {}",
						sqlQuery);
			}
			
			conn = getConnection();

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
		
			Map<Long, VISTRosterNonBRCRefSing> mapObj = new HashMap<Long, VISTRosterNonBRCRefSing>();
			
			while (rs.next()) {
                VISTRosterNonBRCRefSing o = null;
				long institutionKey =0;
				
				if (criteria.getGroupBy() != null) {
				if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
					institutionKey=rs.getLong("INSTITUTION_KEY");
				}
				else if (criteria.getGroupBy().equals("BY_VISN")) 
				     {
					  institutionKey = rs.getLong("VISN_ID");
				     }
				}
				
                  if (mapObj.get(institutionKey)==null) {
                	    o = new VISTRosterNonBRCRefSing();
                	    o.setInstitutionKey(institutionKey);
                	    mapObj.put(o.getInstitutionKey(), o); 
                  } 
                  else
                  {
                	    o = mapObj.get(institutionKey);
                  }
                	if (rs.getString("APP_STATUS").equals("SUBMITTED")){
                		o.setBrosFollowFirstSubmitted(rs.getInt("BROS_FOLLOW_FIRST"));
                		o.setBrosFollowAddlSubmitted(rs.getInt("BROS_FOLLOW_ADDL"));
                		o.setBrosLocalFirstSubmitted(rs.getInt("BROS_LOCAL_FIRST"));
                		o.setBrosLocalAddlSubmitted(rs.getInt("BROS_LOCAL_ADDL"));
                		o.setBrosPolyFirstSubmitted(rs.getInt("BROS_POLY_FIRST"));
                		o.setBrosPolyAddlSubmitted(rs.getInt("BROS_POLY_ADDL"));
                		o.setBrosPrepFirstSubmitted(rs.getInt("BROS_PREP_FIRST"));
                		o.setBrosPrepAddlSubmitted(rs.getInt("BROS_PREP_ADDL"));
                		o.setNonVABlindFirstSubmitted(rs.getInt("NON_VA_BLIND_FIRST"));
                		o.setNonVABlindAddlSubmitted(rs.getInt("NON_VA_BLIND_ADDL"));
                		o.setNonVACatFirstSubmitted(rs.getInt("NON_VA_CAT_FIRST"));
                		o.setNonVACatAddlSubmitted(rs.getInt("NON_VA_CAT_ADDL"));
                		o.setVaAudDeviceAddlSubmitted(rs.getInt("VA_AUD_DEVICE"));
                		o.setVaLVClinicFirstSubmitted(rs.getInt("VA_LVCLINIC_FIRST"));
                		o.setVaLVClinicAddlSubmitted(rs.getInt("VA_LVCLINIC_ADDL"));
                		o.setVictorFirstSubmitted(rs.getInt("VICTOR_FIRST"));
                		o.setVictorAddlSubmitted(rs.getInt("VICTOR_ADDL"));
                		o.setVisionTherapyFirstSubmitted(rs.getInt("VT_FIRST"));
                		o.setVisionTherapyAddlSubmitted(rs.getInt("VT_ADDL"));
                		o.setVisorFirstSubmitted(rs.getInt("VISOR_FIRST"));
                		o.setVisorAddlSubmitted(rs.getInt("VISOR_ADDL"));
                		o.setVistCordinatorSubmitted(rs.getInt("VIST_COORDINATOR"));
                		o.setTotalSubmitted(o.getBrosFollowFirstSubmitted() 
                				+ o.getBrosFollowAddlSubmitted() + o.getBrosLocalFirstSubmitted() + o.getBrosLocalAddlSubmitted() + o.getBrosPolyFirstSubmitted() +
                				o.getBrosPolyAddlSubmitted() + o.getBrosPrepFirstSubmitted() + o.getBrosPrepAddlSubmitted() + o.getNonVABlindFirstSubmitted() +
                				o.getNonVABlindAddlSubmitted() + o.getNonVACatFirstSubmitted() + o.getNonVACatAddlSubmitted() + o.getVaAudDeviceAddlSubmitted() +
                				o.getVaLVClinicFirstSubmitted() + o.getVaLVClinicAddlSubmitted() + o.getVictorFirstSubmitted() + o.getVictorAddlSubmitted() +
                				o.getVisionTherapyFirstSubmitted() + o.getVisionTherapyAddlSubmitted() + o.getVisorFirstSubmitted() + o.getVisorAddlSubmitted() + o.getVistCordinatorSubmitted() );
                	}
                	else if (rs.getString("APP_STATUS").equals("COMPLETED")){
                		o.setBrosFollowFirstCompleted(rs.getInt("BROS_FOLLOW_FIRST"));
                		o.setBrosFollowAddlCompleted(rs.getInt("BROS_FOLLOW_ADDL"));
                		o.setBrosLocalFirstCompleted(rs.getInt("BROS_LOCAL_FIRST"));
                		o.setBrosLocalAddlCompleted(rs.getInt("BROS_LOCAL_ADDL"));
                		o.setBrosPolyFirstCompleted(rs.getInt("BROS_POLY_FIRST"));
                		o.setBrosPolyAddlCompleted(rs.getInt("BROS_POLY_ADDL"));
                		o.setBrosPrepFirstCompleted(rs.getInt("BROS_PREP_FIRST"));
                		o.setBrosPrepAddlCompleted(rs.getInt("BROS_PREP_ADDL"));
                		o.setNonVABlindFirstCompleted(rs.getInt("NON_VA_BLIND_FIRST"));
                		o.setNonVABlindAddlCompleted(rs.getInt("NON_VA_BLIND_ADDL"));
                		o.setNonVACatFirstCompleted(rs.getInt("NON_VA_CAT_FIRST"));
                		o.setNonVACatAddlCompleted(rs.getInt("NON_VA_CAT_ADDL"));
                		o.setVaAudDeviceAddlCompleted(rs.getInt("VA_AUD_DEVICE"));
                		o.setVaLVClinicFirstCompleted(rs.getInt("VA_LVCLINIC_FIRST"));
                		o.setVaLVClinicAddlCompleted(rs.getInt("VA_LVCLINIC_ADDL"));
                		o.setVictorFirstCompleted(rs.getInt("VICTOR_FIRST"));
                		o.setVictorAddlCompleted(rs.getInt("VICTOR_ADDL"));
                		o.setVisionTherapyFirstCompleted(rs.getInt("VT_FIRST"));
                		o.setVisionTherapyAddlCompleted(rs.getInt("VT_ADDL"));
                		o.setVisorFirstCompleted(rs.getInt("VISOR_FIRST"));
                		o.setVisorAddlCompleted(rs.getInt("VISOR_ADDL"));
                		o.setVistCordinatorCompleted(rs.getInt("VIST_COORDINATOR"));
                		o.setTotalCompleted(o.getBrosFollowFirstCompleted() 
                				+ o.getBrosFollowAddlCompleted() + o.getBrosLocalFirstCompleted() + o.getBrosLocalAddlCompleted() +
                				o.getBrosPolyFirstCompleted() + o.getBrosPolyAddlCompleted() + o.getBrosPrepFirstCompleted() + o.getBrosPrepAddlCompleted() +
                				o.getNonVABlindFirstCompleted() + o.getNonVABlindAddlCompleted() + o.getNonVACatFirstCompleted() + o.getNonVACatAddlCompleted() +
                				o.getVaAudDeviceAddlCompleted() + o.getVaLVClinicFirstCompleted() + o.getVaLVClinicAddlCompleted() + o.getVictorFirstCompleted() +
                				o.getVictorAddlCompleted() + o.getVisionTherapyFirstCompleted() + o.getVisionTherapyAddlCompleted() + o.getVisorFirstCompleted() +
                				o.getVisorAddlCompleted() + o.getVistCordinatorCompleted());
                	}
			
                
			}
			
			for (Map.Entry<Long, VISTRosterNonBRCRefSing> entry : mapObj
					.entrySet()) {
				VISTRosterNonBRCRefSing o = entry.getValue();
				obj.put(o.getInstitutionKey(), o);
			}
			
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException("Unable to retrieve referral data",
					e);

		} catch (SQLException e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data",
					e);

		} catch (Exception e) {
			log.error("Error getting getReferralRosterListByFromInstitution data", e);
			throw new DAORetrievalException("Unable to retrieve getReferralRosterListByFromInstitution data",
					e);

		}

		finally {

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
		
		// When grouped by VISN, also add the overall (ungrouped) totals
		if (criteria.getGroupBy() !=null)	{
			if (criteria.getGroupBy().equals("BY_VISN"))	{
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterNonBRCRefSing(criteria));
			criteria.setGroupBy("BY_VISN");
			}
		}

		return obj;
	}

}
