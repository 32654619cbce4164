package gov.va.med.br.dao;

import gov.va.med.br.bo.AddressBO;
import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.dto.AddressDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.DependentDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.NotesDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.PatientAndHomeInstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientSearchDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.DAOException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.psd.objectMerge.PSDMerge;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.DBFactory;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PatientDAO {

	private static final Logger log = LogManager.getLogger(PatientDAO.class);
	
	/**
	 * Used to label log messages in the demographic update path.
	 */
	private static final String CLASS_NAME = "PatientDAO";

	private static final String PATIENTS_NOT_FOUND = "Patient(s) could not be found";
	private static final String MORE_THAN_ONE_PATIENT_FOUND = "More than one patient found";
	
	private static final String PATIENT_INACTIVATION_QUERY 
		= "SELECT active_yn FROM other_patient_info WHERE patient_key = ?";
	
	private static final String PATIENT_DEMOGRAPHIC_UPDATE
		= "UPDATE patient "
		+ "SET date_of_death          = ?, "
		+ "first_name             = ?, "
		+ "middle_name            = ?, "
		+ "last_name              = ?, "
		+ "prefix                 = ?, "
		+ "suffix                 = ?, "
		+ "gender                 = ?, "
		+ "race                   = ?, "
		+ "sensitive              = ?, "
		+ "restricted             = ?, "
		+ "primary_phone          = ?, "
		+ "secondary_phone        = ?, "
		+ "tertiary_phone         = ?, "
		+ "service_connected_yn   = ?, "
		+ "eligibility_type       = ?, "
		+ "period_of_service      = ?, "
		+ "enrollment_date        = ?, "
		+ "marital_status_key     = ? "
		+ "WHERE patient_key = ?"; 
		
	private static final String OTHER_PATIENT_INFO_DEMOGRAPHIC_UPDATE
		= "UPDATE other_patient_info "
		+ "SET priority_level                 = ?, "
		+ "default_claim_number           = ?, "
		+ "exposure_to_agent_orange_yn    = ?, "
		+ "exposure_to_radiation_yn       = ?, "
		+ "exposure_to_env_contamin_yn    = ? "
		+ "WHERE patient_key = ?"; 
		
	private static final String GET_PATIENT_KEY
		= "SELECT patient_key "
		+ "FROM patient "
		+ "WHERE integration_control_number = ? AND "
		+ "ssn                        = ? AND "
		+ "birth_date                 = ?";		

	private static final String nextPatientKeyQuery = "SELECT patient_seq.nextval FROM dual";

	
	/**
	 * Returns one row for each division the patient reaches through PATIENT_ADDED, so one ICN may
	 * yield several rows. The aliases are the labels the reader uses, and
	 * original_vista_institution appears here as added_institution_key.
	 */
	private static final String getPatientAndHomeInstitutionSql
	= "SELECT p.patient_key AS patient_key, "
	+ "p.original_vista_institution AS added_institution_key, "
	+ "p.integration_control_number AS icn, "
	+ "pd.institution_key AS roster_institution_key "
	+ "FROM patient p "
	+ "JOIN patient_added pa "
	+ "ON p.patient_key = pa.patient_key "
	+ "JOIN patient_division pd "
	+ "ON pa.patient_division_key = pd.patient_division_key "
	+ "WHERE p.integration_control_number = ?";
 
/**
 * Same join with no filter, so a patient appears once for each PATIENT_ADDED / PATIENT_DIVISION
 * pair. The original institution is aliased differently than in the single-ICN query, and each
 * reader uses the alias of its own query.
 */
private static final String getAllPatientsAndHomeInstitutionsSql
	= "SELECT p.patient_key AS patient_key, "
	+ "p.integration_control_number AS icn, "
	+ "p.original_vista_institution AS original_vista_institution_key, "
	+ "pd.institution_key AS roster_institution_key "
	+ "FROM patient p "
	+ "JOIN patient_added pa "
	+ "ON p.patient_key = pa.patient_key "
	+ "JOIN patient_division pd "
	+ "ON pa.patient_division_key = pd.patient_division_key";
	
	/**
	 * The column order fixes the bind order in save. There are 38 placeholders, with PATIENT_KEY
	 * first and CREATED_BY and CREATED_DATE before MODIFIED_BY, MODIFIED_DATE and TRACKED_BY,
	 * which come last.
	 */
	private static final String patientTableInsert 
			= "INSERT INTO PATIENT ( "
			+ "PATIENT_KEY, "
			+ "INTEGRATION_CONTROL_NUMBER, "
			+ "ORIGINAL_VISTA_INSTITUTION, "
			+ "VISTA_PATIENT_ID, "
			+ "PATIENT_TYPE_KEY, "
			+ "SSN, "
			+ "BIRTH_DATE, "
			+ "DATE_OF_DEATH, "
			+ "FIRST_NAME, "
			+ "MIDDLE_NAME, "
			+ "LAST_NAME, "
			+ "PREFIX, "
			+ "SUFFIX, "
			+ "GENDER, "
			+ "RACE, "
			+ "SENSITIVE, "
			+ "RESTRICTED, "
			+ "VIST_ELIGIBILITY_KEY, "
			+ "PRIMARY_PHONE, "
			+ "SECONDARY_PHONE, "
			+ "SERVICE_CONNECTED_YN, "
			+ "ELIGIBILITY_TYPE, "
			+ "PERIOD_OF_SERVICE, "
			+ "ENROLLMENT_DATE, "
			+ "ADDED_AS_LOW_VISION_DATE, "
			+ "REFERRAL_SOURCE_KEY, "
			+ "MAJOR_ACTIVITY_KEY, "
			+ "VA_ENTITLEMENT_KEY, "
			+ "MARITAL_STATUS_KEY, "
			+ "SPOUSE_FIRST_NAME, "
			+ "SPOUSE_MIDDLE_NAME, "
			+ "SPOUSE_LAST_NAME, "
			+ "ADDITIONAL_MARITAL_STATUS_INFO, "
			+ "CREATED_BY, "
			+ "CREATED_DATE, "
			+ "MODIFIED_BY, "
			+ "MODIFIED_DATE, "
			+ "TRACKED_BY "
			+ ") VALUES ( " 
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? "
			+ ")";

	/**
	 * Optimistic-lock update: the row changes only while MODIFIED_DATE still equals the value the
	 * caller loaded. There are 37 placeholders: the 35 SET values in insert order, without
	 * PATIENT_KEY and the two created columns, then the key and the expected timestamp.
	 */
	private static final String patientTableUpdate 
			= "UPDATE PATIENT "
			+ "SET "
			+ "INTEGRATION_CONTROL_NUMBER     = ?, "   
			+ "ORIGINAL_VISTA_INSTITUTION     = ?, " 
			+ "VISTA_PATIENT_ID               = ?, "
			+ "PATIENT_TYPE_KEY               = ?, "                   
			+ "SSN                            = ?, "                                
			+ "BIRTH_DATE                     = ?, "                         
			+ "DATE_OF_DEATH                  = ?, "
			+ "FIRST_NAME                     = ?, "
			+ "MIDDLE_NAME                    = ?, "
			+ "LAST_NAME                      = ?, "
			+ "PREFIX                         = ?, "
			+ "SUFFIX                         = ?, "
			+ "GENDER                         = ?, "
			+ "RACE                           = ?, "
			+ "SENSITIVE                      = ?, "
			+ "RESTRICTED                     = ?, "
			+ "VIST_ELIGIBILITY_KEY           = ?, "
			+ "PRIMARY_PHONE                  = ?, "
			+ "SECONDARY_PHONE                = ?, "
			+ "SERVICE_CONNECTED_YN           = ?, "
			+ "ELIGIBILITY_TYPE               = ?, "
			+ "PERIOD_OF_SERVICE              = ?, "
			+ "ENROLLMENT_DATE                = ?, "
			+ "ADDED_AS_LOW_VISION_DATE       = ?, "
			+ "REFERRAL_SOURCE_KEY            = ?, "
			+ "MAJOR_ACTIVITY_KEY             = ?, "
			+ "VA_ENTITLEMENT_KEY             = ?, "
			+ "MARITAL_STATUS_KEY             = ?, "
			+ "SPOUSE_FIRST_NAME              = ?, "
			+ "SPOUSE_MIDDLE_NAME             = ?, "
			+ "SPOUSE_LAST_NAME               = ?, "
			+ "ADDITIONAL_MARITAL_STATUS_INFO = ?, "
			+ "MODIFIED_BY                    = ?, "
			+ "MODIFIED_DATE                  = ?, "
			+ "TRACKED_BY                    = ? "
			+ "WHERE PATIENT_KEY = ? and MODIFIED_DATE = ?";

	/**
	 * 33 placeholders: save binds PATIENT_KEY first, then the same 32 values, in the same order,
	 * that the update form takes. SMC_RATING_KEY and PARAGRAPH_LEVEL, which patientQuery reads,
	 * are not in this column list.
	 */
	private static final String otherPatientInfoTableInsert 
			= "INSERT INTO OTHER_PATIENT_INFO ( " 
			+ "PATIENT_KEY, "
			+ "PRIORITY_LEVEL, "
			+ "DEFAULT_CLAIM_NUMBER, "
			+ "EXPOSURE_TO_AGENT_ORANGE_YN, "
			+ "EXPOSURE_TO_RADIATION_YN, "
			+ "EXPOSURE_TO_ENV_CONTAMIN_YN, "
			+ "YEARS_IN_EDUCATION, "
			+ "IN_TRAINING_OR_SCHOOL_YN, "
			+ "EDUCATIONAL_TEXT, "
			+ "WORK_HISTORY_TEXT, "
			+ "PRIMARY_OCCUPATION, "
			+ "CURRENTLY_EMPLOYED_YN, "
			+ "JOB_LOSS_OCCURRED_YN, "
			+ "LIVING_ARRANGEMENTS_KEY, "
			+ "TYPE_OF_RESIDENCE_KEY, "
			+ "VISION_LOSS_ONSET_YEAR, "
			+ "FAMILY_HISTORY_EYE_DISEASE, "
			+ "EYE_PROSTHESIS_YN, "
			+ "EYE_PROSTHESIS_REPLACE_DATE, "
			+ "LAST_MEDICAL_EXAM_DATE, "
			+ "LAST_MEDICAL_EXAM_VA_YN, "
			+ "GENERAL_HEALTH_TEXT, "
			+ "ADDITIONAL_MEDICAL_TEXT, "
			+ "PRIOR_BR_TRAINING_YN, "
			+ "PRIOR_BR_TRAINING_VA_YN, "
			+ "PRIOR_BR_TRAINING_DATE, "
			+ "PRIOR_BR_TRAINING_TYPE_KEY, "
			+ "ANNUAL_HOUSEHOLD_INCOME, "
			+ "SOURCE_OF_INCOME, "
			+ "FINANCIAL_BENEFITS_TEXT, "
			+ "ACTIVE_YN, "
			+ "IN_RE_ACTIVATION_DATE, "
			+ "IN_RE_ACTIVATION_REASON " 
			+ ") VALUES ( "
			+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? "
			+ ")";

	/**
	 * 32 SET values followed by the key as the 33rd parameter. There is no timestamp check here;
	 * save runs this statement only after the guarded PATIENT update has changed exactly one row.
	 */
	private static final String otherPatientInfoTableUpdate 
			= "UPDATE OTHER_PATIENT_INFO "
			+ "SET PRIORITY_LEVEL                 = ?, "
			+ "DEFAULT_CLAIM_NUMBER           = ?, "
			+ "EXPOSURE_TO_AGENT_ORANGE_YN = ?, "
			+ "EXPOSURE_TO_RADIATION_YN = ?, "
			+ "EXPOSURE_TO_ENV_CONTAMIN_YN = ?, "
			+ "YEARS_IN_EDUCATION             = ?, "
			+ "IN_TRAINING_OR_SCHOOL_YN       = ?, "
			+ "EDUCATIONAL_TEXT               = ?, "
			+ "WORK_HISTORY_TEXT              = ?, "
			+ "PRIMARY_OCCUPATION             = ?, "
			+ "CURRENTLY_EMPLOYED_YN          = ?, "
			+ "JOB_LOSS_OCCURRED_YN           = ?, "
			+ "LIVING_ARRANGEMENTS_KEY        = ?, "
			+ "TYPE_OF_RESIDENCE_KEY          = ?, "
			+ "VISION_LOSS_ONSET_YEAR         = ?, "
			+ "FAMILY_HISTORY_EYE_DISEASE     = ?, "
			+ "EYE_PROSTHESIS_YN              = ?, "
			+ "EYE_PROSTHESIS_REPLACE_DATE    = ?, "
			+ "LAST_MEDICAL_EXAM_DATE         = ?, "
			+ "LAST_MEDICAL_EXAM_VA_YN        = ?, "
			+ "GENERAL_HEALTH_TEXT            = ?, "
			+ "ADDITIONAL_MEDICAL_TEXT        = ?, "
			+ "PRIOR_BR_TRAINING_YN           = ?, "
			+ "PRIOR_BR_TRAINING_VA_YN        = ?, "
			+ "PRIOR_BR_TRAINING_DATE         = ?, "
			+ "PRIOR_BR_TRAINING_TYPE_KEY     = ?, "
			+ "ANNUAL_HOUSEHOLD_INCOME        = ?, "
			+ "SOURCE_OF_INCOME               = ?, "
			+ "FINANCIAL_BENEFITS_TEXT        = ?, "
			+ "ACTIVE_YN                      = ?, "
			+ "IN_RE_ACTIVATION_DATE          = ?, "
			+ "IN_RE_ACTIVATION_REASON        = ? "
			+ "WHERE PATIENT_KEY = ?";
	
	/**
	 * Has no WHERE clause; each search method appends its own filter and ORDER BY. The left outer
	 * join keeps patients without a mailing address, whose address columns come back NULL, and a
	 * patient with several mailing-address rows appears once per row.
	 */
	private static final String patientSearchQuery
	 = "SELECT PAV.INSTITUTION_KEY, PAV.PATIENT_KEY, PAV.LAST_NAME, PAV.FIRST_NAME, "
	   + "PAV.MIDDLE_NAME, PAV.SSN, PAV.SUFFIX, PAV.PREFIX, "
	   + "PAV.INTEGRATION_CONTROL_NUMBER, PAV.BIRTH_DATE, PAV.DATE_OF_DEATH, "
	   + "PAV.PATIENT_TYPE_KEY, PAV.PATIENT_TYPE_DESCRIPTION, PAV.ICN_CHANGE_NOTIFICATION, "
	   + "PAV.ACTIVE_YN, PAV.TRACKED_BY, PAV.TRACKED_BY_FULL_NAME, "
	   + "MAV.DEFAULT_CLAIM_NUMBER, MAV.PATIENT_ADDRESS_KEY, MAV.ADDRESS_TYPE_KEY, "
	   + "MAV.ADDRESS1, MAV.ADDRESS2, MAV.ADDRESS3, MAV.CITY, MAV.STATE, MAV.ZIP, "
	   + "MAV.COUNTY, MAV.COUNTRY "
	   + "FROM PATIENT_ADDED_VIEW PAV "
	   + "LEFT OUTER JOIN PATIENT_MAILING_ADDRESS_VIEW MAV ON MAV.PATIENT_KEY = PAV.PATIENT_KEY ";
	
	/**
	 * Inner join, so roster patients with no row in PATIENT_MAILING_ADDRESS_VIEW are left out of
	 * getVistRoster results.
	 */
	private static final String vistRosterWithAddressQuery
	= "SELECT RLV.INSTITUTION_KEY, RLV.PATIENT_KEY, RLV.LAST_NAME, RLV.FIRST_NAME, "
	  + "RLV.MIDDLE_NAME, RLV.SSN, RLV.PREFIX, RLV.SUFFIX, "
	  + "RLV.INTEGRATION_CONTROL_NUMBER, RLV.BIRTH_DATE, RLV.DATE_OF_DEATH, "
	  + "RLV.PATIENT_TYPE_KEY, RLV.PATIENT_TYPE_DESCRIPTION, RLV.DEFAULT_CLAIM_NUMBER, "
	  + "RLV.ACTIVE_YN, RLV.ICN_CHANGE_NOTIFICATION, "
	  + "MAV.PATIENT_ADDRESS_KEY, MAV.ADDRESS_TYPE_KEY, "
	  + "MAV.ADDRESS1, MAV.ADDRESS2, MAV.ADDRESS3, MAV.CITY, MAV.STATE, MAV.ZIP, "
	  + "MAV.COUNTY, MAV.COUNTRY "
	  + "FROM VIST_ROSTER_LIST_VIEW RLV "
	  + "JOIN PATIENT_MAILING_ADDRESS_VIEW MAV ON MAV.PATIENT_KEY = RLV.PATIENT_KEY ";
	
	/**
	 * Ends in 'WHERE ', so a caller must append exactly one predicate with one placeholder,
	 * because populatePatientDTOs binds parameter 1 only. Every join is outer: a patient without
	 * OTHER_PATIENT_INFO still returns a row with NULLs there, and several PATIENT_ADDED_VIEW rows
	 * for one patient return that patient several times.
	 */
	private static final String patientQuery
		= "SELECT "
		+ "pav.institution_key roster_institution_key, "
		+ "p.patient_key, "
		+ "p.integration_control_number, "
		+ "p.original_vista_institution, "
		+ "p.vista_patient_id, "
		+ "p.patient_type_key, "
		+ "p.ssn, "
		+ "p.birth_date, "
		+ "p.date_of_death, "
		+ "p.first_name, "
		+ "p.middle_name, "
		+ "p.prefix, "
		+ "p.suffix, "
		+ "p.last_name, "
		+ "p.gender, "
		+ "p.race, "
		+ "p.sensitive, "
		+ "p.restricted, "
		+ "p.vist_eligibility_key, "
		+ "p.PRIMARY_PHONE, "
		+ "p.SECONDARY_PHONE, "
		+ "p.SERVICE_CONNECTED_YN, "
		+ "p.ELIGIBILITY_TYPE, "
		+ "p.PERIOD_OF_SERVICE, "
		+ "p.enrollment_date, "
		+ "p.added_as_low_vision_date, "
		+ "p.referral_source_key, "
		+ "p.major_activity_key, "
		+ "p.va_entitlement_key, "
		+ "p.marital_status_key, "
		+ "p.spouse_first_name, "
		+ "p.spouse_middle_name, "
		+ "p.spouse_last_name, "
		+ "p.additional_marital_status_info, "
		+ "p.created_by, "
		+ "p.created_date, "
		+ "p.modified_by, "
		+ "p.modified_date, "
		+ "p.icn_change_notification, "
		+ "p.tracked_by, "
		+ "pav.TRACKED_BY_FULL_NAME, "
		+ "opi.priority_level, "
		+ "opi.default_claim_number, "
		+ "opi.EXPOSURE_TO_AGENT_ORANGE_YN, "
		+ "opi.EXPOSURE_TO_RADIATION_YN, "
		+ "opi.EXPOSURE_TO_ENV_CONTAMIN_YN, "
		+ "opi.years_in_education, "
		+ "opi.in_training_or_school_yn, "
		+ "opi.educational_text, "
		+ "opi.work_history_text, "
		+ "opi.primary_occupation, "
		+ "opi.currently_employed_yn, "
		+ "opi.job_loss_occurred_yn, "
		+ "opi.living_arrangements_key, "
		+ "opi.type_of_residence_key, "
		+ "opi.vision_loss_onset_year, "
		+ "opi.family_history_eye_disease, "
		+ "opi.eye_prosthesis_yn, "
		+ "opi.eye_prosthesis_replace_date, "
		+ "opi.last_medical_exam_date, "
		+ "opi.last_medical_exam_va_yn, "
		+ "opi.general_health_text, "
		+ "opi.additional_medical_text, "
		+ "opi.prior_br_training_yn, "
		+ "opi.prior_br_training_va_yn, "
		+ "opi.prior_br_training_date, "
		+ "opi.prior_br_training_type_key, "
		+ "opi.smc_rating_key, "
		+ "opi.paragraph_level, "
		+ "opi.annual_household_income, "
		+ "opi.source_of_income, "
		+ "opi.financial_benefits_text, "
		+ "opi.active_yn, "
		+ "opi.in_re_activation_date, "
		+ "opi.in_re_activation_reason, "
		+ "vc.CODE, "
		+ "vc.DESCRIPTION, "
		+ "pt.description as patient_type_desc "
		+ "FROM PATIENT P "
		+ "LEFT OUTER JOIN OTHER_PATIENT_INFO OPI ON p.patient_key = opi.patient_key "
		+ "LEFT OUTER JOIN VALID_CODES VC ON opi.in_re_activation_reason = vc.valid_code_key "
		+ "LEFT OUTER JOIN PATIENT_TYPE PT ON p.patient_type_key = pt.patient_type_key "
		+ "LEFT OUTER JOIN PATIENT_ADDED_VIEW PAV ON p.patient_key = pav.patient_key "
		+ "WHERE ";
	
	private static final String vistRosterSelect
		= "SELECT * FROM VIST_ROSTER_LIST_VIEW";		
	
	/**
	 * Drawn once for each address on every save, so a patient's address keys are replaced whenever
	 * it is saved.
	 */
	private static final String nextAddressKeyQuery = "SELECT PATIENT_ADDRESS_SEQ.NEXTVAL FROM dual";

	/**
	 * Run once for each patient row that populatePatientDTOs maps.
	 */
	private static final String patientAddressSelect
		= "SELECT "
		+ "PA.PATIENT_ADDRESS_KEY, "
		+ "PA.ADDRESS_TYPE_KEY, "
		+ "PA.ADDRESS1, "
		+ "PA.ADDRESS2, "
		+ "PA.ADDRESS3, "
		+ "PA.CITY, "
		+ "PA.STATE, "
		+ "PA.ZIP, "
		+ "PA.COUNTY, "
		+ "PA.COUNTRY "
		+ "FROM PATIENT_ADDRESS PA "
		+ "WHERE PATIENT_KEY = ?";

	/**
	 * Clears all of a patient's addresses before save reinserts the full set held in the DTO.
	 */
	private static final String patientAddressDelete
	= "DELETE FROM PATIENT_ADDRESS PA "
	+ "WHERE PATIENT_KEY = ?";

	private static final String patientAddressInsert
		= "INSERT INTO PATIENT_ADDRESS( "
		+ "PATIENT_ADDRESS_KEY, "
		+ "PATIENT_KEY, "
		+ "ADDRESS_TYPE_KEY, "
		+ "ADDRESS1, "
		+ "ADDRESS2, "
		+ "ADDRESS3, "
		+ "CITY, "
		+ "STATE, "
		+ "ZIP, "
		+ "COUNTY, "
		+ "COUNTRY "
		+ ") VALUES( "
		+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
		+ ") ";

	/**
	 * Used by inactivateOrReactivate. It changes only the status columns of OTHER_PATIENT_INFO, so
	 * the PATIENT row's MODIFIED_DATE is left as it was.
	 */
	private static final String inReActivateQuery
		= "UPDATE OTHER_PATIENT_INFO "
		+ "SET ACTIVE_YN                  = ?, "
		+ "IN_RE_ACTIVATION_DATE      = ?, "
		+ "IN_RE_ACTIVATION_REASON    = ? "
		+ "WHERE patient_key = ?"; 
		
	/**
	 * A row counts as a collision when it carries the new ICN and its DFN or its institution
	 * differs from the old one. A NULL compared column never counts as differing, because !=
	 * against NULL is not true in SQL. The second parameter receives the
	 * institution key of the station number, as original_vista_institution holds it.
	 */
	private static final String icnAlreadyExistsQuery
	= "SELECT count(*) "
	+ "FROM patient "
	+ "WHERE (vista_patient_id != ? OR "
	+ "original_vista_institution != ?) AND "
	+ "integration_control_number = ? ";
	
	
	/**
	 * Sets the flag on every row that carries the ICN and moves MODIFIED_DATE to the database
	 * time. A PatientDTO loaded before this runs therefore fails the timestamp check in save.
	 */
	private static final String updateIcnChangeNotification = 
		    "UPDATE patient " +
		    "SET icn_change_notification    = ?, " +
		    "modified_by                = ?, " +
		    "modified_date              = SYSDATE " +
		    "WHERE integration_control_number = ?";
	
	
	/**
	 * Fallback for setIcnChangeNotificationType when no row holds the ICN; the patient is chosen
	 * by institution key and DFN instead.
	 */
	private static final String updateIcnChangeNotificationWithDfn = 
		    "UPDATE patient " +
		    "SET icn_change_notification    = ?, " +
		    "modified_by                = ?, " +
		    "modified_date              = SYSDATE " +
		    "WHERE original_vista_institution = ? AND " +
		    "vista_patient_id = ?";
	
	
	/**
	 * Finds the patient by its old institution key and DFN rather than by ICN. Like the two other
	 * ICN statements, it also moves MODIFIED_DATE to the database time.
	 */
	private static final String updateIcnNumber = 
		    "UPDATE patient " +
		    "SET integration_control_number = ?, " +
		    "modified_by                = ?, " +
		    "modified_date              = SYSDATE " +
		    "WHERE original_vista_institution = ? AND " +
		    "vista_patient_id = ?";
	
	/**
	 * Column labels read from result sets. The unqualified names are present both in patientQuery
	 * and in the two search queries, so both mappers share them.
	 */
	private static final String DB_PATIENT_KEY = "PATIENT_KEY";
	
	private static final String DB_LAST_NAME = "LAST_NAME";
	private static final String DB_FIRST_NAME = "FIRST_NAME";
	private static final String DB_MIDDLE_NAME = "MIDDLE_NAME";
	private static final String DB_SUFFIX = "SUFFIX";
	private static final String DB_PREFIX = "PREFIX";
	private static final String DB_SSN = "SSN";
	private static final String DB_ICN = "INTEGRATION_CONTROL_NUMBER";
	private static final String DB_BIRTH_DATE = "BIRTH_DATE";
	private static final String DB_DEATH_DATE = "DATE_OF_DEATH";
	private static final String DB_PATIENT_TYPE = "P.PATIENT_TYPE_KEY";
		

	
/**
 * Turns a null connection from DBFactory into DAOConnectionException. The caller owns the returned
 * connection and must close it.
 */
public static Connection getConnection() throws DAOConnectionException{
	Connection conn = DBFactory.getDBConnection();
	if (conn == null) {
		throw new DAOConnectionException("Connection was null.");
	}
	return conn;
}

	
	/**
	 * Looks up a patient by ICN through the PATIENT_ADDED join and returns null when no row
	 * matches. The query has no ORDER BY, so when the ICN joins to several division rows, which
	 * row fills the DTO is not fixed.
	 */
	public static PatientAndHomeInstitutionDTO getPatientAndHomeInstitution(String patientIcn, UserDTO userDTO)
	    throws DAORetrievalException, DAOConnectionException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		PatientAndHomeInstitutionDTO patientAndInstitution = null;
	
		try {
			conn = getConnection();
	
			pstmt = conn.prepareStatement(getPatientAndHomeInstitutionSql);
			pstmt.setString(1, patientIcn);
			rset = pstmt.executeQuery();
	
			if (rset.next()) {
				patientAndInstitution = new PatientAndHomeInstitutionDTO();
				patientAndInstitution.setPatientKey(rset.getLong("PATIENT_KEY"));
				patientAndInstitution.setIcn(rset.getString("ICN"));
				patientAndInstitution.setRosterInstitutionKey(rset.getLong("ROSTER_INSTITUTION_KEY"));
				// ADDED_INSTITUTION_KEY is this query's alias for original_vista_institution.
				patientAndInstitution.setOriginalVistaInstitutionKey(rset.getLong("ADDED_INSTITUTION_KEY"));
			} else {
				log.warn("Patient not found, icn = \"" + patientIcn + "\"");
			}
		} catch (SQLException e) {
			log.error("Exception searching for patients in database", e);
			throw new DAORetrievalException("Unable to get all patients and their institutions");
		} finally {
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
		return patientAndInstitution;
	}
	
	
	/**
	 * Returns an array of all patient and home institution combos
	 */
	public static PatientAndHomeInstitutionDTO[] getAllPatientsAndHomeInstitutions(UserDTO userDTO)
	    throws DAORetrievalException, DAOConnectionException {
	
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		// The list gets one entry per joined row, so the same patient key can repeat. An empty
		// join gives an empty array.
		ArrayList<PatientAndHomeInstitutionDTO> patientAndInstitutions = new ArrayList<>();
	
		try {
			conn = getConnection();
	
			pstmt = conn.prepareStatement(getAllPatientsAndHomeInstitutionsSql);
			rset = pstmt.executeQuery();
	
			// A return from inside the try still runs the finally block, which closes the result
			// set, statement and connection.
			if (rset == null) {
				return new PatientAndHomeInstitutionDTO[0];
			}
	
			while (rset.next()) {
				PatientAndHomeInstitutionDTO patientInst = new PatientAndHomeInstitutionDTO();
				patientInst.setPatientKey(rset.getLong("PATIENT_KEY"));
				patientInst.setIcn(rset.getString("ICN"));
				patientInst.setRosterInstitutionKey(rset.getLong("ROSTER_INSTITUTION_KEY"));
				patientInst.setOriginalVistaInstitutionKey(rset.getLong("ORIGINAL_VISTA_INSTITUTION_KEY"));
				patientAndInstitutions.add(patientInst);
			}
		} catch (SQLException e) {
			log.error("Exception searching for patients in database", e);
			throw new DAORetrievalException("Unable to get all patients and their institutions");
		} finally {
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	
		return patientAndInstitutions.toArray(new PatientAndHomeInstitutionDTO[patientAndInstitutions.size()]);
	}
	
	
	/**
	 * Fetches search rows for a list of patient keys, sorted by last name and then first name. A
	 * null or empty list returns the empty array without opening a connection.
	 */
	public static PatientSearchResultDTO[] search(Long[] patientKeys, 
			UserDTO userDTO) 
			throws UserException, DAOConnectionException, SQLException, DAORetrievalException
		{
		
		PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];
		
		StringBuffer queryStr = new StringBuffer(patientSearchQuery);
		ArrayList<Object> params = new ArrayList<>();
		
		if (patientKeys != null && patientKeys.length > 0)
		{
			queryStr.append(" WHERE PAV.PATIENT_KEY in ( "); 
			
			// Each list puts a comma after every key except the last one overall. A list is closed
			// when j is a nonzero multiple of 499 that is not the last index. For 1,200 keys that
			// gives lists of 500 (j 0 to 499), 499 (j 500 to 998) and 201 (j 999 to 1199), joined
			// with OR.
			for( int j=0; j < patientKeys.length; j++)
			{
				queryStr.append(" ?"); 
				// Each key is added as its decimal string, so populatePatientSearchResultDTOS
				// binds it with setString.
				params.add(String.valueOf(patientKeys[j].longValue()));

				// Oracle limits an 'IN' list to 1,000 entries, so the keys are
				// split into several 'IN' lists of about 500 entries.
				if( j == 0 || (j % 499 != 0) || j == (patientKeys.length - 1) )
				{
					if( j < (patientKeys.length - 1))
						queryStr.append(", ");
				}
				else
					queryStr.append(" ) OR PAV.PATIENT_KEY in ( ");
			}
			// Closes the final IN list. The ORDER BY follows all of the OR'ed lists.
			queryStr.append(" ) ORDER BY PAV.LAST_NAME, PAV.FIRST_NAME ");
			
			patients = populatePatientSearchResultDTOS(queryStr.toString(), params);
			
			if (patients == null)
				throw new DAORetrievalException("Patient query results were null");
			
			if (patients.length < 1)
				log.debug("Patient(s) could not be found while searching.");
			
			log.debug("Patient count is  = {}", patients.length);
			
			return patients;
		}
		else
			return patients;
	}
	
	/**
	 * Builds the filter from the search DTO. A non-empty ICN alone decides the match and all other
	 * criteria are ignored; otherwise last name, first name, SSN and patient type are joined with
	 * AND, in that order. With no criteria there is no WHERE at all, and only the row limit in
	 * populatePatientSearchResultDTOS stops a full listing.
	 */
	public static PatientSearchResultDTO[] search(PatientSearchDTO patientSearchDTO, 
		UserDTO userDTO) 
		throws UserException, DAOConnectionException, SQLException, DAORetrievalException
	{
		
		PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];
		
		StringBuffer queryStr = new StringBuffer(patientSearchQuery);
		String icn = patientSearchDTO.getICN(); 
		
		ArrayList<Object> params = new ArrayList<>();

		// Records whether a WHERE has been written yet, so the next criterion starts with AND
		// instead.
		boolean firstWhereAdded = false;
		
		// search by ICN?
		if (!Util.isEmpty(icn)) {
			queryStr.append(" WHERE PAV.INTEGRATION_CONTROL_NUMBER = ? "); 
			params.add(icn);
		}/* search by last name, first name, ssn or patient type */ 
		else {
			// Names match case-insensitively on a prefix. A partial 'smi' is passed through
			// Util.escapeStringForOracle and then becomes 'smi%', which matches SMITH and
			// Smithers.
			if (patientSearchDTO.getPartialLastName() != null && ! patientSearchDTO.getPartialLastName().equals("")) {
				queryStr.append(" WHERE "); 
				queryStr.append(" UPPER(PAV.LAST_NAME) LIKE UPPER(?) "); 
				params.add(Util.escapeStringForOracle(patientSearchDTO.getPartialLastName()) + "%");
				firstWhereAdded = true;
			}
			
			if (patientSearchDTO.getPartialFirstName() != null && ! patientSearchDTO.getPartialFirstName().equals("")) {
				if (firstWhereAdded) 
					queryStr.append(" AND ");
				else 
					queryStr.append(" WHERE "); 
				
				queryStr.append(" UPPER(PAV.FIRST_NAME) LIKE UPPER(?) "); 
				params.add(Util.escapeStringForOracle(patientSearchDTO.getPartialFirstName()) + "%");
				firstWhereAdded = true;
			}
			
			// SSN matches on its ending. A partial '1234' becomes '%1234', which finds every SSN
			// ending in 1234; no escaping or case folding is applied here.
			if (patientSearchDTO.getPartialSSN() != null && ! patientSearchDTO.getPartialSSN().equals("")) {
				if (firstWhereAdded)  
					queryStr.append(" AND ");
				else 
					queryStr.append(" WHERE "); 
				
				queryStr.append(" PAV.SSN LIKE ? "); 
				params.add("%" + patientSearchDTO.getPartialSSN());
				firstWhereAdded = true;
			}
			
			// The patient type is compared for equality. It is the last criterion, so
			// firstWhereAdded is not needed afterwards.
			if (patientSearchDTO.getPatientType().getCode() != null && ! patientSearchDTO.getPatientType().getCode().equals("")) {
				if (firstWhereAdded) 
					queryStr.append(" AND ");
				else 
					queryStr.append(" WHERE "); 
				
				queryStr.append(" PAV.PATIENT_TYPE_KEY = ? "); 
				params.add(patientSearchDTO.getPatientType().getCode());
			}
		}
		// The ORDER BY is appended on both the ICN path and the name path.
		queryStr.append(" ORDER BY PAV.LAST_NAME, PAV.FIRST_NAME ");
		
		patients = populatePatientSearchResultDTOS(queryStr.toString(), params);
		
		if (patients == null)
			throw new DAORetrievalException("Patient query results were null");
		
		if (patients.length < 1)
			log.debug("Patient(s) could not be found while searching.");
		
		log.debug("Patient count is  = {}", patients.length);
		
		return patients;
	}
	
    /**
     * Key-only lookup. A nonzero key always wins in getByKeyOrICN, so the empty ICN is never used,
     * and a zero key makes getByKeyOrICN throw DAOException.
     */
    public static PatientDTO[] get( long patientKey, 
    		UserDTO userDTO) throws SQLException, DAOException {
    	
    	return getByKeyOrICN(patientKey, "", userDTO);
    }
    
    /**
     * Matches on VISTA_PATIENT_ID alone, so a DFN held at several institutions returns several
     * patients, none with details loaded. Passing 0 as the key makes populatePatientDTOs bind the
     * id as a string.
     */
    public static PatientDTO[] getByVistaId( String vistaId, 
    		UserDTO userDTO) throws SQLException, DAOException {
		
		StringBuffer getPatientDetail = new StringBuffer(patientQuery);

		if( ! Util.isEmpty(vistaId)) {
			getPatientDetail.append("p.vista_patient_id = ?");
		}
		else {
			throw new DAOException("Cannot determine unique value to find patient");
		}
    	
		PatientDTO[] patients = getPatients(getPatientDetail, 0, vistaId, userDTO);

		return patients;
    }
    
    /**
     * A nonzero patientKey takes precedence over icn. The predicate chosen here must agree with
     * populatePatientDTOs, which also tests patientKey != 0 to decide between binding a long and
     * binding a string.
     */
    public static PatientDTO[] getByKeyOrICN( long patientKey, String icn, 
		UserDTO userDTO) throws SQLException, DAOException {
		
		StringBuffer getPatientDetail = new StringBuffer(patientQuery);

		if( patientKey != 0) {
			getPatientDetail.append("p.patient_key = ?");
		}
		else if( ! Util.isEmpty(icn)) {
			getPatientDetail.append("p.integration_control_number = ?");
		}
		else {
			throw new DAOException("Cannot determine unique value to find patient");
		}
    	
		PatientDTO[] patients = getPatients(getPatientDetail, patientKey, icn, userDTO);

		return patients;
    }

	/**
	 * Maps the query rows and, for a single match, has the other DAOs load that patient's related
	 * data. Every DAO call uses the one connection opened here, and the finally block closes it
	 * whether or not an exception was thrown.
	 */
	private static PatientDTO[] getPatients(StringBuffer getPatientQuery, long patientKey, String vistaOrIcnId, 
			UserDTO userDTO) throws DAOConnectionException, SQLException {
		long startTime = System.currentTimeMillis();
	
		Connection conn = null;
	
		PatientDTO[] patients = new PatientDTO[0];
		try {
			conn = DBFactory.getDBConnection();
			log.debug("About to get patientDTOs on {}", "getByKeyOrICN");
			
			long subStartTime = System.currentTimeMillis();
		    patients = populatePatientDTOs(conn, patientKey, vistaOrIcnId, 
		    		getPatientQuery.toString());
		    
		    log.debug("????  populatePatientDTOs method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
	
			log.debug("PatientDTO array size: " + (patients != null ? patients.length : null));
			
			// Details are only loaded when exactly one patient matched
			if (patients != null && patients.length == 1) {
				PatientDTO patientDTO = patients[0];
	
				subStartTime = System.currentTimeMillis();
				PatientAddedDAO patientAddedDAO = new PatientAddedDAO();
				BaseDTO patientAddedBase = patientAddedDAO.get(patientDTO.getPatientKey(), userDTO, conn);
				patientDTO.setPatientAdded((PatientAddedDTO) patientAddedBase);
				log.debug("???? patientAddedDAO.get method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
				
				subStartTime = System.currentTimeMillis();
				patientDTO.setDiagnoses(EyeDiagnosisDAO.get(conn, patientDTO.getPatientKey()));
				log.debug("???? EyeDiagnosisDAO.get method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
	
				NotesDTO[] notes = NotesDAO.get(conn, patientDTO.getPatientKey(), userDTO);
				// The list from Arrays.asList is copied into a new ArrayList because Arrays.asList
				// alone has a fixed size, and the DTO needs a list that can grow.
				patientDTO.setNotesList(new ArrayList<>(Arrays.asList(notes)));
	
				DependentDTO[] dependents = PatientDependentDAO.get(conn, patientDTO.getPatientKey(), userDTO);
				patientDTO.setDependentList(new ArrayList<>(Arrays.asList(dependents)));
	
				patientDTO.setMaxPrePostReviewDate(PrePostReviewDAO.getMaxReviewDate(conn,patientDTO.getPatientKey(), userDTO));
				patientDTO.setMaxVistAnnualReviewDate(VistAnnualReviewDAO.getMaxReviewDate(conn,patientDTO.getPatientKey(), userDTO));
	
				patients = new PatientDTO[]{patientDTO};
			}
	
		} catch (DAORetrievalException e) {
			// A retrieval failure while loading details is logged and rethrown as SQLException, so
			// the caller never receives a patient with only part of its details.
			log.error(e.getLocalizedMessage());
			throw new SQLException("Error loading patient details", e);
		} finally {
			DAOUtil.close(conn);
			log.debug("^^^^ method time milliseconds = {}", System.currentTimeMillis() - startTime);
		}
	
		return patients;
	}

	/**
	 * Lists roster patients whose DATE_OF_DEATH is NULL, limited to the given institution keys
	 * when the array is non-empty; a null or empty array applies no institution filter. Only
	 * patients with a mailing-address row are returned, because of the inner join.
	 */
	public static PatientSearchResultDTO[] getVistRoster(String[] institutions, 
			UserDTO userDTO) 
		throws UserException, DAORetrievalException, DAOConnectionException, SQLException 
		{
	
		PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];
	
		StringBuffer queryStr = new StringBuffer(vistRosterWithAddressQuery);
		ArrayList<Object> params = new ArrayList<>();

		queryStr.append(" WHERE RLV.DATE_OF_DEATH IS NULL "); 
		
		if( institutions != null && institutions.length > 0)
		{
			queryStr.append("AND RLV.INSTITUTION_KEY in ( "); 
			
			for( int j=0; j < institutions.length; j++)
			{
				queryStr.append(" ?"); 
				params.add(institutions[j]);
				
				if( j < (institutions.length - 1))
				{
					queryStr.append(", ");
				}
			}
			queryStr.append(" ) ");
		}
	
		queryStr.append(" ORDER BY RLV.LAST_NAME, RLV.FIRST_NAME ");
		patients = populatePatientSearchResultDTOS(queryStr.toString(), params);
		
		if (patients == null)
			throw new DAORetrievalException("Patient query results were null");
		
		if (patients.length < 1)
			log.debug("Patient(s) could not be found while searching.");
		
		log.debug("Patient count is  = {}", patients.length);
		
		return patients;
	}
	
	/**
	 * Deletes the PATIENT row by key and returns true if at least one row was removed. More than
	 * one removed row is only logged, not treated as an error. An SQLException is logged with the
	 * key and rethrown as is.
	 */
	public static boolean remove(long patientKey,
			UserDTO userDTO)
			throws DAOConnectionException, SQLException {
		
		String deleteStr = "DELETE FROM patient WHERE patient_key = " + patientKey;
		
		Connection conn = null;
		Statement stmt = null;
		
		int recordsRemoved = 0;
	    try {
	        conn = DBFactory.getDBConnection();
			stmt = conn.createStatement();
			
			recordsRemoved = stmt.executeUpdate(deleteStr);
			
		} catch (SQLException e) {
			log.error("Error removing patient, ID: {}", patientKey);
			throw e;
		} finally {
			DAOUtil.close( stmt );
			DAOUtil.close(conn);
		}
	
		if (recordsRemoved > 1) 
			log.debug("More than one patient record was removed when a remove by primary key was performed.");
		   
		if (recordsRemoved > 0)
			return true;
		
		return false;
	}
	
	
	/**
	 * This method attempts to update a patients ICN.
	 * If the new ICN already belongs to another patient record, the patient's
	 * ICN change notification flag is set to 'M' instead.
	 * 
	 * If a problem is encountered, an exception will be returned.
	 * 
	 * @return - True - the ICN was updated, or the patient was marked as merged.
	 * @return - False - the new ICN is empty or no patient record was updated.  
	 * @exception - DAORetrievalException happens if the internal system user or the station number cannot be found.
	 * @exception - DAOUpdateException happens if a database error occurs.
	 */
	public static synchronized boolean  updateIcnNumberOrMarkAsMerged(String oldDfn, String oldStationNumber, String oldIcn, 
			String newDfn, String newStationNumber, String newIcn) 
			throws DAORetrievalException, DAOUpdateException, DAOConnectionException {
		
		// Both ICN methods are static synchronized, so within one JVM they run one at a time on
		// the PatientDAO class lock.
		log.debug("entered");
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		// A null or empty new ICN returns false before any lookup, so nothing is read or written.
		if (newIcn == null || "".equals(newIcn)) {
			log.warn("An attempt to set the ICN to null or empty was made for dfn = {}, station number = {}",  oldDfn, oldStationNumber); // Just return false
			return false;
		}
		
		// Get the internal system user key to fill in the audit columns when updating the icn.
		long internalSystemUserKey = 0;
		// The user with name parts INTERNAL and SYSTEM fills the MODIFIED_BY column. Any failure
		// in this lookup, including a null user, surfaces as DAORetrievalException, and a user key
		// of 0 is rejected just below.
		try {
			PersonBO person = new PersonBO("INTERNAL", "", "SYSTEM");
			UserDTO userQuery = new UserDTO();
			userQuery.setUserInfo(person);
			UserDTO user = SecurityDAO.get(userQuery, new UserDTO());
			internalSystemUserKey = user.getUserKey();
		} catch (Exception e) {
			log.error("Exception getting internal system user key from database: {}", e.getMessage());
			throw new DAORetrievalException("Error trying to retrieve internal system user key from database");
		}

		// If we didn't get a valid internal system user key then something went wrong.
		if (internalSystemUserKey == 0) {
			throw new DAORetrievalException("Unable to find a valid internal system user key from database");
		}

		boolean icnCollision = false;

		// See if ICN already exists
		ResultSet rset = null;
		try {
			conn = DBFactory.getDBConnection();

			pstmt = conn.prepareStatement(icnAlreadyExistsQuery);
			pstmt.setString(1, oldDfn );
			// An unknown station is compared as it was passed in; the update below then reports it.
			InstitutionDTO oldInstitution = InstitutionDAO.getInstitutionByStationNumber(oldStationNumber);
			pstmt.setString(2, oldInstitution == null ? oldStationNumber : oldInstitution.getKeyString() );
			pstmt.setString(3, newIcn);

			// If no count row is returned something went wrong.
			rset = pstmt.executeQuery();
			if (rset.next() == false) {
				log.error("Unable to determine if new ICN already exists");
				throw new DAOUpdateException("Unable to determine if new ICN already exists");
			}

			int matchingRecords = rset.getInt(1);
			// Any count above zero means some other row already carries newIcn. For example, with
			// old DFN 100 at institution 5, a row with DFN 200 that holds the new ICN satisfies
			// vista_patient_id != 100 and gives a count of 1.
			if (matchingRecords > 0) {
				icnCollision = true;
			}
		} catch (SQLException e) {
			log.error("Error trying to update ICN on the patient record with the following DFN / Station Number: {} / {} : {}", oldDfn, oldStationNumber, e.getMessage());
			throw new DAOUpdateException("Unable to update the icn for the patient with the following DFN / Station Number: \"" + oldDfn + "\" / \"" + oldStationNumber  + "\"" );
		} finally {
			DAOUtil.close(rset);
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}

		if (icnCollision == false) {
		
			try {
				// The station number is resolved again, this time strictly. An unknown station or
				// any lookup error ends in DAORetrievalException, which the SQLException handler
				// below does not catch. The inner catch also wraps the not-found exception thrown
				// just above, so that message ends up inside the 'Error searching SDS' message.
				String oldInstitutionNumber = "";
				try {
					InstitutionDTO institutionDto = InstitutionDAO.getInstitutionByStationNumber(oldStationNumber);
					if (institutionDto == null) {
						throw new DAORetrievalException("Unable to update ICN number, station number not found in SDS: \"" + oldStationNumber + "\"");
					} else {
						oldInstitutionNumber = institutionDto.getKeyString();
					}
				} catch (Exception e) {
					throw new DAORetrievalException("Error searching SDS for old institution number: " +e.getMessage(), e );
				}				
				conn = DBFactory.getDBConnection();
	
				pstmt = conn.prepareStatement(updateIcnNumber);
				pstmt.setString(1, newIcn);
				pstmt.setLong(2, internalSystemUserKey);
				pstmt.setString(3, oldInstitutionNumber);
				pstmt.setString(4, oldDfn);
				
				// Zero rows means no patient holds the old DFN at that institution. The method
				// returns false, and the finally block still closes the statement and connection.
				int numberOfUpdatedRecords = pstmt.executeUpdate();
				if (numberOfUpdatedRecords < 1) {
					return false; // Did not update any records.
				}
				log.debug("Changed patient's icn (dfn = {} / station number = {})", oldDfn, oldStationNumber );
			} catch (SQLException e) {
				log.error("Error trying to update ICN on the patient record with the following DFN / Station Number: {}/{}: {}", oldDfn, oldStationNumber, e.getMessage());
				throw new DAOUpdateException("Unable to update the icn for the patient with the following DFN / Station Number: \"" + oldDfn + "\" / \"" + oldStationNumber  + "\"" );
			} finally {
				DAOUtil.close(pstmt);
				DAOUtil.close(conn);
			}
			
			return true; // Updated all the records successfully.
		} else {
			// There is an ICN collision.  Mark patient's ICNChangeNotification flag as 'M'.
			setIcnChangeNotificationType(oldIcn, oldDfn, oldStationNumber, 'M');
			log.debug("Marked patient as merged (dfn = {} / station number = {})", oldDfn, oldStationNumber );
			return true;
		}
	}
	
	
	/**
	 * This method attempts to update a patients ICN Change Notification field,
	 * first by ICN and, if no record matched, by DFN / institution.
	 * 
	 * If a problem is encountered, an exception will be returned.
	 * 
	 * @return - True - the ICN Change Notification was successfully updated.
	 * @return - False - the ICN Change Notification was not successfully updated (ICN not found, maybe?). 
	 * @exception - DAORetrievalException happens if the internal system user or the station number cannot be found.
	 * @exception - DAOUpdateException happens if a database error occurs.
	 *                
	 */
	public static synchronized boolean setIcnChangeNotificationType(String oldIcn, String dfn, String stationNumber, char notificationType) 
			throws DAORetrievalException, DAOUpdateException, DAOConnectionException {
		
		// Also called from updateIcnNumberOrMarkAsMerged while the class lock is already held.
		// Java monitors are reentrant, so that nested call does not block.
		log.debug("entered");
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		// Get the internal system user key to fill in the audit columns when updating this field
		long internalSystemUserKey = 0;
		// Same internal-user lookup as in updateIcnNumberOrMarkAsMerged; on the nested call it
		// runs a second time.
		try {
			PersonBO person = new PersonBO("INTERNAL", "", "SYSTEM");
			UserDTO userQuery = new UserDTO();
			userQuery.setUserInfo(person);
			UserDTO user = SecurityDAO.get(userQuery, new UserDTO());
			internalSystemUserKey = user.getUserKey();
		} catch (Exception e) {
			log.error("Exception getting internal system user key from database: {}", e.getMessage());
			throw new DAORetrievalException("Error trying to retrieve internal system user key from database");
		}

		// If we didn't get a valid internal system user key then something went wrong.
		if (internalSystemUserKey == 0) {
			throw new DAORetrievalException("Unable to find a valid internal system user key from database");
		}

		try {
			conn = DBFactory.getDBConnection();
			
			pstmt = conn.prepareStatement(updateIcnChangeNotification);
			// The char is stored as a one-character string, for example "M" when a merge is being
			// marked.
			pstmt.setString(1, "" + notificationType);
			pstmt.setLong(2, internalSystemUserKey);
			// A null oldIcn binds SQL NULL, and '= NULL' matches no row, so that case always goes
			// on to the DFN and institution attempt.
			pstmt.setString(3, oldIcn);
	
			int numberOfUpdatedRecords = pstmt.executeUpdate();
			
			if (numberOfUpdatedRecords >= 1) {	
				return true;
			}	
			else {
				log.debug("ICN Change Notification update using ICN failed, trying DFN / Institution Key");
				
				// The first statement is closed before pstmt is reassigned, because the finally
				// block closes only the statement that pstmt holds at that time.
				DAOUtil.close(pstmt);
				
				String institutionNumber = "";
				try {
					// The station lookup runs only on this fallback path, so an unknown station
					// number causes a failure only when the ICN matched no row.
					InstitutionDTO institutionDto = InstitutionDAO.getInstitutionByStationNumber(stationNumber);
					if (institutionDto == null) {
						throw new DAORetrievalException("Unable to update ICN number, station number not found in SDS: \"" + stationNumber + "\"");
					} else {
						institutionNumber = institutionDto.getKeyString();
					}
				} catch (Exception e) {
					throw new DAORetrievalException("Error searching SDS for institution number: " +e.getMessage(), e );
				}					
	
				pstmt = conn.prepareStatement(updateIcnChangeNotificationWithDfn);
				pstmt.setString(1, "" + notificationType);
				pstmt.setLong(2, internalSystemUserKey);
				pstmt.setString(3, institutionNumber);
				pstmt.setString(4, dfn);
				
				numberOfUpdatedRecords = pstmt.executeUpdate();
				
				if (numberOfUpdatedRecords >= 1) {	
					return true;
				}	
			}
			// Reached when neither the ICN nor the DFN and institution pair matched a row.
			return false; // Did not update any records.
		} catch (SQLException e) {
			log.error("Error trying to set an ICN Change Notification on the patient record with the following ICN or DFN / Station #: {} or {} / {}: {}",oldIcn, dfn, stationNumber, e.getMessage());
			throw new DAOUpdateException("Unable to set the icn change notification for the patient with the following ICN or DFN / Station #: \"" 
		                                 + oldIcn + "\", or \"" 
		                                 + dfn + "\" / \"" + stationNumber  + "\"" );
		} finally {
			DAOUtil.close(pstmt);
			DAOUtil.close(conn);
		}
	}
	

	/**
	 * Opens a connection, delegates to the connection-taking save, and closes the connection even
	 * when the save fails. No commit or rollback is issued here, so whether the writes persist
	 * depends on the auto-commit setting of the connection DBFactory hands out.
	 */
	public static long save(PatientDTO patientDTO,
			UserDTO userDTO) throws UserException, DAOException, KeyGenException, SQLException {

		Connection conn = DBFactory.getDBConnection();
		long result;
		try {
			result = save(conn, patientDTO, userDTO);
		}
		finally {
			DAOUtil.close(conn);
		}

		return result;
	}
	
	
	/**
	 * Writes a patient and its related data on the given connection and returns the patient key,
	 * newly drawn from patient_seq on insert. The steps run in a fixed order: PATIENT,
	 * OTHER_PATIENT_INFO, addresses, dependents, diagnoses, notes, the added-patient record, and
	 * MPI registration for inserts only. A failure at any step leaves the earlier writes to the
	 * caller's transaction handling.
	 */
	private static long save(Connection conn, PatientDTO patientDTO, 
			UserDTO userDTO) throws UserException, DAOException, KeyGenException, SQLException {
		long startTime = System.currentTimeMillis();
		// One plain Statement is reused for every address-key query in the loop below and is
		// closed in finally.
		Statement nextAddressKeyStatement = conn.createStatement();
		PreparedStatement patientStatement = null;
		PreparedStatement otherStatement = null;
		PreparedStatement notesStatement = null;
		PreparedStatement addressStatement = null;
		ResultSet rsetNextAddressKey = null;

		PatientDTO existingPatientDTO = null;
		
		long keyValue = 0;
		boolean isUpdate = true; // Update of patient data
		boolean newlyDeceased = false;
			
		log.debug("begin save on patient with ICN: {}", patientDTO.getICN());
		
		try
		{
			// See if we are doing an update or an insert
			keyValue = patientDTO.getPatientKey();
			// A key of 0 or below means insert. save never sets the DTO's own key, so after an
			// insert only the returned value carries the new key.
			isUpdate = (keyValue > 0);
			
			if (keyValue > 0)
				log.debug("The key value ({}) is > 0, doing update", keyValue);
			else
				log.debug("The key value ({}) is not > 0, doing insert", keyValue);

			if (isUpdate) {
				try {
					// Before prepping the update, get the existing patient data
					// to test for changes elsewhere.
					PatientDTO[] existingPatientsDTO = get(keyValue, userDTO);
					// get opens its own connection, separate from conn. A death date that was null
					// and is now set marks the patient as newly deceased for handling after the
					// update. A date that was set and is now null triggers
					// processNewlyUnDeceasedPatient immediately, before the update statement is
					// prepared. A date that merely changes triggers neither.
					if (existingPatientsDTO != null && existingPatientsDTO.length > 0 && existingPatientsDTO[0] != null) {
						// A newly deceased patient is processed once the PATIENT row update succeeds.
						// processNewlyDeceasedPatient changes the DTO's active flag, inactivation
						// date and reason, and those new values must reach the OTHER_PATIENT_INFO
						// statement further down.
						existingPatientDTO = existingPatientsDTO[0];
						
						// Process patients that have newly become deceased
						if (existingPatientDTO.getPatientInfo().getDateOfDeath() == null && patientDTO.getPatientInfo().getDateOfDeath() != null)
							newlyDeceased = true;
		
						// Process patients that have NOT become deceased
						if (existingPatientDTO.getPatientInfo().getDateOfDeath() != null && patientDTO.getPatientInfo().getDateOfDeath() == null)
							processNewlyUnDeceasedPatient(patientDTO, userDTO);
						
					} else {
						// The key points at no patient at all, so there is nothing to update.
						throw new UserException("Matching patient record could not be found for update.  Contact Support.");
					}

					patientStatement 
							= conn.prepareStatement(patientTableUpdate);
		
					otherStatement
							= conn.prepareStatement(otherPatientInfoTableUpdate);;

				} catch (SQLException e) {
					log.error("Unable to prepare statements for updating.", e);
					throw e;
				}
			} else {
				try {
					// The key comes from patient_seq through DAOUtil.getNextKey on the same
					// connection, before any insert runs.
					keyValue = DAOUtil.getNextKey(conn, "patient_seq");	
					
					log.debug(": Inserting patient record with key: {}",  keyValue );
					
					patientStatement 
							= conn.prepareStatement(patientTableInsert);

					otherStatement
							= conn.prepareStatement(otherPatientInfoTableInsert);

				} catch (SQLException e) {
					log.error("Unable to prepare statements for inserting.", e);
					throw e;
				}
			}

			
			log.debug("Patient's ICN: " + patientDTO.getICN());

			try {

				int i=1;

				// ORIGINAL_VISTA_INSTITUTION receives the key of the VistA provider institution
				// found for the DTO's institution key, not the DTO's key itself. A null key string
				// stops the save before any PATIENT row is written.
				InstitutionDTO vistaProviderInsitution =
						InstitutionDAO.getVistaProviderInstitution(patientDTO.getOriginalVistaInsitutionKey());
				String vistaProviderInstitutionCode = vistaProviderInsitution.getKeyString();
				if (vistaProviderInstitutionCode == null) {
					log.error("vistaProviderInstitutionCode is null");
					throw new DAORetrievalException("The VistA Provider Institution for institution code: " + patientDTO.getOriginalVistaInsitutionKey() + " is null");
				}

				
				// Bind positions follow patientTableInsert or patientTableUpdate. The insert's
				// leading PATIENT_KEY shifts every later index by one, so the ICN lands at 2 on
				// insert and at 1 on update.
				if( ! isUpdate)
					patientStatement.setLong( i++, keyValue);
				
				patientStatement.setString(i++,patientDTO.getICN());
				patientStatement.setString(i++,vistaProviderInstitutionCode);					
				patientStatement.setString(i++,patientDTO.getVistaPatientID());					
				patientStatement.setString(i++,patientDTO.getPatientType().getCode());
				
				String localSsn = 
						patientDTO.getPatientInfo().getSocialSecurityNumberOnlyString();			
				
				patientStatement.setString(i++, localSsn);
				
				// Birth Date
				Date birthDate = patientDTO.getPatientInfo().getBirthDate();
				if( birthDate != null)
					patientStatement.setDate(i++, new java.sql.Date(birthDate.getTime()) );
				else
					patientStatement.setNull(i++, Types.DATE);
				
				// date of death
				if( patientDTO.getPatientInfo().getDateOfDeath() != null)
					patientStatement.setDate(i++, new java.sql.Date(patientDTO.getPatientInfo().getDateOfDeath().getTime()));
				else
					patientStatement.setNull(i++, Types.DATE);
				
				patientStatement.setString( i++, patientDTO.getPatientInfo().getFirstName());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getMiddleName());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getLastName());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getPrefix());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getSuffix());
				// Gender and the single-letter flags are chars, turned into one-character strings
				// by concatenation with "".
				patientStatement.setString( i++, "" + patientDTO.getPatientInfo().getGender());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getRace());
				patientStatement.setString( i++, "" +  patientDTO.getSensitive());
				patientStatement.setString( i++, "" +  patientDTO.getRestricted());
				patientStatement.setLong( i++,  patientDTO.getVistEligibility().getKey());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getPhoneResidence());
				patientStatement.setString( i++, patientDTO.getPatientInfo().getPhoneOffice());
				patientStatement.setString( i++, "" + patientDTO.getServiceConnectedYN());
				patientStatement.setString( i++, patientDTO.getEligibilityType());
				patientStatement.setString( i++, patientDTO.getPeriodOfService());
				
				if( patientDTO.getEnrollmentDate() != null)
					patientStatement.setDate(i++, new java.sql.Date(patientDTO.getEnrollmentDate().getTime()) );
				else
					patientStatement.setNull(i++, Types.DATE);

				if( patientDTO.getAddedAsLowVisionPatientDate() != null)
					patientStatement.setDate(i++, new java.sql.Date(patientDTO.getAddedAsLowVisionPatientDate().getTime()) );
				else
					patientStatement.setNull(i++, Types.DATE);

				patientStatement.setLong(i++, patientDTO.getReferralSource().getKey());
				patientStatement.setLong(i++, patientDTO.getMajorActivity().getKey());
				patientStatement.setLong(i++, patientDTO.getVaEntitlement().getKey());
				patientStatement.setLong(i++, patientDTO.getMaritalStatus().getKey());
				patientStatement.setString(i++, patientDTO.getSpouse().getFirstName());
				patientStatement.setString(i++, patientDTO.getSpouse().getMiddleName());
				patientStatement.setString(i++, patientDTO.getSpouse().getLastName());
				patientStatement.setString( i++, patientDTO.getAdditionalMaritalStatus());
				
				// Created fields are only set on insert
				if( ! isUpdate) {
					patientStatement.setLong( i++, userDTO.getUserKey());
					patientStatement.setTimestamp( i++, new java.sql.Timestamp( System.currentTimeMillis()));					
				}

				// MODIFIED_DATE gets the current time on both paths. After an update the DTO still
				// holds the old timestamp, so saving the same DTO a second time fails the
				// timestamp check unless the patient is reloaded first.
				patientStatement.setLong( i++, userDTO.getUserKey());
				patientStatement.setTimestamp( i++, new java.sql.Timestamp( System.currentTimeMillis()));					
				
				patientStatement.setLong( i++, patientDTO.getTrackedByKey());
				
				// The final bind uses i without incrementing. On update the key goes to 36 and the
				// expected MODIFIED_DATE to 37, while on insert TRACKED_BY is the last value, at
				// 38.
				if( isUpdate) {
					patientStatement.setLong( i++, keyValue);
					patientStatement.setTimestamp( i, new java.sql.Timestamp( patientDTO.getPatientCreateModify().getModifiedDate().getTime()));	
				}

				log.debug("begin patientStatement.executeUpdate()");
				
				int recordsUpdated = patientStatement.executeUpdate();
				
				// Any count other than one leads to a reread by key on a separate connection. A
				// missing patient and a patient whose MODIFIED_DATE moved since loading, for
				// example after an ICN statement stamped it, get different messages.
				if (recordsUpdated != 1) {
					// now determine if a matching patient was found.
					PatientDTO[] matchingPatientsDTO = get(keyValue, userDTO);
					PatientDTO matchingPatientDTO = (matchingPatientsDTO != null && matchingPatientsDTO.length > 0) ? matchingPatientsDTO[0] : null;
					
					if (matchingPatientDTO == null) {
						log.error("No matching patient found while attempting update. Patient = {}", patientDTO.getPatientKey() );
						throw new UserException("No matching patient found while attempting update.  Contact support.  Patient Key = " + keyValue);
					} else {
						// if the patient is found, we assume the modify timestamp has changed.
						log.error("patient modified timestamp not matched.  Patient = {}", patientDTO.getPatientKey() );
						throw new UserException("This patient record was modified while you were viewing it. \nYou must reselect this patient and re-enter your changes.");
					}
				}
				log.debug("end patientStatement.executeUpdate()");

				// Runs only after the guarded update changed its row, so a rejected save cancels
				// no referrals and sends no deceased notification.
				if (newlyDeceased)
					processNewlyDeceasedPatient(patientDTO, userDTO);

				// Binding restarts at 1 for OTHER_PATIENT_INFO. Insert puts the key first, making
				// 33 parameters, while update puts it last, at 33.
				i = 1;
				
				if( ! isUpdate) {
					otherStatement.setLong(i++, keyValue );
				}
    			  	
				otherStatement.setString(i++, patientDTO.getPriorityLevel().trim());
				log.debug("patientDTO.getPriorityLevel().trim() = {}", patientDTO.getPriorityLevel().trim() + "\"");
				otherStatement.setString(i++, patientDTO.getDefaultClaimNumber());
				otherStatement.setString(i++, Util.boolToYN(patientDTO.getExposureToAgentOrange()));
				otherStatement.setString(i++, Util.boolToYN(patientDTO.getExposureToRadiation()));
				otherStatement.setString(i++, Util.boolToYN(patientDTO.getExposureToEnvironmentalContaminants()));
				
				otherStatement.setInt(i++, patientDTO.getWorkEducation().getYearsOfEducation());
				otherStatement.setString(i++, "" + patientDTO.getWorkEducation().getCurrentlyInTrainingOrSchoolChar());
				otherStatement.setString(i++, patientDTO.getWorkEducation().getAdditionalEducationInfo());
				otherStatement.setString(i++, patientDTO.getWorkEducation().getWorkHistory());
				
				log.debug(": PrimaryOccupation being saved to DB = \""
								+ patientDTO.getWorkEducation().getPrimaryOccupation() + "\"");				
				otherStatement.setString(i++, patientDTO.getWorkEducation().getPrimaryOccupation());
				otherStatement.setString(i++, "" + patientDTO.getWorkEducation().getCurrentlyEmployedChar());
				otherStatement.setString(i++, "" + patientDTO.getWorkEducation().getSightLossCausedJobLoss());
				
				otherStatement.setLong(i++, patientDTO.getLivingArrangements().getKey());
				otherStatement.setLong(i++, patientDTO.getTypeOfResidence().getKey());
				
				otherStatement.setInt(i++, patientDTO.getOccularHealth().getVisionLossOnsetYear());
				otherStatement.setString(i++, patientDTO.getOccularHealth().getFamilyEyeDiseaseHistory());
				otherStatement.setString(i++, "" + patientDTO.getOccularHealth().getEyeProsthesisExists());
				Date eyeProsthesesReplaceDate = patientDTO.getOccularHealth().getEyeProsthesisReplaceDate();
				if( eyeProsthesesReplaceDate != null) 
					otherStatement.setDate( i++, new java.sql.Date(eyeProsthesesReplaceDate.getTime()));
				else
					otherStatement.setNull(i++, Types.DATE);

				
				Date lastMedicalExamDate = patientDTO.getGeneralHealth().getLastMedicalExamDate();
				if( lastMedicalExamDate != null) 
					otherStatement.setDate( i++, new java.sql.Date(lastMedicalExamDate.getTime()));
				else
					otherStatement.setNull(i++, Types.DATE);

				otherStatement.setString(i++, "" + patientDTO.getGeneralHealth().getLastMedicalExamVA());
				otherStatement.setString(i++, patientDTO.getGeneralHealth().getGeneralHealthText());
				otherStatement.setString(i++, patientDTO.getGeneralHealth().getAdditionalMedicalText());
				
				otherStatement.setString(i++, "" + patientDTO.isPriorBrTraining());	
				otherStatement.setString(i++, "" + patientDTO.isPriorBrTrainingVA());
				
				Date priorBrTrainingDate = patientDTO.getPriorBrTrainingDate();
				if( priorBrTrainingDate != null) 
					otherStatement.setDate( i++, new java.sql.Date(priorBrTrainingDate.getTime()));
				else
					otherStatement.setNull(i++, Types.DATE);

				otherStatement.setLong(i++, patientDTO.getPriorBrTrainingType().getKey());
				
				otherStatement.setLong(i++, patientDTO.getFinancialInfo().getAnnualHouseholdIncome());
				otherStatement.setString(i++, patientDTO.getFinancialInfo().getSourceOfIncome());
				otherStatement.setString(i++, patientDTO.getFinancialInfo().getFinancialBenefitsText());
				
				otherStatement.setString(i++, "" + patientDTO.getActiveChar());
				
				Date inReActivationDate = patientDTO.getInactivationReactivationDate();
				if( inReActivationDate != null) 
					otherStatement.setDate( i++, new java.sql.Date(inReActivationDate.getTime()));
				else
					otherStatement.setNull( i++, Types.DATE);

				otherStatement.setLong(i++, patientDTO.getInactivationReactivationReason().getKey());

				
				// i is 33 here on update, and it is used without incrementing for the WHERE key.
				if( isUpdate) 
					otherStatement.setLong(i, keyValue );
				
				log.debug("begin otherStatement.executeUpdate()");
				otherStatement.executeUpdate();
				log.debug("end otherStatement.executeUpdate()");
				
				// On update every stored address is deleted before the DTO's addresses are
				// inserted. The DTO must therefore hold the full set; an empty array leaves the
				// patient with no addresses.
				if (isUpdate) {
					// Delete
					addressStatement = conn.prepareStatement(patientAddressDelete);
					addressStatement.setLong(1, keyValue);
					int addressesDeletedCount = addressStatement.executeUpdate();
					log.debug(" addresses deleted count = " + addressesDeletedCount);
					DAOUtil.close(addressStatement);
				}				

				// Insert
				AddressDTO[] addressDTO = patientDTO.getAddresses();
				int addressInsertCount = 0;
				
				for( int addressIndex = 0; addressIndex < addressDTO.length;  addressIndex++) {		

					// Draws a fresh PATIENT_ADDRESS_SEQ value for each address. The result set and
					// insert statement are closed on every pass and are also passed to
					// DAOUtil.close in finally if an exception ends the loop early.
					rsetNextAddressKey = nextAddressKeyStatement.executeQuery(nextAddressKeyQuery);
					rsetNextAddressKey.next();
					long nextAddressKey = rsetNextAddressKey.getLong(1);
					log.debug("next address key = {}",  nextAddressKey);

					int currentAddressField = 1;
					addressStatement = conn.prepareStatement(patientAddressInsert);
					addressStatement.setLong(currentAddressField++, nextAddressKey);
					addressStatement.setLong(currentAddressField++, keyValue);
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddressType());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getAddressLine1());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getAddressLine2());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getAddressLine3());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getCity());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getState());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getZip());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getCounty());
					addressStatement.setString(currentAddressField++, addressDTO[addressIndex].getAddress().getCountry());
					addressStatement.executeUpdate();
					addressInsertCount++;
					DAOUtil.close(rsetNextAddressKey);
					DAOUtil.close(addressStatement);
				}
				
				log.debug(" address inserted count =  " + addressInsertCount);							

				log.debug("start {}.save", "PatientDependentDAO");
				// Dependents and diagnoses are saved on conn with the key from this save, so after
				// an insert they attach to the newly drawn key rather than to the DTO's 0.
				PatientDependentDAO.save(patientDTO.getDependentList(), keyValue, userDTO, conn);

				log.debug("start {}.save", "EyeDiagnosisDAO");
				EyeDiagnosisDAO.save(patientDTO.getDiagnoses(), keyValue, userDTO, conn);

			    // The note list is copied to an array so that each note can be given the patient
			    // key before NotesDAO saves them on the same connection.
			    ArrayList notesList = patientDTO.getNotesList();
			    NotesDTO[] notesArray = (NotesDTO[]) (NotesDTO[]) notesList.toArray(new NotesDTO[notesList.size()]);

			    // Link each note to the saved patient
			    for (int j=0; j < notesArray.length; j++ ) {
			    	NotesDTO currentNote = notesArray[j];;
			    	currentNote.setPatientKey(keyValue);
			    }

				log.debug("start NotesDAO.save");
				NotesDAO.save(notesArray, userDTO, conn);

				// The added-patient DTO receives the key the same way before PatientAddedDAO saves
				// it on conn.
				patientDTO.getPatientAdded().setPatientKey(keyValue);
				PatientAddedDAO patientAddedDAO = new PatientAddedDAO();
				log.debug("start patientAddedDAO.save");
				patientAddedDAO.save(patientDTO.getPatientAdded(), userDTO, conn);
				log.debug("returned from patientAddedDAO.save");

				// MPI registration uses the DTO's VistA patient id and the provider institution's
				// station number. It runs only for a new patient, after all of its rows are
				// written on conn.
				if (isUpdate == false) {
					MPIRegistrationDAO mpiRegistration = new MPIRegistrationDAO();
				
	                mpiRegistration.registerPatient(patientDTO.getVistaPatientID(),
	                		vistaProviderInsitution.getStationNumber());
					log.debug("Registered patient with MPI");
				}
				else
					log.debug("Not registering patient with MPI because this is an update");						

			} catch (SQLException e) {
				// Only SQLException is logged here; the other declared exceptions reach the caller
				// without this log line.
				log.error("Error " + (isUpdate ? "updating" : "inserting") + " the patient information.", e);
				throw e;
			}
		} finally {
			// The statements are closed here but conn is left open, because the caller that passed
			// it in owns it.
			log.debug("start finally - close db resources");
			DAOUtil.close(rsetNextAddressKey);
			DAOUtil.close (patientStatement);
			DAOUtil.close (otherStatement);
			DAOUtil.close (notesStatement);
			DAOUtil.close (addressStatement);
			DAOUtil.close (nextAddressKeyStatement);
			log.debug("method time milliseconds = {}", System.currentTimeMillis() - startTime);
			log.debug("end save on patient with ICN: {}", patientDTO.getICN());
		}

		return keyValue;
	}
	
	/**
	 * This routine makes several changes as a patient is set to deceased.
	 * This routine does not save any changes made to the patient, other than cancelling
	 * the patient's referrals; the patient DTO object will only be changed.  It is up to the caller to make sure the
	 * patient record is saved later.
	 * 
	 * The following actions are taken:
	 *  - Set the patient to inactive.
	 *    - Set reactivation date to now
	 *    - Set reactivation reason to "Deceased"
	 *    - Close all open referrals for the patient
	 *    - Notify the Tracked By user assigned to the patient
	 * @param patientDTO - The patientDTO object to be updated.  
	 * @param callingUser - The user initiating the change/action.
	 * @exception - KeyGenException, SQLException, DAOException, UserException
	 */
	private static void processNewlyDeceasedPatient(PatientDTO patientDTO, UserDTO callingUser) 
	    	throws KeyGenException, SQLException, DAOException, UserException {

		// Called by save after the guarded PATIENT update, with patientDTO being the DTO that save
		// goes on to write into OTHER_PATIENT_INFO.
		log.warn("Patient is deceased, setting to inactive. Patient key = "  +   patientDTO.getPatientKey());
		
		ValidCodesDAO validCodesDAO = new ValidCodesDAO();
		// The reason is the 'Deceased' code of type patient_status_change_reason. It, the inactive
		// flag and the current date are written later by save through OTHER_PATIENT_INFO.
		CodeDTO   inReActivationReason = validCodesDAO.getValidCodeInfo("patient_status_change_reason", "Deceased");

		Date inactivationDate = new Date();
		patientDTO.setActive(false);
		patientDTO.setInactivationReactivationDate(inactivationDate);
		patientDTO.setInactivationReactivationReason(inReActivationReason);
		log.debug("Changed patient DTO values: active = {}, date= {}, reason= {} ({})", 
				false, inactivationDate, inReActivationReason.getDescription(), inReActivationReason.getKey());
	
		ReferralsDAO referralsDAO = new ReferralsDAO();
		// Referral cancellation happens now through ReferralsDAO, and the count it returns goes
		// into the notification text.
		int cancelledReferralCount = referralsDAO.cancelDeceasedPatientReferrals(patientDTO, callingUser);

		// Notify tracking user that patient has been marked as deceased
		if ( patientDTO.getTrackedByKey() > 0) {
			// A tracked-by key of 0 or less skips the notification. Otherwise the tracking user is
			// reloaded by key through SecurityDAO before the notification is attached to that
			// user.
			UserDTO trackingUser = new UserDTO(patientDTO.getTrackedByKey());
			trackingUser = SecurityDAO.get(trackingUser, callingUser);
			NotificationDTO  notification = new NotificationDTO(0, "Deceased Patient Notification", "",
					"The system has detected that patient: " + patientDTO.getPatientInfo().getPersonNameDefaultFormat()
					         + " with SSN: "
					         + patientDTO.getPatientInfo().getSocialSecurityNumberFormattedWithPrefixAndSuffix()
					         + " has been marked as deceased.  Please verify that this has occurred.  The system has"
					         + " inactivated the patient's record and cancelled " + cancelledReferralCount
					         + " open referrals they had. "
   				             + " \n\nIf you believe that this patient was improperly marked as deceased, "  
					         + " please contact support to have the patient data reviewed.", 
					new Date());
			
			SecurityDAO.addUserNotification( trackingUser, callingUser, notification);
		}
	}
	
	/**
	 * 
	 * This routine notifies tracking users when we detect that a patient
	 * has been set to not deceased.
	 * 
	 * @param patientDTO - The patient object to be updated.  
	 * @param callingUser - The user initiating the change/action.
	 * @exception - KeyGenException, SQLException, DAOException
	 */
	private static void processNewlyUnDeceasedPatient(PatientDTO patientDTO, UserDTO callingUser) throws SQLException, DAOException, KeyGenException {
		
		log.warn("Patient is now NOT deceased, notifying Tracked By User. Patient key = "
				+ patientDTO.getPatientKey());
		
		// Same guard as in the deceased case. Nothing about the patient's active flag or reason is
		// changed here.
		if ( patientDTO.getTrackedByKey() > 0) {
			UserDTO trackingUser = new UserDTO(patientDTO.getTrackedByKey());
			trackingUser = SecurityDAO.get(trackingUser, callingUser);
			
			NotificationDTO notification = new NotificationDTO(0, 
					"Previously deceased patient now marked Non-deceased", "",
					"The system has detected that patient: " + patientDTO.getPatientInfo().getPersonNameDefaultFormat()
					         + " with SSN: "
					         + patientDTO.getPatientInfo().getSocialSecurityNumberFormattedWithPrefixAndSuffix()
					         +" has been marked as NOT deceased, when they were previously marked as deceased. "
					         + " Please verify that this is correct.  "
			  		         + " \n\nIf you believe that this patient was improperly marked as non-deceased, " 
					         + " please contact support to have the patient data reviewed.", 
					new Date());
			
			SecurityDAO.addUserNotification( trackingUser, callingUser, notification);
		}
	}
	
	/**
	 * Inactivate or Reactivate a patient.
	 * @param reactivateYN - True if we are wanting to reactivate, false if wanting to inactivate a patient.
	 * @param patientKey - The patient key identifying who to inactivate or reactivate
	 * @param inReActivationDate - The date when the patient in activation or reactivation occurred
	 * @param inReActivationReasonKey -  the reason the patient in activation or reactivation occurred.
	 * @param userDTO - UserDTO sent in, used for auditing information
	 * @throws DAOUpdateException - if the arguments are invalid, the update fails or more than one record is updated
	 * @throws DAOConnectionException 
	 */
	public static boolean inactivateOrReactivate(boolean reactivateYN, long patientKey, Date inReActivationDate, long inReActivationReasonKey, UserDTO userDTO)
			throws DAOUpdateException, DAOConnectionException {
		
		// try-with-resources closes the connection. The inner method turns its own SQLExceptions
		// into DAOUpdateException, and getConnection declares no SQLException, so an SQLException
		// caught here can only come from closing the connection.
		boolean returnValue = false;
		try (Connection conn = getConnection()) {
			returnValue = inactivateOrReactivate(reactivateYN, patientKey, inReActivationDate, inReActivationReasonKey, userDTO, conn);
		} catch (SQLException e) {
			log.error("Unable to get connection", e);
			throw new DAOConnectionException(e);
		}
		return returnValue;
	}

	/**
	 * Uses the caller's connection and leaves it open. No commit is issued, so the caller's
	 * auto-commit setting decides when the change persists.
	 */
	public static boolean inactivateOrReactivate(boolean reactivateYN, long patientKey, Date inReActivationDate,
			long inReActivationReasonKey, UserDTO userDTO, Connection conn) 
			throws DAOUpdateException, DAOConnectionException {

		PreparedStatement pstmt = null;
		int result = 0;
		
		if (patientKey < 1 ) {
			throw new DAOUpdateException("Invalid patientKey specified.");
		}
		
		if (inReActivationDate == null) {
			throw new DAOUpdateException("Inactivation/Reactivation date was null.");
		}
			
		// A reason key of 0 passes; only negative keys are rejected.
		if (inReActivationReasonKey < 0) {
			throw new DAOUpdateException("Invalid inactivation/reactivation reason specified.");
		}
			
		try {
			pstmt = conn.prepareStatement(inReActivateQuery);

			pstmt.setString(1, "" + gov.va.med.br.util.Util.getYesNoChar(reactivateYN));
			pstmt.setDate( 2, new java.sql.Date( inReActivationDate.getTime()));
			pstmt.setLong( 3, inReActivationReasonKey);	
			pstmt.setLong( 4, patientKey);
    	
	        // If one record updated return true; if no records updated return false; if more than one record updated throw exception.
	        result = pstmt.executeUpdate();	
	        if (result == 1)
	        	return true;
	        else if (result >= 1)
	        	throw new DAOUpdateException("ERROR: More than one patient was inactivated or reactivated.");
	        
	        return false; // No patients found to inactivate or reactivate.
	        
	    } catch (SQLException e) {	    	
	    	log.error("PatientDAO.inactivateOrReactivate -> Unable to inactivate or reactivate patient: {}", e.getMessage());
	    	throw new DAOUpdateException("Error trying to inactivate or reactivate patient", e);
	    } finally {
	    	DAOUtil.close(pstmt);
	    }
	}
	
	/**
	 * Applies a batch of demographic updates and returns how many did not go through; a null array
	 * returns 0. Each entry is committed on success or rolled back on exception on one shared
	 * connection, so one failure does not undo the others. For example, five entries where one has
	 * an empty ICN and one throws give a result of 2.
	 */
	public static int updatePatientDemographics(PatientDemographicUpdateDTO[] demographicUpdates,
			UserDTO userDTO)
			throws DAOUpdateException, DAOConnectionException {
		
		String func = CLASS_NAME + ".updatePatientDemographics";
		int failures = 0;
		
		if (demographicUpdates == null)
			return failures;
		
		Connection conn = DBFactory.getDBConnection();
		
		try {
			ValidCodesDAO validCodesDAO = new ValidCodesDAO();
			// Marital status codes are loaded once and shared by every merge in the batch. A
			// retrieval failure here ends the whole batch as DAOUpdateException.
			CodeDTO[] maritalCodeDTOs = validCodesDAO.getByType("marital_status").getAllCodes();
			
			// Turn off autocommit so each patient's update is committed or rolled back on its own
			try {
				log.debug("PatientDAO.updatePatientDemographics -> setting connection to autocommit false");
				conn.setAutoCommit (false); 
				// The commit right after auto-commit is switched off ends any work already pending
				// on the connection before the first patient starts.
				conn.commit();
			} catch (SQLException se) {
				log.error("PatientDAO.updatePatientDemographics -> error setting connection to autocommit false", se);
				throw new DAOUpdateException(se);
			}
			
			for (int i=0; i<demographicUpdates.length; i++) {
				log.debug("***** PatientDAO.updatePatientDemographics -> calling update on patient # " + (i + 1) + " of " + demographicUpdates.length + " ICN:" 
						+ demographicUpdates[i].getICN());
				
				boolean updateSuccess = false;
				
				try {
					updateSuccess = updatePatientDemographic(demographicUpdates[i], userDTO, maritalCodeDTOs, conn);
					// The commit runs even when the update returned false; in that case nothing
					// was written for the entry, and it is only counted as a failure.
					conn.commit();
					
					if (updateSuccess == false) 
					    failures++;
				} catch (DAOUpdateException | SQLException e) {
					try {
						failures++;
						log.error("PatientDAO.updatePatientDemographics -> rolling back demographic update.  Exception is: ", e);
						// A failed rollback is only logged, and the loop goes on to the next
						// entry.
						conn.rollback();
					} catch (SQLException se) {
						log.error("PatientDAO.updatePatientDemographics -> error rolling back demographic update", se);
					}
				}
			}
		} catch (DAORetrievalException e) {
			log.error(CLASS_NAME + ".updatePatientDemographics exception updating demographics: " + e.getMessage(), e);
			throw new DAOUpdateException(e);
		} finally {
			try {
				log.debug("PatientDAO.updatePatientDemographics -> setting connection back to autocommit true");
				if (conn != null) {
					// Auto-commit is switched back on even after a failure, before the connection
					// is closed.
					conn.setAutoCommit (true); 
				}
			} catch (SQLException se) {
				log.error("PatientDAO.updatePatientDemographics -> error setting connection back to autocommit true", se);
			}
			DAOUtil.close(conn);
		}
		
		return failures;
	}
	
	
	/**
	 * Returns false for an empty ICN or when the ICN does not match exactly one patient, and true
	 * otherwise, whether or not anything changed. The patient is merged with the incoming data by
	 * PSDMerge and saved on the caller's transaction connection only when the merge reports a
	 * change. Any exception from these steps becomes DAOUpdateException, which makes the caller
	 * roll back.
	 */
	private static boolean updatePatientDemographic(PatientDemographicUpdateDTO demographicUpdate, 
			UserDTO userDTO, CodeDTO[] maritalStatusCodes, Connection conn)
		throws DAOUpdateException, DAOConnectionException {
		
		String func = CLASS_NAME + ".updatePatientDemographic";
		
		boolean patientNeedsUpdate = false;
		log.debug("PatientDAO.updatePatientDemographic -> begin with demographic update on patient with ICN:" + demographicUpdate.getICN());
		
		if (Util.isEmpty(demographicUpdate.getICN())) {
			log.warn("PatientDAO.updatePatientDemographic -> Found an empty ICN - returning false");
			return false;
		}
		
		PatientDTO[] patientsDTO = new PatientDTO[0];
		// Key 0 forces the ICN predicate in getByKeyOrICN, which reads the patient on its own
		// connection. The ICN is trimmed before the lookup.
		try {
			// Get the patient data to compare to the PSD data.
			patientsDTO = getByKeyOrICN(0, demographicUpdate.getICN().trim(), userDTO);
		
			if( patientsDTO == null || patientsDTO.length != 1 )
				return false;

			PatientDTO patientDTO = patientsDTO[0];

			if( patientDTO == null)
				return false;		
			
			PSDMerge psdMerge = new PSDMerge();
			patientNeedsUpdate = psdMerge.mergeDemographicInformation(patientDTO, demographicUpdate, maritalStatusCodes);
			log.debug("PatientDAO.updatePatientDemographic -> patientNeedsUpdate: " + patientNeedsUpdate);
			
			if (patientNeedsUpdate) {
				// The freshly read DTO carries the current MODIFIED_DATE, so save's timestamp
				// check passes unless the row changes between this read and the update.
				save(conn, patientDTO, userDTO);
				log.debug("PatientDAO.updatePatientDemographic -> saved demographic update on patient with ICN:" + demographicUpdate.getICN());
			} else {
				log.debug("PatientDAO.updatePatientDemographic -> demographic update NOT needed on patient with ICN:" + demographicUpdate.getICN());
			}
			
		} catch (Exception e) {
			log.error("PatientDAO.updatePatientDemographic -> Unable to update patient (icn=\""+ demographicUpdate.getICN() + "\")", e);
			throw new DAOUpdateException(e);
		}
		
		return true;
	}
	
	
	 /**
	  * Runs a patientQuery with one bound predicate, maps every row to a PatientDTO, and runs the
	  * address query once per patient on the given connection. Any SQL, retrieval or connection
	  * error is logged and rethrown as a plain SQLException with a generic message and no cause
	  * attached.
	  */
	 private static PatientDTO[] populatePatientDTOs(Connection conn, 
			 	long patientKey, String vistaOricnId, String queryStr) 
		    	throws SQLException {
		    	
		    	PatientDTO[] patients = new PatientDTO[0];
		    	ArrayList<PatientDTO> rows = new ArrayList<>();
		    	
		        PreparedStatement pstmt = null;
		        ResultSet rset = null;
		        PreparedStatement pstmtAddress = null;
		        ResultSet rsetAddress = null;
				
		    	try {
		    		ValidCodesDAO validCodesDAO = new ValidCodesDAO();

		    		long subStartTime = System.currentTimeMillis(); 
		    		// The marital code list is loaded once per call and used to replace each row's
		    		// bare marital key with the full code.
		    		CodeDTO[] maritalCodeDTOs = validCodesDAO.getByType("marital_status").getAllCodes();
		    		log.debug("<<>> validCodesDAO.getByType martital status method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
		    		
			    	try {	
				    	pstmt = conn.prepareStatement(queryStr);
				    	
						// The binding mirrors how the callers built the WHERE clause: a long for a
						// nonzero key, otherwise a string holding the VistA id or the ICN.
						if( patientKey != 0) {
				    		log.debug("Query = {} (patientKey={})", queryStr, patientKey);
				    		pstmt.setLong(1, patientKey);
						}
						else {
				    		log.debug("Query = {} (vista or ICN  patient id={})", queryStr, vistaOricnId);
				    		pstmt.setString(1, vistaOricnId);
						}
				    	
						subStartTime = System.currentTimeMillis();
						rset = pstmt.executeQuery();
			    		log.debug("<<>> pstmt.executeQuery method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
						
			    	} catch (SQLException e) {
			    		log.error("Error running query");
			    		throw e;
			    	}
			    	
			    	if (rset != null) {
			    		while(rset.next()) {
			    	
			    			PatientDTO curPatient = new PatientDTO(rset.getLong(DB_PATIENT_KEY));
			    			// One InstitutionDAO lookup per row, by the roster institution key
			    			// from PATIENT_ADDED_VIEW, which is NULL when the patient has no row
			    			// in that view.
			    			InstitutionDTO rosterInstitution =
			    					InstitutionDAO.getInstitutionByKey(rset.getString("roster_institution_key"));
			    			curPatient.setRosterInstitution(rosterInstitution);
			    			
			    			curPatient.setICN(rset.getString(DB_ICN));
			    			
			    			curPatient.setOriginalVistaInsitutionKey(rset.getString("ORIGINAL_VISTA_INSTITUTION")); 
			    			
			    			curPatient.setVistaPatientID(rset.getString("VISTA_PATIENT_ID"));
			    			// Patient Type			    			
			    			curPatient.getPatientType().setCode(rset.getString("PATIENT_TYPE_KEY"));
			    			curPatient.getPatientType().setDescription(rset.getString("PATIENT_TYPE_DESC"));
			
							curPatient.getPatientInfo().setLastName(rset.getString(DB_LAST_NAME));
							curPatient.getPatientInfo().setMiddleName(rset.getString(DB_MIDDLE_NAME));
							curPatient.getPatientInfo().setFirstName(rset.getString(DB_FIRST_NAME));
							curPatient.getPatientInfo().setPrefix(rset.getString(DB_PREFIX));
							
							curPatient.getPatientInfo().setSuffix(rset.getString(DB_SUFFIX));
							curPatient.getPatientInfo().setSocialSecurityNumber( rset.getInt(DB_SSN));
							
							curPatient.getPatientInfo().setBirthDate(rset.getDate(DB_BIRTH_DATE));
							curPatient.getPatientInfo().setDateOfDeath(rset.getDate(DB_DEATH_DATE));
							
							String gender = rset.getString("GENDER");
							// A NULL or empty GENDER becomes 'U'; otherwise only its first
							// character is kept.
							if( Util.isEmpty(gender) || gender.length() <= 0) {
								curPatient.getPatientInfo().setGender('U');					
							}
							else {
								curPatient.getPatientInfo().setGender(rset.getString("GENDER").charAt(0));
							}
							
							curPatient.getPatientInfo().setRace( rset.getString("RACE"));
							
							curPatient.getPatientInfo().setPhoneResidence( rset.getString("PRIMARY_PHONE"));
							curPatient.getPatientInfo().setPhoneOffice(rset.getString("SECONDARY_PHONE"));
							
			    			
			    			String sensitive = rset.getString("SENSITIVE");
			    			// The single-letter flags take the first character of the column. NULL
			    			// or empty leaves whatever default the DTO has.
			    			if( sensitive != null && sensitive.length() > 0)
								curPatient.setSensitive(sensitive.charAt(0));		
			    			
			    			String resricted = rset.getString("RESTRICTED");
			    			if( resricted != null && resricted.length() > 0)
								curPatient.setRestricted(resricted.charAt(0));		
			    			
			    			String serviceConnectedYn = rset.getString("SERVICE_CONNECTED_YN");
			    			if( serviceConnectedYn != null && serviceConnectedYn.length() > 0)
								curPatient.setServiceConnectedYN(serviceConnectedYn.charAt(0));		

			    			curPatient.setEligibilityType(rset.getString("ELIGIBILITY_TYPE"));
			    			curPatient.setPeriodOfService(rset.getString("PERIOD_OF_SERVICE"));
			    			
			    			curPatient.setEnrollmentDate(rset.getDate("ENROLLMENT_DATE"));
			    			curPatient.setAddedAsLowVisionPatientDate(rset.getDate("ADDED_AS_LOW_VISION_DATE"));
			    			
			    			curPatient.getVistEligibility().setKey(rset.getLong("VIST_ELIGIBILITY_KEY"));
			    			curPatient.getReferralSource().setKey(rset.getLong("REFERRAL_SOURCE_KEY"));
							curPatient.getMajorActivity().setKey(rset.getLong("MAJOR_ACTIVITY_KEY"));
							curPatient.getVaEntitlement().setKey(rset.getLong("VA_ENTITLEMENT_KEY"));
							
							curPatient.getSpouse().setFirstName(rset.getString("SPOUSE_FIRST_NAME"));
							curPatient.getSpouse().setMiddleName(rset.getString("SPOUSE_MIDDLE_NAME"));
							curPatient.getSpouse().setLastName(rset.getString("SPOUSE_LAST_NAME"));
							curPatient.setAdditionalMaritalStatus(rset.getString("ADDITIONAL_MARITAL_STATUS_INFO"));
							
							// The key is set first, so it survives when no code matches. A match
							// then replaces the whole marital status object, and if keys repeat
							// the last match wins.
							long maritalStatusKey = rset.getLong("MARITAL_STATUS_KEY");
							curPatient.getMaritalStatus().setKey(rset.getLong("MARITAL_STATUS_KEY"));
							for (int i=0; i<maritalCodeDTOs.length; i++) {
								if (maritalStatusKey == maritalCodeDTOs[i].getKey())
									curPatient.setMaritalStatus(maritalCodeDTOs[i]);
							}
							
							curPatient.getWorkEducation().setYearsOfEducation(rset.getInt("YEARS_IN_EDUCATION"));
			    			curPatient.getWorkEducation().setPrimaryOccupation(rset.getString("PRIMARY_OCCUPATION"));
			    			curPatient.getWorkEducation().setAdditionalEducationInfo(rset.getString("EDUCATIONAL_TEXT"));
			    			curPatient.getWorkEducation().setWorkHistory(rset.getString("WORK_HISTORY_TEXT"));
			    			curPatient.getWorkEducation().setCurrentlyInTrainingOrSchool(Util.getYesNoUnknownChar(rset.getString("IN_TRAINING_OR_SCHOOL_YN")));
			    			curPatient.getWorkEducation().setCurrentlyEmployed(Util.getYesNoUnknownChar(rset.getString("CURRENTLY_EMPLOYED_YN")));
			    			curPatient.getWorkEducation().setSightLossCausedJobLoss(Util.getYesNoUnknownChar(rset.getString("JOB_LOSS_OCCURRED_YN")));

			    			String priorBrTrainingYn = rset.getString("PRIOR_BR_TRAINING_YN");
			    			if( priorBrTrainingYn != null && priorBrTrainingYn.length() > 0)
			    			    curPatient.setPriorBrTraining(priorBrTrainingYn.charAt(0));		
			    				
			    			String priorBrTrainingVaYn = rset.getString("PRIOR_BR_TRAINING_VA_YN");
			    			if( priorBrTrainingVaYn != null && priorBrTrainingVaYn.length() > 0)
			    			    curPatient.setPriorBrTrainingVA(priorBrTrainingVaYn.charAt(0));		
			    			
			    			curPatient.setPriorBrTrainingDate(rset.getDate("PRIOR_BR_TRAINING_DATE"));
			    			curPatient.getPriorBrTrainingType().setKey(rset.getLong("PRIOR_BR_TRAINING_TYPE_KEY"));

			    			curPatient.getLivingArrangements().setKey(rset.getLong("LIVING_ARRANGEMENTS_KEY"));
			    			curPatient.getTypeOfResidence().setKey(rset.getLong("TYPE_OF_RESIDENCE_KEY"));
			    			
			    			curPatient.getFinancialInfo().getSmcRating().setKey(rset.getLong("SMC_RATING_KEY"));
			    			curPatient.getFinancialInfo().setParagraphLevel(rset.getString("PARAGRAPH_LEVEL"));
			    			curPatient.getFinancialInfo().setAnnualHouseholdIncome(rset.getLong("ANNUAL_HOUSEHOLD_INCOME"));
			    			curPatient.getFinancialInfo().setSourceOfIncome(rset.getString("SOURCE_OF_INCOME"));
			    			curPatient.getFinancialInfo().setFinancialBenefitsText(rset.getString("FINANCIAL_BENEFITS_TEXT"));

			    			curPatient.getOccularHealth().setVisionLossOnsetYear(rset.getInt("VISION_LOSS_ONSET_YEAR"));
			    			curPatient.getOccularHealth().setEyeProsthesisExists(Util.getYesNoUnknownChar(rset.getString("EYE_PROSTHESIS_YN")));
			    			curPatient.getOccularHealth().setEyeProsthesisReplaceDate(rset.getDate("EYE_PROSTHESIS_REPLACE_DATE"));
			    			curPatient.getOccularHealth().setFamilyEyeDiseaseHistory(rset.getString("FAMILY_HISTORY_EYE_DISEASE"));
			    			
			    			curPatient.getGeneralHealth().setLastMedicalExamDate(rset.getDate("LAST_MEDICAL_EXAM_DATE"));

			    			String lastMedExamVaYn = rset.getString("LAST_MEDICAL_EXAM_VA_YN");
			    			if( lastMedExamVaYn != null && lastMedExamVaYn.length() > 0)
			    			    curPatient.getGeneralHealth().setLastMedicalExamVA(lastMedExamVaYn.charAt(0));		
			    			
			    			curPatient.getGeneralHealth().setGeneralHealthText(rset.getString("GENERAL_HEALTH_TEXT"));
			    			curPatient.getGeneralHealth().setAdditionalMedicalText(rset.getString("ADDITIONAL_MEDICAL_TEXT"));

			    			curPatient.setDefaultClaimNumber(rset.getString("DEFAULT_CLAIM_NUMBER"));
			    			
			    			String icnChangeNotificationStr = rset.getString("ICN_CHANGE_NOTIFICATION");
			    			// The char stays 0 when the column is NULL or empty; otherwise it is
			    			// the first character, for example 'M' after a merge was marked.
			    			char icnChangeNotification = 0;
			    			if (icnChangeNotificationStr != null && !"".equals(icnChangeNotificationStr)) {
			    				icnChangeNotification = icnChangeNotificationStr.charAt(0);
			    			}
							curPatient.setIcnChangeNotification(icnChangeNotification);

							
			    			curPatient.setExposureToAgentOrange(Boolean.valueOf(Util.getTrueFalseBoolean(rset.getString("EXPOSURE_TO_AGENT_ORANGE_YN"))).booleanValue());
							curPatient.setExposureToRadiation(Boolean.valueOf(Util.getTrueFalseBoolean(rset.getString("EXPOSURE_TO_RADIATION_YN"))).booleanValue());
							curPatient.setExposureToEnvironmentalContaminants(Boolean.valueOf(Util.getTrueFalseBoolean(rset.getString("EXPOSURE_TO_ENV_CONTAMIN_YN"))).booleanValue());
							
							curPatient.setActive(Boolean.valueOf(Util.getTrueFalseBoolean(rset.getString("ACTIVE_YN"))).booleanValue());
			
			    			curPatient.setInactivationReactivationDate(rset.getDate("IN_RE_ACTIVATION_DATE"));
							curPatient.getInactivationReactivationReason().setKey(rset.getLong("IN_RE_ACTIVATION_REASON"));
			    			curPatient.getInactivationReactivationReason().setCode(rset.getString("CODE"));
			    			curPatient.getInactivationReactivationReason().setDescription(rset.getString("DESCRIPTION"));
			
			    			// Both audit timestamps must be present in the row, because getTime is
			    			// called on each of them without a null check.
			    			Timestamp modifiedTimestamp = rset.getTimestamp("MODIFIED_DATE");
			    			Timestamp createdTimestamp = rset.getTimestamp("CREATED_DATE");
			    			// The MODIFIED_DATE loaded here is the value save later compares
			    			// against in its optimistic-lock WHERE clause.
			    			CreateModifyBO createModify
							= new CreateModifyBO( rset.getString("CREATED_BY"),
											new Date( createdTimestamp.getTime()),
											rset.getString("MODIFIED_BY"),
											new Date( modifiedTimestamp.getTime())
										);
									
			    			curPatient.setPatientCreateModify( createModify );
			    				
			    			// Load the tracked by information
			    			curPatient.setTrackedByKey(rset.getLong("TRACKED_BY"));
			    			curPatient.setTrackedByName(rset.getString("TRACKED_BY_FULL_NAME"));

			    			curPatient.setPriorityLevel(rset.getString("PRIORITY_LEVEL"));

			    			subStartTime = System.currentTimeMillis();
			    			log.debug("query = {}. PatientKey ={}", patientAddressSelect, curPatient.getPatientKey());
			    	    	// The previous patient's address result set and statement are closed
			    	    	// before a new statement is prepared, so only one pair is open at a
			    	    	// time. The last pair is closed in finally.
			    	    	DAOUtil.close(rsetAddress);
			    	    	DAOUtil.close(pstmtAddress);
			    	    	pstmtAddress = conn.prepareStatement(patientAddressSelect);
			    	    	pstmtAddress.setLong(1, curPatient.getPatientKey());
							rsetAddress = pstmtAddress.executeQuery();
			    			int addressCounter = 0; 
							if (rsetAddress != null) {
								while(rsetAddress.next()) {
										AddressDTO currentAddress
											= new AddressDTO( rsetAddress.getLong("PATIENT_ADDRESS_KEY"),
														rsetAddress.getString("ADDRESS_TYPE_KEY"),
														new AddressBO(
															Util.nullToEmpty(rsetAddress.getString("ADDRESS1")),
															Util.nullToEmpty(rsetAddress.getString("ADDRESS2")),
															Util.nullToEmpty(rsetAddress.getString("ADDRESS3")),
															Util.nullToEmpty(rsetAddress.getString("CITY")),
															Util.nullToEmpty(rsetAddress.getString("STATE")),
															Util.nullToEmpty(rsetAddress.getString("ZIP")),
															Util.nullToEmpty(rsetAddress.getString("COUNTY")),
															Util.nullToEmpty(rsetAddress.getString("COUNTRY"))
														)
												);
										addressCounter++;
										// setAddress is called once for each address row, so a
										// patient with no address rows gets no call.
										curPatient.setAddress(currentAddress);

								}
								 log.debug("<<>> address lookup method time milliseconds = {}", System.currentTimeMillis() - subStartTime);
								 log.debug("address count = {}", addressCounter) ;
							} // if addresses			    			
			    		rows.add(curPatient);
			    		} // if patient rows from Db
			    		
			    		// toArray allocates a new array when rows exist; with no rows the
			    		// preallocated empty array is returned as it is.
			    		patients = rows.toArray(patients);
			    		
			    	}
			    	} catch (SQLException | DAORetrievalException | DAOConnectionException se) {
			    		log.error("SQLException running query: " + queryStr, se);
			    		throw new SQLException( "Error searching database");
			    		
			    	} finally {
						DAOUtil.close(rset);
						DAOUtil.close(rsetAddress);
						DAOUtil.close(pstmt);
						DAOUtil.close(pstmtAddress);
			    	}
			    	
		    	return patients;
		    }
	 
	 /**
	  * Runs a search query on its own connection, binds each parameter by its runtime class in
	  * list order from 1, and maps each row, including its mailing-address columns, into a
	  * PatientSearchResultDTO. More rows than the MaxRecordsReturnedLimit property abort the whole
	  * search with UserException instead of truncating it.
	  */
	 private static PatientSearchResultDTO[] populatePatientSearchResultDTOS(String queryStr, ArrayList<?> params)
		    	throws UserException, DAOConnectionException, SQLException {
		    	
		    		PatientSearchResultDTO[] patients = new PatientSearchResultDTO[0];
			    	ArrayList<PatientSearchResultDTO> rows = new ArrayList<>();
			    	
			    	Connection conn = DBFactory.getDBConnection();
			    	
			        PreparedStatement stmtPatient = null;
			        ResultSet rsetPatient = null;
					
					long	maxRecordLimit = ApplicationProperties.getPropertyLong("MaxRecordsReturnedLimit");
					
					log.debug("maxRecordLimit = {}", maxRecordLimit);
		    		log.debug("Query = {}", queryStr);

			    	try {
					    	stmtPatient = conn.prepareStatement(queryStr);
					    	
					    	if(params != null){
								int i = 1;
								for (Object o: params) {
								    if(o instanceof String) {
										stmtPatient.setString( i, (String)o);
									} else if(o instanceof Integer) {
										stmtPatient.setInt( i, (Integer)o);
									} else if(o instanceof Float ) {
											stmtPatient.setFloat( i, (Float)o);
									} else if(o instanceof Double) {
											stmtPatient.setDouble( i, (Double)o);
									} else if(o instanceof Date) {
										stmtPatient.setDate( i, new java.sql.Date(((Date)o).getTime()) );
									} else if(o instanceof Boolean ) {
											stmtPatient.setBoolean( i, (Boolean) o );
									} else if(o instanceof Long ) {
											stmtPatient.setLong( i, (Long) o);
									} else if(o instanceof Short ) {
											stmtPatient.setShort( i, (Short) o);
								    }
								    i++;
								}					    		
					    	}
					    	
					    	rsetPatient = stmtPatient.executeQuery();
			    
						int recordCount = 0;
					if (rsetPatient != null) {
			    	
					 while(rsetPatient.next()) {
			    		recordCount++;
			    		// The check runs before the row is kept, so at most limit rows are
			    		// returned. With a limit of 500, the 501st row throws UserException.
			    		if( recordCount > maxRecordLimit) {
							throw new UserException("Your search has exceeded the maximum allowed records of " + maxRecordLimit  +
							".\nPlease go back and restrict your search criteria.");   
			    		}
						// One institution lookup per row, by the INSTITUTION_KEY column of the
						// view.
						InstitutionDTO rosterInstitution =
								InstitutionDAO.getInstitutionByKey(rsetPatient.getString("INSTITUTION_KEY"));
			    		PatientSearchResultDTO curPatient = new PatientSearchResultDTO(rsetPatient.getLong(DB_PATIENT_KEY));

			    		curPatient.setRosterInstitution(rosterInstitution);
			    		curPatient.getPatientInfo().setLastName(rsetPatient.getString(DB_LAST_NAME));
			    		curPatient.getPatientInfo().setFirstName(rsetPatient.getString(DB_FIRST_NAME));
			    		curPatient.getPatientInfo().setMiddleName(rsetPatient.getString(DB_MIDDLE_NAME));
			    		curPatient.getPatientInfo().setSuffix(rsetPatient.getString(DB_SUFFIX));
			    		curPatient.getPatientInfo().setPrefix(rsetPatient.getString(DB_PREFIX));
			    		curPatient.getPatientInfo().setSocialSecurityNumber( rsetPatient.getInt(DB_SSN));
			    		curPatient.setICN(rsetPatient.getString(DB_ICN));
			    		
						curPatient.getPatientInfo().setBirthDate(rsetPatient.getDate(DB_BIRTH_DATE));
						curPatient.getPatientInfo().setDateOfDeath(rsetPatient.getDate(DB_DEATH_DATE));

			    		curPatient.setDefaultClaimNumber(rsetPatient.getString("DEFAULT_CLAIM_NUMBER"));
			    		curPatient.getPatientType().setCode(rsetPatient.getString("PATIENT_TYPE_KEY"));
			    		curPatient.getPatientType().setDescription(rsetPatient.getString("PATIENT_TYPE_DESCRIPTION"));
			    		
			    		String activeYnString = rsetPatient.getString("ACTIVE_YN");
			    		boolean active = false;
			    		// 'Y' or 'T' in either case counts as active. NULL and every other value
			    		// count as inactive.
			    		if ("y".equalsIgnoreCase(activeYnString) || "t".equalsIgnoreCase(activeYnString)) {
			    			active = true;
			    		}
			    		
			    		curPatient.setActive(active);		    		
			    		
			    		String icnChangeNotificationStr = rsetPatient.getString("ICN_CHANGE_NOTIFICATION");
		    			char icnChangeNotification = 0;
		    			if (icnChangeNotificationStr != null && !"".equals(icnChangeNotificationStr))
		    				icnChangeNotification = icnChangeNotificationStr.charAt(0);
		    			curPatient.setIcnChangeNotification(icnChangeNotification);
			    		
			    		// Set the address information
			    		AddressDTO currentAddress = new AddressDTO(rsetPatient.getLong("PATIENT_ADDRESS_KEY"),
								Util.nullToEmpty(rsetPatient.getString("ADDRESS_TYPE_KEY")),
								new AddressBO(
									Util.nullToEmpty(rsetPatient.getString("ADDRESS1")),
									Util.nullToEmpty(rsetPatient.getString("ADDRESS2")),
									Util.nullToEmpty(rsetPatient.getString("ADDRESS3")),
									Util.nullToEmpty(rsetPatient.getString("CITY")),
									Util.nullToEmpty(rsetPatient.getString("STATE")),
									Util.nullToEmpty(rsetPatient.getString("ZIP")),
									Util.nullToEmpty(rsetPatient.getString("COUNTY")),
									Util.nullToEmpty(rsetPatient.getString("COUNTRY"))
								)
						);
			    		// Every result gets an AddressDTO. With the outer join in
			    		// patientSearchQuery, a patient without a mailing address gets key 0,
			    		// because getLong returns 0 for NULL, and empty strings for the text
			    		// fields.
			    		curPatient.setMailingAddress(currentAddress);

			    		rows.add(curPatient);
		    		}// if rows in patient result set
					
		    		log.debug("Patients in result set: {}", rows.size());
		    		patients = rows.toArray(new PatientSearchResultDTO[0]);

				} // if patient rows returned
				
					} catch (SQLException se) {
			    		log.error("SQLException running query: " + queryStr, se);
			    		throw new SQLException( "Error searching database");
					} catch (Exception e) {
			    		// Other exceptions, such as the UserException for too many rows, are
			    		// rethrown unchanged.
			    		throw e;
					} finally {
						DAOUtil.close(rsetPatient);
						DAOUtil.close(stmtPatient);
						// This method opened the connection, so it is closed here on every path.
						DAOUtil.close(conn);
			    	}
					
		    	return patients;
	 }
}
