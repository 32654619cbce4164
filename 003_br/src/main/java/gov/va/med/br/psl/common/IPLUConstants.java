/*
 * Holds the string keys, messages, limits and codes shared by the patient lookup code as constants
 * on an interface, so a class such as PLUUtil that implements it can use them unqualified. Many
 * values are names matched elsewhere by exact, case-sensitive equality: session attribute names,
 * resource-bundle keys, RPC names and RPC parameter keys. A changed value must therefore match the
 * name on the other side. These are compile-time constants, so classes compiled against them keep
 * copies of the values and must be rebuilt after a change.
 */
package gov.va.med.br.psl.common;

/**
 * Defines the constants used in this application.
 */
public interface IPLUConstants
{
    public static final String DATA_ACCESS_TYPE = "dataAccessType";
    public static final String VISTALINK_ACCESS = "vistalink";
    public static final String CACHE_ACCESS = "cache";

    // Session attributes that are to be cleared.
    public static final String[] SESSION_ATTRIBUTES =
    {
        "ERROR_BEAN_SESSION_STRING", "ALERT_TRANSFER_OBJECT",
        "NUM_RECORD_RETURNED", "SearchValueObject", "AlertValueObject",
        "FilterVO", "PLUserBean", "ErrorBean",
        "PLU_PREFERENCES_BEAN", "searchForm" 
    };

    public static final String PLU_HTTP_SESSION_OBJECT =
        "PLU_HTTP_SESSION_OBJECT";

    public static final String FORWARD_TO_SUCCESS = "success";
    public static final String FORWARD_TO_ALERT = "alert";
    public static final String FORWARD_TO_ERROR = "error";
    public static final String FORWARD_TO_SEARCH = "search";
    public static final String FORWARD_TO_USER_SEARCH = "user_search";
    public static final String FORWARD_TO_HOST = "host";

    public static final String SESSION_EXPIRED_ERROR_MESSAGE =
        "Your session has expired, please sign on again.";

    /**
     * Same value as one entry of SESSION_ATTRIBUTES, so PLUUtil.clearHttpSession removes the
     * attribute stored under this key.
     */
    public static final String ERROR_BEAN_SESSION_STRING =
        "ErrorBean";
    /**
     * Not among the SESSION_ATTRIBUTES entries, which list "PLUserBean" instead, so
     * PLUUtil.clearHttpSession leaves an attribute stored under this key in the session; the same
     * holds for the ITUserBean, icnSearchValue, dfnSearchValue, PatientVO, Administrator and guid
     * keys below.
     */
    public static final String USER_BEAN_SESSION_STRING =
        "userBean";
    public static final String ITUSER_SESSION_BEAN =
        "ITUserBean";
    public static final String ICN_SEARCH_VALUE_SESSION_STRING =
        "icnSearchValue";
    public static final String DFN_SEARCH_VALUE_SESSION_STRING =
        "dfnSearchValue";
    public static final String PATIENT_LOOKUP_BEAN_SESSION_STRING =
        "PatientVO";
    public static final String IS_ADMINISTRATOR_SESSION_STRING =
        "Administrator";
    public static final String GUID_SESSION_STRING =
        "guid";
    /**
     * AlertValueObject and SearchValueObject (next constant) both appear in SESSION_ATTRIBUTES, so
     * clearHttpSession removes them; that list holds its own literals, so renaming either value
     * here needs the matching list entry changed too.
     */
    public static final String ALERT_TRANSFER_OBJECT =
        "AlertValueObject";
    public static final String SEARCH_TRANSFER_OBJECT =
        "SearchValueObject";

    public static final int NAME_MIN_SIZE = 2;
    public static final int INITIAL_LAST_4_MIN_SIZE = 2;
    public static final int INITIAL_LAST_4_MAX_SIZE = 5;
    public static final int SSN_MIN_SIZE = 9;
    
