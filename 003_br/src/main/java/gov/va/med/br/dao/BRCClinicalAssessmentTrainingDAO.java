/*
 * Reads and writes clinical assessment training rows, each identified by an assessment key plus a
 * training type key, and lists the training types those rows join to. getAllTypes opens and closes
 * its own connection, while getAll, the composite-key get and save work on a connection the caller
 * supplies and close only their own statements and result sets. save calls the composite-key get
 * first to choose between insert and update, so both run on the caller's connection. The
 * single-key get, search and remove throw unconditionally.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BRCClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentTrainingPrimaryKeyDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Class BRCClinicalAssessmentTrainingDAO provides
 * concrete implementations of the database access specified by the abstract
 * class BaseDAO, additionally providing data access for objects of type BRCClinicalAssessmentTrainingDTO .
 */
public class BRCClinicalAssessmentTrainingDAO
extends BaseDAO
{

	private static final Logger log = LogManager.getLogger(BRCClinicalAssessmentTrainingDAO.class);
	
	/**
	 * Selects every column, but getAllTypes maps only the type key and the description.
	 */
	private final String getAllTrainingTypes =
		"SELECT * " +
		"FROM brc_clinical_asmt_train_type";

	/**
	 * The type key is aliased to training_type_key, which getAll and get read by that name. The
	 * inner join leaves out any training row whose type key has no match in the type table.
	 */
	private final String getAllClinicalAssessmentTrainingRecords =
		"SELECT bcat.brc_clinical_assessment_key, bcat.brc_clin_asmt_train_type_key as training_type_key, bcat.training_date, bcat.hours_of_training, " +
		"bcat.instructor_key, bcatt.description " +
		"FROM brc_clinical_asmt_training bcat " +
		"JOIN brc_clinical_asmt_train_type bcatt " +
		"ON bcat.brc_clin_asmt_train_type_key = bcatt.brc_clin_asmt_train_type_key " +
		"WHERE brc_clinical_assessment_key = ?";

	/**
	 * Same columns as the list query, narrowed by both parts of the composite key, so at most one
	 * row is expected.
	 */
	private final String getClinicalAssessmentTrainingRecord =
		"SELECT bcat.brc_clinical_assessment_key, bcat.brc_clin_asmt_train_type_key as training_type_key, bcat.training_date, bcat.hours_of_training, " +
		"bcat.instructor_key, bcatt.description " +
		"FROM brc_clinical_asmt_training bcat " +
		"JOIN brc_clinical_asmt_train_type bcatt " +
		"ON bcat.brc_clin_asmt_train_type_key = bcatt.brc_clin_asmt_train_type_key " +
		"WHERE brc_clinical_assessment_key = ? AND bcat.brc_clin_asmt_train_type_key = ?";

	/**
	 * Placeholders in order: assessment key, type key, date, hours, instructor. save binds them in
	 * this order.
	 */
	private final String insertClinicalAssessmentTrainingRecord =
		"INSERT INTO brc_clinical_asmt_training ( " +
		"brc_clinical_assessment_key, " +
		"brc_clin_asmt_train_type_key, " +
		"training_date, " +
		"hours_of_training, " +
        "instructor_key " +
        ") VALUES ( " +
        "?,?,?,?,? " +
        ")";

	/**
	 * Only the three data columns are set. The two key columns sit in the WHERE clause as
	 * parameters 4 and 5, so save cannot move a row to another assessment or training type.
	 */
	private final String updateClinicalAssessmentTrainingRecord =
		"UPDATE brc_clinical_asmt_training SET " +
		"training_date                  = ?, " +
		"hours_of_training              = ?, " +
        "instructor_key                 = ? " +
        "WHERE brc_clinical_assessment_key    = ? " +
        "AND brc_clin_asmt_train_type_key   = ?";


	public BRCClinicalAssessmentTrainingDAO() {}

	/**
	 * @see gov.va.med.br.dao.BaseDAO#getConnection()
	 */
	@Override
	public Connection getConnection()
	throws DAOConnectionException
	{
		// Only getAllTypes calls this. The other methods use the connection passed to them.
		return(DAOUtil.getConnection());
	}



	/**
	 * Returns all clinical assessment training types as CodeDTO objects.
	 */
	public BaseDTO[] getAllTypes(final UserDTO userDTO)
	throws DAORetrievalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.getAllTypes";
		
		// Database objects.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// Raw list that holds only CodeDTO objects, which is what lets the cast at the end
		// succeed.
		ArrayList trainingTypesList = new ArrayList();

		try
		{
			conn = getConnection();
			pstmt = conn.prepareStatement(getAllTrainingTypes);
			rset = pstmt.executeQuery();

			// Each row becomes one CodeDTO. An empty type table yields an empty array, not null.
			while(rset.next())
			{
				CodeDTO currentType = new CodeDTO();
				currentType.setKey(rset.getLong("BRC_CLIN_ASMT_TRAIN_TYPE_KEY"));
				currentType.setDescription(rset.getString("DESCRIPTION"));

				trainingTypesList.add(currentType);
			}

		}
		catch (DAOConnectionException e)
		{
			// Connection failures and SQL failures are both wrapped in DAORetrievalException, each
			// with its own message.
			log.error("Unable to get a connection to retrieve brc clinical assessment training type " +
					"records from database: {}",e.getMessage());
			throw new DAORetrievalException("Unable to get a connection to retrieve brc clinical assessment " +
					"training type records from database.",e);
		}
		catch (SQLException e)
		{
			log.error("Unable to get brc clinical assessment training type records from database: {}",e.getMessage());
			throw new DAORetrievalException("Unable to get brc clinical assessment training type records from database.",e);
		}
		finally
		{
			// Closed in reverse order of opening. The connection is closed here because this
			// method obtained it.
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		return (CodeDTO[]) trainingTypesList.toArray(new CodeDTO[trainingTypesList.size()]);
	}


	/**
	 * @see gov.va.med.br.dao.BaseDAO#getAll(long, UserDTO, Connection)
	 */
	@Override
	public BaseDTO[] getAll(final long clinicalAssessmentKey, final UserDTO user, final Connection conn)
	throws DAORetrievalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.getAll";
		
		// Database objects.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		ArrayList trainingRecordList = new ArrayList();

		try
		{
			// Uses the caller's connection and leaves it open for the caller to manage.
			pstmt = conn.prepareStatement(getAllClinicalAssessmentTrainingRecords);
			pstmt.setLong(1,clinicalAssessmentKey);
			rset = pstmt.executeQuery();

			while(rset.next())
			{
				BRCClinicalAssessmentTrainingDTO trainingDTO = new BRCClinicalAssessmentTrainingDTO();
				trainingDTO.setAssessmentKey(rset.getLong("BRC_CLINICAL_ASSESSMENT_KEY"));
				trainingDTO.setTrainingTypeKey(rset.getLong("TRAINING_TYPE_KEY"));
				trainingDTO.setTrainingTypeDescription(rset.getString("DESCRIPTION"));
				// JDBC getDate returns null for a NULL column, so a record can carry a null
				// training date, which save binds back as SQL NULL.
				trainingDTO.setTrainingDate(rset.getDate("TRAINING_DATE"));
				// Hours are read as a float and passed through Util.round with 1 as the second
				// argument before they are stored on the DTO.
				trainingDTO.setHoursOfTraining(Util.round(rset.getFloat("HOURS_OF_TRAINING"),1));
				// JDBC getLong returns 0 for a NULL column, so a missing instructor appears as key
				// 0.
				trainingDTO.setInstructorKey(rset.getLong("INSTRUCTOR_KEY"));

				trainingRecordList.add(trainingDTO);
			}
		}
		catch (SQLException e)
		{
			log.error("Unable to get brc clinical assessment training records from database: {}",e.getMessage());
			throw new DAORetrievalException("Unable to get brc clinical assessment training records from database.",e);
		}
		finally
		{
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
		}

		// No matching rows gives an empty array, not null.
		return (BRCClinicalAssessmentTrainingDTO[]) trainingRecordList.toArray(new BRCClinicalAssessmentTrainingDTO[trainingRecordList.size()]);
	}


	/**
	 * @see gov.va.med.br.dao.BaseDAO#get(long, UserDTO, Connection)
	 */
	@Override
	public BaseDTO get(final long key, final UserDTO user, final Connection conn)
	throws DAORetrievalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.get";
		
		// A single long cannot address a row keyed by two columns, so this overload only logs and
		// throws. Lookups go through the composite-key overload instead.
		log.error("not implemented.");
		throw new DAORetrievalException("BRCClinicalAssessmentTrainingDAO.get not implemented.");
	}


	/**
	 * Returns the training record for the given assessment and training type, or null if none exists.
	 */
	public BaseDTO get(final BRCClinicalAssessmentTrainingPrimaryKeyDTO primaryKey,
			final UserDTO user, final Connection conn)
	throws DAORetrievalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.get";
		
		// Database objects.
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		// Stays null when no row matches, and save treats null as meaning the row must be
		// inserted.
		BRCClinicalAssessmentTrainingDTO trainingDTO = null;

		try
		{
			pstmt = conn.prepareStatement(getClinicalAssessmentTrainingRecord);
			pstmt.setLong(1,primaryKey.getBrcClinicalAssessmentKey());
			pstmt.setLong(2,primaryKey.getBrcClinicalAssessmentTrainingTypeKey());
			rset = pstmt.executeQuery();

			// Only the first row is mapped into the DTO.
			if(rset.next())
			{
				trainingDTO = new BRCClinicalAssessmentTrainingDTO();
				trainingDTO.setAssessmentKey(rset.getLong("BRC_CLINICAL_ASSESSMENT_KEY"));
				trainingDTO.setTrainingTypeKey(rset.getLong("TRAINING_TYPE_KEY"));				
				trainingDTO.setTrainingTypeDescription(rset.getString("DESCRIPTION"));			
				trainingDTO.setTrainingDate(rset.getDate("TRAINING_DATE"));
				trainingDTO.setHoursOfTraining(Util.round(rset.getFloat("HOURS_OF_TRAINING"),1));
				trainingDTO.setInstructorKey(rset.getLong("INSTRUCTOR_KEY"));
			}
			// A second row is only logged, not raised, so the caller still receives the first row.
			if(rset.next())
			{
				log.error("Query returned more than one BRC Clinical Assessment Training Record.");
			}
			
		}
		catch (SQLException e)
		{
			log.error("Unable to get brc clinical assessment training record from database: {}",e.getMessage());
			throw new DAORetrievalException("Unable to get brc clinical assessment training record from database.",e);
		}
		finally
		{
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
		}

		return(trainingDTO);
	}

	/**
	 * @see gov.va.med.br.dao.BaseDAO#search(BaseDTO, UserDTO, Connection)
	 */
	@Override
	public BaseDTO[] search(BaseDTO searchCriteria, final UserDTO user, final Connection conn)
	throws DAORetrievalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.search";
		
		// Logs and throws unconditionally. No criteria-based lookup exists for these rows.
		log.error("not implemented.");
		throw new DAORetrievalException("BRCClinicalAssessmentTrainingDAO.search not implemented.");
	}


	/**
	 * @see gov.va.med.br.dao.BaseDAO#save(BaseDTO, UserDTO, Connection)
	 */
	@Override
	public long save(BaseDTO dto, UserDTO user, final Connection conn)
	throws DAOUpdateException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.save";
		
		// A DTO of any other type fails here with a ClassCastException.
		BRCClinicalAssessmentTrainingDTO trainingDTO = (BRCClinicalAssessmentTrainingDTO)dto;
		
		BaseDTO resultDto = null;
		
		boolean insert = true;
		
		try
		{
			// The lookup by both keys decides the path. A found row means update, and null means
			// insert. A retrieval failure is rewrapped so callers of save see only
			// DAOUpdateException.
			resultDto = get(new BRCClinicalAssessmentTrainingPrimaryKeyDTO(trainingDTO.getAssessmentKey(), trainingDTO.getTrainingTypeKey()), user, conn);
			
			insert = (resultDto == null);
		}
		catch (DAORetrievalException e)
		{
			throw new DAOUpdateException("Unable to get the list of training that the assessment already has.", e);
		}

		PreparedStatement pstmt = null;
		ResultSet rset = null;
		int rowsUpdated = 0;
		
		try
		{
			if(insert)
			{
				pstmt = conn.prepareStatement(insertClinicalAssessmentTrainingRecord);
				pstmt.setLong(1,trainingDTO.getAssessmentKey());
				pstmt.setLong(2,trainingDTO.getTrainingTypeKey());
				// A null date is bound as a typed SQL NULL. Otherwise its millisecond value is
				// converted to java.sql.Date, which the JDBC setter needs.
				java.util.Date trainingDate = trainingDTO.getTrainingDate();
				if(trainingDate == null)
				{
					pstmt.setNull(3,Types.DATE);
				}
				else
				{
					pstmt.setDate(3,new java.sql.Date(trainingDTO.getTrainingDate().getTime()));
				}
				// Hours are bound as a double. Any rounding happens only when the value is read
				// back.
				pstmt.setDouble(4,trainingDTO.getHoursOfTraining());
				// An instructor key of 0 is written as 0, not as NULL.
				pstmt.setLong(5,trainingDTO.getInstructorKey());
			}
			else
			{
				pstmt = conn.prepareStatement(updateClinicalAssessmentTrainingRecord);
				// Same null-date handling as the insert branch, but the date is parameter 1 here
				// because the update lists its SET columns first.
				java.util.Date trainingDate = trainingDTO.getTrainingDate();
				if(trainingDate == null)
				{
					pstmt.setNull(1,Types.DATE);
				}
				else
				{
					pstmt.setDate(1,new java.sql.Date(trainingDTO.getTrainingDate().getTime()));
				}
				pstmt.setDouble(2,trainingDTO.getHoursOfTraining());
				pstmt.setLong(3,trainingDTO.getInstructorKey());
				// The key values fill the WHERE clause and select the row found by the earlier
				// lookup.
				pstmt.setLong(4,trainingDTO.getAssessmentKey());
				pstmt.setLong(5,trainingDTO.getTrainingTypeKey());
				
			}


			// For an insert this is one row. For an update it is the number of rows matching both
			// keys.
			rowsUpdated = pstmt.executeUpdate();

			// Zero affected rows, for example when the row was deleted after the lookup, is
			// reported as a failed save.
			if(rowsUpdated<1)
			{
				throw new DAOUpdateException("Unable to save BRCClinicalAssessmentTrainingDTO object to database.");
			}

		}
		catch (SQLException e)
		{
			log.error("Unable to save brc clinical assessment training record to database: {}",e.getMessage());
			throw new DAOUpdateException(
					"Unable to save brc clinical assessment training record to database.",e);
		}
		finally
		{
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
		}

		// Returns 0 on both the insert and the update path. The row's identity is the two keys
		// already in the DTO.
		return 0;
	}

	/**
	 * @see gov.va.med.br.dao.BaseDAO#remove(long, UserDTO, Connection)
	 */
	@Override
	public int remove(long key, UserDTO user, final Connection conn)
	throws DAORemovalException
	{
		final String func = "BRCClinicalAssessmentTrainingDAO.remove";
		
		// Logs and throws unconditionally. No training row is ever deleted through this method.
		log.error("not implemented.");
		throw new DAORemovalException("BRCClinicalAssessmentTrainingDAO.remove not implemented.");
	}

}
