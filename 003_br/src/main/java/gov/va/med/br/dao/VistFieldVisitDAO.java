/*
 * Reads and writes rows of the vist_field_visit table through a connection the caller passes in
 * and leaves open. Every query row is mapped by populateSingleHeaderDTO into a header DTO. get and
 * getLatest wrap that header in a VistFieldVisitDTO, and the list methods return header arrays.
 * save inserts under a key from DAOUtil's sequence when the header key is below 1, otherwise it
 * updates that row. search and remove only throw, and SQL errors are rethrown as
 * DAORetrievalException or DAOUpdateException once statements are closed in finally.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistFieldVisitDTO;
import gov.va.med.br.dto.VistFieldVisitHeaderDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO for Vist Field Visits.
 */
public class VistFieldVisitDAO extends BaseDatedDAO
{
	private static final Logger log = LogManager.getLogger(VistFieldVisitDAO.class);
	private static final String className = "VistFieldVisitDAO";
	
	/**
	 * The base query ends with patient_key = ?, so parameter 1 is the patient key and any appended
	 * fragment numbers its placeholders from 2; its seven columns are the ones
	 * populateSingleHeaderDTO reads.
	 */
	private static final String selectVisitsForPatient =
			"SELECT vist_field_visit_key, "
				    + "visit_date, "
					+ "patient_key, "
					+ "institution_key, "
					+ "encounter_ien, "
					+ "created_by, "
					+ "created_date " 
		    +"FROM vist_field_visit "
		    +"WHERE patient_key = ?";
	
	private static final String orderByVisitDate =
			" ORDER BY visit_date DESC";
	
	private static final String getVisitsForPatient =
			selectVisitsForPatient + orderByVisitDate; 
	
	
	private static final String getVisit =
		"SELECT vist_field_visit_key, "
			    + "visit_date, "
				+ "patient_key, "
				+ "institution_key, "
				+ "encounter_ien, "
				+ "created_by, "
				+ "created_date " 
	    +"FROM vist_field_visit "
	    +"WHERE vist_field_visit_key = ?";
	
	private static final String insertVisit = 
			"INSERT INTO VIST_FIELD_VISIT "
			   + "( vist_field_visit_key, "
			   + "visit_date, "
			   + "patient_key, "
			   + "institution_key, "
			   + "encounter_ien, "
			   + "created_by, "
			   + "created_date ) "
			   + "VALUES ( ?,?,?,?,?,?,? )";
	
	private static final String updateVisit =
		"UPDATE VIST_FIELD_VISIT "
		+ "SET patient_key            = ?, "
		+ "visit_date             = ?, "
		+ "institution_key        = ?, "
		+ "encounter_ien          = ? "
		+ "WHERE vist_field_visit_key = ?";
	
	/**
	 * The subquery has its own patient_key placeholder, which is why getLatest binds the patient
	 * key twice; if several rows share the newest created_date, they all match.
	 */
	private static final String onlyLatestPatientVisit =
		" AND created_date = ( "
			+ "SELECT MAX(created_date) "
			+ "FROM vist_field_visit "
			+ "WHERE patient_key = ? )";
	
	/**
	 * The range includes the start and excludes the end, which pairs with the day-after bound
	 * built in getByDateRange.
	 */
	private static final String onlyPatientVisitsInRange =
		" AND created_date >= ? AND created_date < ?"; 
	
	
	@Override
	public Connection getConnection() throws DAOConnectionException
	{
		// Only this method obtains a connection; the others use the one passed in and never close
		// it.
		return DAOUtil.getConnection();
	}
	
	@Override
	public BaseDTO[] getAll(long patientKey, UserDTO user, Connection conn)
							throws DAORetrievalException
	{
		String func = className + ".getAll";
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		ArrayList visits = new ArrayList();
		try
		{
			// Rows come back newest visit_date first; a patient with no visits yields an empty
			// array.
			pstmt = conn.prepareStatement(getVisitsForPatient);
			pstmt.setLong(1, patientKey);
			
			rset = pstmt.executeQuery();
			
			while (rset.next())
			{
				VistFieldVisitHeaderDTO currentVisit = populateSingleHeaderDTO(rset);
				visits.add(currentVisit);
			}
		}
		catch (SQLException e)
		{
			log.error("Unable to get Vist Field Visit Headers for patient: {}", patientKey);
			throw new DAORetrievalException("Unable to get Vist Field Visit Headers", e);
		}
		finally
		{
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(pstmt);
		}
		
		// The elements are VistFieldVisitHeaderDTO even though the declared return type is
		// BaseDTO[].
		return (VistFieldVisitHeaderDTO[])visits.toArray(new VistFieldVisitHeaderDTO[visits.size()]);
	}