    /**
     * Inclusive limit used by both PLUUtil.validDatesForSearchByClinic overloads: the day count is
     * the absolute millisecond gap divided by 86400000 with the remainder dropped, so dates 999
     * days apart pass and 1000 days apart fail, in either order, while a gap of 999 days and 23
     * hours still counts as 999.
     */
    public static final int NUM_DAYS_END_TO_START_DATE = 999;
    /**
     * PLUUtil.datePriorToCurrentDate subtracts this many days as 86400000 ms times 90 =
     * 7,776,000,000 ms, a product too large for int, which is why it multiplies by a long.
     */
    public static final int NUM_DAYS_PRIOR_TO_CURRENT_DATE = 90;
    /**
     * Separate from RECENT_PATIENT_LIST_SIZE below, which also holds 10; the two are not linked,
     * so changing one leaves the other as it is.
     */
    public static final int MAX_RECENT_PATIENT_LIST_SIZE = 10;
    
    public static final String INITIAL_CONTEXT_FAILED =
        "Failed to get a initial context.";
    public static final String EJB_LOOKUP_FAILED =
        "Failed to get specified ejb.";
    public static final String EJB_CREATE_FAILED =
        "Failed to create ebj.";
    
    public static final int READ_FROM_XML_FILE = 1;
    public static final String SITE_PREFERENCE_XML_FILE =
        "site-preference.xml";
    
    public static final int MAX_FILTER_LIST_SELECTION_CHARS = 1999;
    public static final String ZERO_LENGTH_STRING = "";
    public static final String HTML_NBSP = "&nbsp;";
    
    public static final String FILTER_BY_PROVIDER = "provider";
    public static final String FILTER_BY_WARD = "ward";
    public static final String FILTER_BY_CLINIC = "clinic";
    public static final String FILTER_BY_SPECIALTY = "specialty";

    public static final int MAX_INSTITUTION_NAME_LENGTH_ALLOWED = 30;
    
    /**
     * Alert IDs run from 1 to 17 with no gaps or repeats; the TOOL_TIP_ strings further down are
     * declared in the same order, but nothing in this interface ties an ID to its tip.
     */
    public static final int SSN_MISSING_ALERT_ID = 1;
    public static final int SIMILAR_PATIENT_ALERT_ID = 2;
    public static final int DECEASED_ALERT_ID = 3;
    public static final int ACCESS_OWN_DATA_ALERT_ID = 4;
    public static final int PATIENT_IS_EMPLOYEE_ALERT_ID = 5;
    public static final int SENSITIVE_RECORD_ALERT_ID = 6;
    public static final int CWAD_ALERT_ID = 7;
    public static final int MPR_ALERT_ID = 8;
    public static final int TEST_PATIENT_ALERT_ID = 9;
    public static final int ENROLLMENT_ALERT_ID = 10;
    public static final int MEANS_TEST_ALERT_ID = 11;
    public static final int LEGACY_ALERT_ID = 12;
    public static final int FFP_ALERT_ID = 13;
    public static final int PATIENT_RECORD_FLAG_ALERT_ID = 14;
    public static final int MERGED_ALERT_ID = 15;    
    public static final int COMBAT_VETERAN_ALERT_ID = 16;
    public static final int BAD_ADDRESS_ALERT_ID = 17;    
    
