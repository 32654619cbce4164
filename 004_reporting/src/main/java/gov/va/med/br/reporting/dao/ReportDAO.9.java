package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSummaryCriteriaDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.reporting.model.VISTRosterPrimaryVisionLoss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <h3>The Purpose of the Class</h3>
 * To define the data access methods for report criteria
 * 
 */
public class ReportDAO extends BaseDAO {
	/** log4j logger */
	private static final Logger log = LogManager.getLogger(ReportDAO.class);
	
	/**
	 * Returns vision-loss counts per description, keyed by the row ID (VISN id for "BY_VISN",
	 * institution key for any other group-by). For "BY_VISN", key 0 also holds the sum across all
	 * returned VISNs. Any failure is logged and rethrown as DAORetrievalException.
	 */
	public static Map<Long, VISTRosterPrimaryVisionLoss> getVISTRosterVisionLoss(VISTRosterSummaryCriteriaDTO criteria, int diagnosisOrder) throws DAORetrievalException {
		String sqlAll = "SELECT VC.DESCRIPTION, VC.ACTIVE_YN, " +
						"NVL(VS.CNT,0) FROM " +
						"VALID_CODES VC " +
						"LEFT JOIN " +
						"(SELECT DESCRIPTION, COUNT(DESCRIPTION) cnt " +
						"FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? GROUP BY DESCRIPTION) VS " +
						"ON VC.DESCRIPTION=VS.DESCRIPTION "+
						"WHERE CODE_TYPE='vision_loss' "+ 
						"ORDER BY ACTIVE_YN, DESCRIPTION";
		
		// The cross join gives every vision_loss code a row for each listed institution that has
		// data at this diagnosis order. The left join and NVL then turn codes with no matches into
		// a count of 0 instead of dropping them.
		String sqlInst = "SELECT VC1.INSTITUTION_KEY AS ID, VC1.DESCRIPTION, VC1.ACTIVE_YN, NVL(VS1.CNT,0) AS CNT FROM " +
						"(SELECT VS.INSTITUTION_KEY, VC.DESCRIPTION, VC.ACTIVE_YN FROM " +
						"(SELECT INSTITUTION_KEY FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? AND INSTITUTION_KEY IN ({In_Clause}) " +
						"GROUP BY INSTITUTION_KEY) VS " +
						"CROSS JOIN VALID_CODES VC " +
						"WHERE VC.CODE_TYPE='vision_loss' " +
						"ORDER BY VS.INSTITUTION_KEY, ACTIVE_YN, DESCRIPTION) VC1 " +
						"LEFT JOIN " +
						"(SELECT INSTITUTION_KEY, DESCRIPTION, COUNT(DESCRIPTION) cnt " +
						"FROM VIST_SUMMARY_VISION_LOSS_VIEW " +
						"WHERE DIAGNOSIS_ORDER=? " +
						"GROUP BY INSTITUTION_KEY,DESCRIPTION) VS1 " +
						"ON VC1.DESCRIPTION=VS1.DESCRIPTION AND VC1.INSTITUTION_KEY=VS1.INSTITUTION_KEY " +
						"ORDER BY VC1.INSTITUTION_KEY, VC1.ACTIVE_YN, VC1.DESCRIPTION";
		
		// The right join to T2 keeps every vision_loss code for each VISN in the list. Codes with
		// no matching rows come back with NVL count 0.
		String sqlVISN = 	"SELECT T2.VISN_ID AS ID, T2.VALID_CODE_KEY, T2.DESCRIPTION, T2.ACTIVE_YN, NVL(T1.CNT,0) CNT FROM "+ 
							"(SELECT VS.VISN_ID, VC.VALID_CODE_KEY, VC.DESCRIPTION, VC.ACTIVE_YN, VS.CNT "+
							"FROM VALID_CODES VC "+
							"LEFT JOIN "+ 
							"(SELECT VISN_ID,DESCRIPTION, COUNT(DESCRIPTION) cnt "+
							"FROM VIST_SUMMARY_VISION_LOSS_VIEW "+
							"WHERE DIAGNOSIS_ORDER=? "+
							"GROUP BY VISN_ID, DESCRIPTION) VS "+
							"ON VC.DESCRIPTION=VS.DESCRIPTION "+
							"WHERE CODE_TYPE='vision_loss' "+
							"ORDER BY VS.VISN_ID, VC.ACTIVE_YN, VC.DESCRIPTION) T1 "+
							"RIGHT JOIN "+
							"(SELECT vs.VISN_ID, VC.VALID_CODE_KEY, VC.ACTIVE_YN, VC.DESCRIPTION "+
							"FROM vist_summary_vision_loss_view vs CROSS JOIN valid_codes vc "+
							"WHERE VC.CODE_TYPE='vision_loss'  "+
							"AND VISN_ID IN ({In_Clause}) "+
							"GROUP BY vs.visn_id, VC.VALID_CODE_KEY, VC.ACTIVE_YN, "+
							"VC.DESCRIPTION ORDER BY VS.VISN_ID) T2 "+
							"ON T1.VALID_CODE_KEY = T2.VALID_CODE_KEY AND T1.VISN_ID = T2.VISN_ID "+
							"ORDER BY T2.VISN_ID, T2.ACTIVE_YN, T2.DESCRIPTION";
		Map<Long, VISTRosterPrimaryVisionLoss> out = new HashMap<Long, VISTRosterPrimaryVisionLoss>();
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		OracleConnection conn = null;
		try {
			conn = (OracleConnection)getConnection();
			if(criteria.getGroupBy().equals("BY_VISN")) {
				// One placeholder per id, so three ids turn "{In_Clause}" into " ?, ?, ?". The ids
				// are bound as parameters, not concatenated into the SQL.
				Object[] arr = criteria.getFromInstitutions().toArray();
				StringBuilder sb = new StringBuilder("");
				for(int i=0; i<arr.length; i++) {
					sb.append(" ?");
					if(i!=arr.length-1) {
						sb.append(",");
					}
				}
				sqlVISN = sqlVISN.replace("{In_Clause}", sb.toString());

				log.debug(sqlVISN);
				ps = conn.prepareCall(sqlVISN);
				// Binding order follows placeholder order: the diagnosis order at index 1, then
				// the ids from index 2. Each element must be a Long; any other type fails the cast
				// and surfaces as DAORetrievalException.
				ps.setInt(1, diagnosisOrder);
				int idx = 0;
				for(int i=0; i<arr.length; i++){idx = i+2;ps.setLong(idx, (Long)arr[i]);}
			} else {
				Object[] arr = criteria.getFromInstitutions().toArray();
				StringBuilder sb = new StringBuilder("");
				for(int i=0; i<arr.length; i++) {
					sb.append(" ?");
					if(i!=arr.length-1) {
						sb.append(",");
					}
				}
				sqlInst = sqlInst.replace("{In_Clause}", sb.toString());
				
				log.debug(sqlInst);
				ps = conn.prepareCall(sqlInst);
				// Same binding order as the VISN branch: diagnosis order at index 1, ids from
				// index 2.
				ps.setInt(1, diagnosisOrder);
				int idx = 0;
				for(int i=0; i<arr.length; i++){idx = i+2;ps.setLong(idx, (Long)arr[i]);}
				// This query has a second DIAGNOSIS_ORDER placeholder after the IN list. With
				// three ids the indexes are 1, 2 to 4, then 5.
				ps.setInt(idx+1, diagnosisOrder);
			}
			
			rs = ps.executeQuery();
			while(rs.next()) {
				String yn = rs.getString("ACTIVE_YN");
				String descripiton = rs.getString("DESCRIPTION");
				// getLong returns 0 when the column is SQL NULL.
				Long id = rs.getLong("ID");
				Integer cnt = rs.getInt("CNT");
				
				//Handle BY_VISN data: also accumulate the combined totals under key 0
				if(criteria.getGroupBy().equals("BY_VISN")) {
					// Created on the first row so that every following row can add into the
					// combined entry.
					if(out.get(Long.valueOf(0)) == null) {
						VISTRosterPrimaryVisionLoss o = new VISTRosterPrimaryVisionLoss();
						out.put(Long.valueOf(0), o);
					}
					VISTRosterPrimaryVisionLoss o = out.get(Long.valueOf(0));
					// Active codes get an entry even at a count of 0, so every current description
					// is listed. Inactive codes get an entry only once a count is above 0, are
					// flagged ICD-9, and also add to totalIcd9.
					if("Y".equals(yn)) {
						VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(Long.valueOf(0)).getIcd().get(descripiton);
						if(vl == null) {
							vl = o.new VisionLoss();
							vl.setDescription(descripiton);
							vl.setTotal(cnt);
							o.getIcd().put(descripiton, vl);
						} else {
							vl.setTotal(vl.getTotal() + cnt);
						}
					} else {
						VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(Long.valueOf(0)).getIcd().get(descripiton);
						if(vl == null) {
							if(cnt>0) {
								vl = o.new VisionLoss();
								vl.setDescription(descripiton);
								vl.setTotal(cnt);
								vl.setIcd9(true);
								o.getIcd().put(descripiton, vl);
							}
						} else {
							vl.setTotal(vl.getTotal() + cnt);
						}
						o.setTotalIcd9(o.getTotalIcd9() + cnt);
					}	
				}
				
				//Accumulate totals per id
				if(out.get(id) == null) {
					VISTRosterPrimaryVisionLoss o = new VISTRosterPrimaryVisionLoss();
					out.put(id, o);
				}
				VISTRosterPrimaryVisionLoss o = out.get(id);
				// Same active and inactive rules as the combined entry, applied per ID. Repeated
				// descriptions for one ID add to the existing total.
				if("Y".equals(yn)) {
					VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(id).getIcd().get(descripiton);
					if(vl == null) {
						vl = o.new VisionLoss();
						vl.setDescription(descripiton);
						vl.setTotal(cnt);
						o.getIcd().put(descripiton, vl);
					} else {
						vl.setTotal(vl.getTotal() + cnt);
					}
				} else {
					VISTRosterPrimaryVisionLoss.VisionLoss vl = out.get(id).getIcd().get(descripiton);
					if(vl == null) {
						if(cnt>0) {
							vl = o.new VisionLoss();
							vl.setDescription(descripiton);
							vl.setTotal(cnt);
							vl.setIcd9(true);
							o.getIcd().put(descripiton, vl);
						}
					} else {
						vl.setTotal(vl.getTotal() + cnt);
					}
					o.setTotalIcd9(o.getTotalIcd9() + cnt);
				}				
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException(
					"Unable to retrieve vission loss data connection", e);
		} catch(SQLException e) {
            log.error("Error getting vission loss data", e);
            throw new DAORetrievalException("Unable to retrieve vission loss data", e);
		} catch(Exception e) {
            log.error("Error getting vission loss data", e);
            throw new DAORetrievalException("Unable to retrieve vission loss data", e);
		} finally {
            // Each close has its own guard, so a failure on one still lets the rest run. They
            // close in reverse order of opening.
            try{ if(rs!=null) rs.close();}catch(SQLException e){log.warn("Unable to close result set.");}
            try{if(ps!=null) ps.close();}catch(SQLException e){log.warn("Unable to close statement.");}
            try{if(conn!=null) conn.close();}catch(SQLException e){log.warn("Unable to close connection.");}
		}
		return out;
	}
	
	
	
	/**
	 * Older one-column-per-diagnosis form. A null group-by puts everything under key 0.
	 * "BY_INSTITUTION" keys by INSTITUTION_KEY. "BY_VISN" keys by VISN_ID and adds the key 0
	 * totals through a nested call.
	 */
	@Deprecated
	public static Map<Long, VISTRosterPrimaryVisionLoss> getVISTRosterPrimaryVisionLoss(VISTRosterSummaryCriteriaDTO criteria, int diagnosisOrder) throws DAORetrievalException {
		String sql = "DESCRIPTION, SUM(DIABETIC_RETINOPATHY) AS DIABETIC_RETINOPATHY, SUM(MACULAR_DEGENERATION) AS MACULAR_DEGENERATION, " +
				"SUM(RETINAL_DETACHMENT) AS RETINAL_DETACHMENT,SUM(OPTIC_ATROPHY) AS OPTIC_ATROPHY, SUM(HISTOPLASMOSIS) AS HISTOPLASMOSIS, " +
				"SUM(RETINAL_VASCULAR_OCCLUSION) AS RETINAL_VASCULAR_OCCLUSION, SUM(CHORIOID_RETINAL) AS CHORIOID_RETINAL, " +
				"SUM(CEREBROVASCULAR) AS CEREBROVASCULAR, SUM(RETINAL_DISORDER) AS RETINAL_DISORDER, SUM(APHAKIA) AS APHAKIA, " +
				"SUM(TRAUMA) AS TRAUMA, SUM(CATARACT) AS CATARACT, SUM(CORNEAL_DISEASE) AS CORNEAL_DISEASE, " +
				"SUM(GLAUCOMA) AS GLAUCOMA, SUM(DIAGNOSIS_ORDER) AS DIAGNOSIS_ORDER, SUM(OPTIC_NERVE) AS OPTIC_NERVE, " +
				"SUM(RETINITIS_PIGMENTOSA) AS RETINITIS_PIGMENTOSA,SUM( MACULAR_DISEASE) AS MACULAR_DISEASE, SUM(OTHER) AS OTHER, " +
				"SUM(HEMANIA_BILATE_FIELD_DEF) AS HEMANIA_BILATE_FIELD_DEF, SUM(SOLAR_BURNS) AS SOLAR_BURNS," +
				"SUM(STARGARDTS) AS STARGARDTS, SUM(UNKNOWN) AS UNKNOWN, SUM(NO_DIAGNOSIS) AS NO_DIAGNOSIS, " +
				"SUM(CHORIORETINITIS) AS CHORIORETINITIS, SUM(NOT_APPLICABLE) AS NOT_APPLICABLE, " +
				"SUM(EYE_DIAGNOSIS_TOTAL) AS EYE_DIAGNOSIS_TOTAL, " +
				"SUM(DIA_RECTINO_PROLIFER) AS DIA_RECTINO_PROLIFER, " +
				"SUM(DIA_RECTINO_BACK_NONPROLIFER) AS DIA_RECTINO_BACK_NONPROLIFER, " +
				"SUM(MAC_DEGENERATION_DRY) AS MAC_DEGENERATION_DRY, " +
				"SUM(MAC_DEGENERATION_WET) AS MAC_DEGENERATION_WET " +
				"  FROM " +
				"  VIST_SUMMARY_VISION_LOSS_VIEW ";

		// The filter defaults to VISN_ID; only "BY_INSTITUTION" switches it to INSTITUTION_KEY.
		String groupByInstitutionKey = " ";
		String institutionCondition = "VISN_ID IN ";	
		if (criteria.getGroupBy()==null) {
			sql = "SELECT " + sql;
			groupByInstitutionKey = " GROUP BY DESCRIPTION";
		} else if (criteria.getGroupBy().equals("BY_INSTITUTION")) {
			sql = "SELECT INSTITUTION_KEY, " + sql;
			institutionCondition = "INSTITUTION_KEY IN ";
			groupByInstitutionKey = " GROUP BY INSTITUTION_KEY, DESCRIPTION";
		}else if (criteria.getGroupBy().equals("BY_VISN")) {
			sql = "SELECT VISN_ID, " + sql;
			groupByInstitutionKey = " GROUP BY VISN_ID, DESCRIPTION";
		}

		String sqlWhere = " WHERE ";
		String sqlAnd = " AND ";
		// diagnosisOrder is an int, so concatenating it can only insert digits into the SQL.
		String active = "DIAGNOSIS_ORDER = "+diagnosisOrder+" ";
		Map<Long, VISTRosterPrimaryVisionLoss> obj = new HashMap<Long, VISTRosterPrimaryVisionLoss>();
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;

		try {
			List<String> whereConditions = new ArrayList<String>();
			appendInstitution(criteria, whereConditions, institutionCondition);
			// Construct the full query
			StringBuffer sqlQuery = new StringBuffer(sql);

			if (whereConditions.size() > 0) {
				sqlQuery.append(sqlWhere);
				Iterator<String> whereCondIter = whereConditions.iterator();
				int i=0;
				while (whereCondIter.hasNext()) {
					String curWhereCondition = whereCondIter.next();
					if(i==0){ sqlQuery.append(curWhereCondition); }
					else {sqlQuery.append(sqlAnd + curWhereCondition);}
					i++;
				}
			}
			
			// The diagnosis order filter is joined after the institution conditions with AND, or
			// starts the WHERE clause. GROUP BY has to come after the whole WHERE clause.
			sqlQuery.append(whereConditions.isEmpty() ? sqlWhere : sqlAnd).append(active);
			sqlQuery.append(groupByInstitutionKey);

			if (log.isDebugEnabled()) {
				log.debug("Referral roster by from institution Query: {}", sqlQuery);			}
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery.toString());
			VISTRosterPrimaryVisionLoss o = null;
			while(rs.next()) {
				o = null;
				
				if ((criteria.getGroupBy()==null) || 
					(criteria.getGroupBy().equals("BY_INSTITUTION")) ||
					(criteria.getGroupBy().equals("BY_VISN"))){
					
					if (criteria.getGroupBy()==null){
						if (obj.get(Long.valueOf(0))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(Long.valueOf(0));
							// Every row for the same key adds its EYE_DIAGNOSIS_TOTAL into a
							// single running total, whatever its description.
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(Long.valueOf(0));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
						
					} else if (criteria.getGroupBy().equals("BY_INSTITUTION")){
						if (obj.get(rs.getLong("INSTITUTION_KEY"))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(rs.getLong("INSTITUTION_KEY"));
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(rs.getLong("INSTITUTION_KEY"));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						// set source values
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
						
					} else if (criteria.getGroupBy().equals("BY_VISN")){
						if (obj.get(rs.getLong("VISN_ID"))==null){
							o = new VISTRosterPrimaryVisionLoss();
							o.setInstitutionKey(rs.getLong("VISN_ID"));
							o.setTotal(rs.getInt("EYE_DIAGNOSIS_TOTAL"));
							obj.put(o.getInstitutionKey(), o);
						} else {
							o = obj.get(rs.getLong("VISN_ID"));
							o.setTotal(o.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
						}
						// set source values
						o.setValueByDescription(rs.getString("DESCRIPTION"), rs);
					}
				}								
			}
		} catch (DAOConnectionException e) {
			log.error("Error getting connection", e);
			throw new DAORetrievalException(
					"Unable to retrieve referral data", e);
		} catch(SQLException e) {
            log.error("Error getting getReferralRosterListByFromInstitution data", e);
            throw new DAORetrievalException(
                    "Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} catch(Exception e) {
            log.error("Error getting getReferralRosterListByFromInstitution data", e);
            throw new DAORetrievalException(
                            "Unable to retrieve getReferralRosterListByFromInstitution data", e);
		} finally {
            try{ if(rs!=null) rs.close();}catch(SQLException e){log.warn("Unable to close result set.");}
            try{if(stmt!=null) stmt.close();}catch(SQLException e){log.warn("Unable to close statement.");}
            try{if(conn!=null) conn.close();}catch(SQLException e){log.warn("Unable to close connection.");}
		}
		
		//If grouping by VISN, also add the ungrouped totals (key 0) to the output map.
		if(criteria.getGroupBy()!=null && criteria.getGroupBy().equals("BY_VISN")) {
			// The group-by is cleared so the nested call returns the ungrouped totals under key 0.
			// This changes the caller's criteria while that call runs, and it is restored only if
			// the call returns normally.
			criteria.setGroupBy(null);
			obj.putAll(getVISTRosterPrimaryVisionLoss(criteria, diagnosisOrder));
			criteria.setGroupBy("BY_VISN");
		}
		
		return obj;
	}
	
}