	@Override
	public BaseDTO get(long visitKey, UserDTO user, Connection conn) 
			throws DAORetrievalException
	{
		String func = className + ".get";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// With no matching row this empty DTO is returned instead of null.
		VistFieldVisitDTO visit = new VistFieldVisitDTO();
		
		try 
		{
			pstmt = conn.prepareStatement(getVisit);
			pstmt.setLong(1, visitKey);
			rset = pstmt.executeQuery();
			
			if (rset.next()) 
			{
				visit = new VistFieldVisitDTO(populateSingleHeaderDTO(rset));
			}
			
			// Only the first row is kept; a further row is merely logged.
			if (rset.next())
			{
				log.warn("Found more than one result, should have only been one.");
			}
			
		} 
		catch (SQLException e)
		{
			log.error("Unable to get Vist Field Visit: {}", visitKey);
			throw new DAORetrievalException("Unable to get Vist Field Visit", e);
		}
		finally
		{
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(pstmt);
		}
		
		return visit; 
	}
	
	@Override
	public BaseDTO[] search(BaseDTO searchCriteria, 
							UserDTO user,
							Connection conn)
					throws DAORetrievalException
	{
		String func = className + ".search";
		log.error("not implemented.");
		throw new DAORetrievalException(func + " not implemented.");
	}