    //Property keys
    public static final String GET_WARDS = "GetWards";
    public static final String GET_CLINICS = "GetClinics";
    public static final String GET_PROVIDERS = "GetProviders";
    public static final String GET_PATIENTS = "GetPatients";
    public static final String GET_PATIENT_ALERTS = "GetPatientAlerts";
    public static final String GET_TEAM_PERSONAL_LIST = "GetTeamPersonalList";
    /**
     * Resource keys are case-sensitive, so the lower-case first letter of this key and the next
     * must match the properties file exactly, unlike the GetWards style above.
     */
    public static final String GET_TEAM_PERSONAL_PATIENT_LIST = "getTeamPersonalPatientList";
    public static final String GET_DEFAULT_PATIENT_LIST = "getDefaultPatientList";
    // Properties file
    public static final String PATIENT_LOOKUP_PROPERTIES = 
        "PatientLookup";
    /**
     * Equals the bundle name PLUResources loads for getPerpertyValue, and the constant above
     * equals the one it loads for getString and getBoolean; PLUResources holds these names in its
     * own fields, so editing the constants here does not change which bundles it reads.
     */
    public static final String PERSON_LOOKUP_RESOURCES = 
        "PersonLookupResources";
    public static final int DEFAULT_NUM_PATIENTS_PER_PAGE = 10;
    public static final int DEFAULT_MAX_RECORD_RETURNED_FROM_SERVER = 50;
    
    /**
     * A bundle key, not a count: PLUUtil.getNumUsersPerPage reads its value from the PatientLookup
     * bundle and caps the result at 10, and a missing key gives an empty string, which
     * Integer.valueOf rejects with NumberFormatException.
     */
    public static final String NUM_USERS_PER_PAGE =
        "NUM_USERS_PER_PAGE";
    public static final String MAX_RECORD_RETURNED =
        "MAX_RECORD_RETURNED";
    
    public static final int DEFAULT_CLINIC_FILTER_CACHE = 24;
    public static final int DEFAULT_WARD_FILTER_CACHE = 24;
    public static final int DEFAULT_PROVIDER_FILTER_CACHE = 24;
    
    /**
     * Defaults are the words Enabled and Disabled, not true or false; Boolean.valueOf (used by
     * PLUResources.getBoolean) and PLUUtil.convertYNToBoolean both return false for either word,
     * so these have to be compared as strings.
     */
    public static final String DEFAULT_GENDER ="Enabled";
    public static final String DEFAULT_PATIENT_TYPE ="Enabled";
    public static final String DEFAULT_PRIMARY_ELIGIBILITY ="Enabled";
    public static final String DEFAULT_VETERAN_STATUS ="Disabled";
    public static final String DEFAULT_ROOM_BED ="Disabled";
    public static final String DEFAULT_WARD ="Disabled";
    public static final String DEFAULT_SERVICE_CONNECTED ="Disabled";
    public static final String DEFAULT_VETERAN_IMAGE ="Enabled";
    
    public static final String TOOL_TIP_SSN_MISSING = "SSN missing in new person file.";
    public static final String TOOL_TIP_SIMILAR_PATIENT = "Similar patients found.";
    public static final String TOOL_TIP_DECEASED_PATIENT = "Deceased patient.";
    public static final String TOOL_TIP_OWN_RECORD = "Access own record.";
    public static final String TOOL_TIP_PATIENT_EMPLOYEE = "Patient is employee.";
    public static final String TOOL_TIP_SENSITIVE_RECORD = "Sensitive record.";
    public static final String TOOL_TIP_CWAD_DATA = "CWAD data exists.";
    public static final String TOOL_TIP_MISSING_PATIENT = "Missing patient.";
    public static final String TOOL_TIP_TEST_PATIENT = "Test patient.";
    public static final String TOOL_TIP_ENTOLLMENT_DATA = "Patient's enrollment data.";
    public static final String TOOL_TIP_MEANS_TEST = "Patient requires a means test.";
    public static final String TOOL_TIP_LEGACY_DATA = "Legacy data warning.";
    public static final String TOOL_TIP_FUGITIVE_FELON = "Fugitive felon.";
    public static final String TOOL_TIP_RECORD_FLAG = "Patient record flag.";
    public static final String TOOL_TIP_MERGED_PATIENT = "Merged patient";
    public static final String TOOL_TIP_COMBAT_VETERAN = "Combat veteran.";
    public static final String TOOL_TIP_BAD_ADDRESS = "Bad address.";
 
    public static final String MESSAGE_TEXT_FOR_INVALID_SEARCH_STRING = "Please enter a valid search string.";
    