	@Override
	public long save(BaseDTO dto, 
					 UserDTO user,
					 Connection conn) 
			  throws DAOUpdateException
	{
		String func = className + ".save";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		// A dto of another type throws ClassCastException here, which none of the SQL or key
		// catches below handle.
		VistFieldVisitDTO fieldVisitDto = (VistFieldVisitDTO)dto;
		VistFieldVisitHeaderDTO fieldVisitHeaderDto = fieldVisitDto.getHeaderDTO();

		// A key of 0 or below inserts under a new sequence key; a key of 42 updates row 42 and
		// returns 42.
		boolean insert = (fieldVisitHeaderDto.getKey() < 1);
		
		long primaryKey = 0L;
		
		try 
		{
			if (insert)
			{
				// The key is taken before the INSERT runs, so a KeyGenException here leaves no row
				// written and is rethrown as DAOUpdateException.
				primaryKey = DAOUtil.getNextKey(conn, "vist_field_visit_seq");
				
				pstmt = conn.prepareStatement(insertVisit);			

				pstmt.setLong(1, primaryKey);
				// A null visit date is stored as SQL NULL instead of failing on getTime.
				if (fieldVisitHeaderDto.getVisitDate() == null)
				{
					pstmt.setNull(2, Types.DATE);
				}
				else
				{
					pstmt.setDate(2, new java.sql.Date(fieldVisitHeaderDto.getVisitDate().getTime()));
				}
				pstmt.setLong(3, fieldVisitHeaderDto.getPatientKey());
				pstmt.setString(4, fieldVisitHeaderDto.getInstitutionKey());
				pstmt.setString(5, fieldVisitHeaderDto.getEncounterIEN());
				// created_by and created_date are written only on insert; the update statement
				// leaves them as they were.
				pstmt.setLong(6, user.getUserKey());
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				
				pstmt.executeUpdate();
			}
			else
			{
				primaryKey = fieldVisitHeaderDto.getKey();
				
				pstmt = conn.prepareStatement(updateVisit);	
				
				pstmt.setLong(1, fieldVisitHeaderDto.getPatientKey());
				if (fieldVisitHeaderDto.getVisitDate() == null)
				{
					pstmt.setNull(2, Types.DATE);
				}
				else
				{
					pstmt.setDate(2, new java.sql.Date(fieldVisitHeaderDto.getVisitDate().getTime()));
				}
				pstmt.setString(3, fieldVisitHeaderDto.getInstitutionKey());
				pstmt.setString(4, fieldVisitHeaderDto.getEncounterIEN());
				// The updated-row count is not read, so a key with no row still returns that key
				// without error.
				pstmt.setLong(5, primaryKey);
				
				pstmt.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			log.error("Unable to save Vist Field Visit: {}", primaryKey, e);
			throw new DAOUpdateException("Unable to save Vist Field Visit", e);
		}
		catch (KeyGenException e)
		{
			log.error("Unable to save Vist Field Visit because we could not generate a key.", e);
			throw new DAOUpdateException("Unable to generate a key with which to save Vist Field Visit", e);
		}
		finally
		{
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(pstmt);
		}
		
		return primaryKey;
	}

	@Override
	public int remove(long key, UserDTO user, Connection conn) 
			throws DAORemovalException
	{
		String func = className + ".remove";
		log.error("not implemented.");
		throw new DAORemovalException(func + " not implemented.");
	}
	
	@Override
	public BaseDTO getLatest(long patientKey, 
							 UserDTO user, 
							 Connection conn) 
				 throws DAORetrievalException
	{
		String func = className + ".getLatest";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		VistFieldVisitDTO vistFieldVisit = null; 
		
		try 
		{
			pstmt = conn.prepareStatement(selectVisitsForPatient + onlyLatestPatientVisit);			
			
			pstmt.setLong(1, patientKey);
			pstmt.setLong(2, patientKey);
			
			rset = pstmt.executeQuery();
			
			// When several rows tie on the newest created_date, only the first one read is kept,
			// and this query does not fix which one that is.
			if (rset.next())
			{
				vistFieldVisit = new VistFieldVisitDTO(populateSingleHeaderDTO(rset));
			}
		}
		catch (SQLException e)
		{
			log.error("Error getting latest vist field visit", e);
			throw new DAORetrievalException("Unable to get latest vist field visit", e);
		}
		finally
		{
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(pstmt);
		}
		
		// A patient with no visits gets an empty DTO rather than null.
		if (vistFieldVisit == null)
		{
			vistFieldVisit = new VistFieldVisitDTO();
		}
		
		return vistFieldVisit;
	}
	
	@Override
	public BaseDTO[] getByDateRange(long patientKey, 
								    java.util.Date startDate, 
								    java.util.Date endDate,
								    UserDTO user,
								    Connection conn) 
				 throws DAORetrievalException
	{
		String func = className + ".getByDateRange";
		
		// Both null checks run before any statement is prepared, so nothing needs closing on these
		// paths.
		if (startDate == null)
		{
			log.error("startDate parameter was null!");
			throw new DAORetrievalException("Invalid startDate for date range");
		}
		
		if (endDate == null)
		{
			log.error("endDate parameter was null!");
			throw new DAORetrievalException("Invalid endDate for date range");
		}
		
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		ArrayList vistFieldVisits = new ArrayList();
		
		try {
			
			pstmt = conn.prepareStatement(selectVisitsForPatient + onlyPatientVisitsInRange + orderByVisitDate);
			
			pstmt.setLong(1, patientKey);
			// The start bound is a java.sql.Date made from the same milliseconds as startDate.
			pstmt.setDate(2, new java.sql.Date(startDate.getTime()));
			// endDate at 14:30 on day D truncates to 00:00 on D and gains one day, giving 00:00 on
			// D+1, so every visit created on D is included and none from D+1.
			pstmt.setTimestamp(3, new Timestamp(DateUtils.addDays(DateUtils.truncate(endDate, Calendar.DATE), 1).getTime()));
			
			rset = pstmt.executeQuery();
			
			while (rset.next())
			{
				vistFieldVisits.add(populateSingleHeaderDTO(rset));
			}
		}
		catch (SQLException e)
		{
			log.error("Error getting vist field visits", e);
			throw new DAORetrievalException("Unable to get vist field visits", e);
		}
		finally
		{
			DAOUtil.closeResultSet(rset);
			DAOUtil.closeStatement(pstmt);
		}
		
		return (VistFieldVisitHeaderDTO[])vistFieldVisits.toArray(new VistFieldVisitHeaderDTO[vistFieldVisits.size()]);
	}
	
	
	/**
	 * populateSingleHeaderDTO - This method takes a ResultSet and populates the data into a 
	 * VistFieldVisitHeaderDTO.
	 */
	private VistFieldVisitHeaderDTO populateSingleHeaderDTO(ResultSet rset)  throws SQLException
	{
		// getLong returns 0 for SQL NULL, so a null PATIENT_KEY or CREATED_BY reads as 0, while a
		// null date column gives null; the labels are matched against the select list without
		// regard to case.
		String func = className + ".populateSingleHeaderDTO";
		VistFieldVisitHeaderDTO dto = new VistFieldVisitHeaderDTO();
		
		dto.setKey(rset.getLong("VIST_FIELD_VISIT_KEY"));
		dto.setVisitDate(rset.getDate("VISIT_DATE"));
		dto.setPatientKey(rset.getLong("PATIENT_KEY"));
		dto.setInstitutionKey(rset.getString("INSTITUTION_KEY"));
		dto.setEncounterIEN(rset.getString("ENCOUNTER_IEN"));
		dto.setCreatedBy(rset.getLong("CREATED_BY"));
		dto.setCreatedDate(rset.getDate("CREATED_DATE"));
		
		return dto;
	}
}