  //Credential Constants
    public static final String CREDENTIAL_TYPE_DUZ = "DUZ";
    public static final String CREDENTIAL_TYPE_VPID = "VPID";
    public static final String CREDENTIAL_TYPE_GENERIC = "GENERIC";
    public static final String USER_ID_TYPE = "USER_ID_TYPE";
    public static final String USER_ID = "USER_ID";
    //Veteran image
    public static final String ENABLE_VETERAN_IMAGE = "enableVeteranImage";
    public static final String VETERAN_IMAGE_URL = "veteranImageURL";
    public static final String VETERAN_IMAGE_SERVER = "veteranImageServer";
    //Rpcs
    public static final String RPC_CONTEXT_NAME = "DGRR GUI PATIENT LOOKUP";
    public static final String RPC_NAME_SEARCH = "DGRR PATIENT LOOKUP SEARCH";
    public static final String RPC_NAME_CANCEL = "DGRR CANCEL SEARCH";
    public static final String RPC_NAME_INST_PREF = "DGRR PATIENT LKUP PREFERENCES";
    public static final String RPC_NAME_UPDATE_INST_PREF = "DGRR SET PTLK PREFERENCES";
    public static final String RPC_NAME_ALERTS = "DGRR GET PTLK BUSINESS DATA";
    public static final String RPC_NAME_IDENTIFIER_LIST = "DGRR GET LOOKUP TYPE LIST";
    public static final String RPC_NAME_SENSITIVE_ACCESS = "DGRR SET SENSITIVE ACCESS LOG";
    public static final String RPC_NAME_ADMIN_CHECK = "XUS KEY CHECK";
    //Security RPC types
    public static final String SECURITY_TYPE_VPID = "VPID";
    /**
     * Same values as the CREDENTIAL_TYPE_ constants above, so a string equal to one is also equal
     * to its counterpart in the other group.
     */
    public static final String SECURITY_TYPE_DUZ = "DUZ";
    public static final String SECURITY_TYPE_GENERIC = "GENERIC";
    
    //param keys
    public static final String PARAM_TYPE = "TYPE";
    public static final String PARAM_STARTS_WITH_TEXT = "VALUE";
    public static final String PARAM_COUNT = "MAXNUM";
    public static final String PARAM_VISTA_SITE_NAME = "SITE_OF_INTEREST";
    public static final String PARAM_SECURITYTYPE = "SECURITYTYPE";
    public static final String PARAM_USERDIVISION = "USERDIVISION";
    public static final String PARAM_STATION_NUMBER = "stationNumber";
    public static final String PARAM_ADMIN = "DGRR PLU ADMINISTRATOR";
    public static final String PARAM_GUID = "JOB";
    public static final String PARAM_SEARCH_TYPE = "SEARCH_TYPE";
    public static final String PARAM_SEARCH_VALUE = "SEARCH_VALUE";
    public static final String PARAM_FILTER_TYPE = "FILTER_TYPE";
    public static final String PARAM_FILTER_VALUE = "FILTER_VALUE";
    public static final String PARAM_MAX_NUM_RETURNED = "MAX_PATIENTS";
    public static final String PARAM_DELIMITER = "DELIMITER";
    public static final String PARAM_RPC_VERSION = "VERSION 1";
    public static final String PARAM_CLINIC_STARTDATE = "CLINIC_STARTDATE";
    public static final String PARAM_CLINIC_ENDDATE = "CLINIC_ENDDATE";
    public static final String PARAM_PATIENT_ID_TYPE = "PATIENT_ID_TYPE";
    public static final String PARAM_PATIENT_ID = "PATIENT_ID";
    public static final int RECENT_PATIENT_LIST_SIZE = 10;
    public static final int VPID_LENGTH_WITH_ENCODE = 29;
    public static final int VPID_LENGTH_WITHOUR_ENCODE = 23;
    public static final int VPID_V_POSITION = 16;
}
