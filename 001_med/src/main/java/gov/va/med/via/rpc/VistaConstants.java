package gov.va.med.via.rpc;

public class VistaConstants
{
    
    //out of band context names
    public static final String CAPRI_CONTEXT = "VIAB WEB SERVICES OPTION";
    
    /**
     * The CAPRI, CPRS and BCMA contexts hold the same option name but are separate constants, so
     * editing one leaves the other two unchanged.
     */
    public static final String CPRS_CONTEXT = "VIAB WEB SERVICES OPTION";
    
    public static final String BCMA_CONTEXT = "VIAB WEB SERVICES OPTION";
    
    public static final String HEALTHSHARE_CONTEXT = "HEALTHSHARE CONTEXT";

    /**
     * File numbers are kept as strings so decimal forms such as "200.19" pass through exactly,
     * with no floating-point rounding.
     */
    public static final String DELEGATED_OPTIONS_FILE = "200.19";

    public static final String MENU_OPTIONS_FILE = "200.03";

    /**
     * These markers bracket the data, error and help sections of a response. Each begin marker
     * must pair with its own end marker.
     */
    public static final String BEGIN_DATA = "[BEGIN_diDATA]";

    public static final String END_DATA = "[END_diDATA]";

    public static final String MISC = "[Misc]";

    public static final String BEGIN_ERRS = "[BEGIN_diERRORS]";

    public static final String END_ERRS = "[END_diERRORS]";

    public static final String BEGIN_HELP = "[BEGIN_diHELP]";

    public static final String END_HELP = "[END_diHELP]";

    /**
     * Unlike the di markers above, the IENs and ID-values markers have no square brackets.
     */
    public static final String BEGIN_IENS = "BEGIN_IENs";

    public static final String END_IENS = "END_IENs";

    public static final String BEGIN_IDVALS = "BEGIN_IDVALUES";

    public static final String END_IDVALS = "END_IDVALUES";

    public static final String UNPACKED_NO_RESULTS = "0^*^0^";

    /**
     * Order action codes - both uppercase short-codes and lowercase do not
     * exist...XX is the code for changing an order prior to signature
     */
    public static final String OA_COPY = "RW"; //Renew (copies one order but doesn't discontinue the first order)

    public static final String OA_CHANGE = "XX"; //Change an order

    public static final String OA_RENEW = "RN"; //Renwe (copies and automatically discontinues first order)

    public static final String OA_HOLD = "HD"; //Hold an order

    public static final String OA_DC = "DC"; //Discontinue an order

    public static final String OA_UNHOLD = "RL"; //Release an order from hold

    public static final String OA_FLAG = "FL"; //Flag an order

    public static final String OA_UNFLAG = "UF"; //Unflag an order (different from OA_RELEASE)

    public static final String OA_COMPLETE = "CP"; //Complete

    public static final String OA_ALERT = "AL"; //Send an alert to the nurses

    public static final String OA_REFILL = "RF"; //Refill

    public static final String OA_VERIFY = "VR"; //Verify

    public static final String OA_CHART = "CR"; //Chart Copy of Orders

    public static final String OA_RELEASE = "RS"; //Release from Service

    public static final String OA_SIGN = "ES"; //Sign

    public static final String OA_ONCHART = "OC"; //Complete on Chart

    public static final String OA_COMMENT = "CM"; //Complete with Comment

    /**
     * This code has three letters where every other action code has two. Code that assumes a fixed
     * width of two will not match it.
     */
    public static final String OA_TRANSFER = "XFR"; //Transfer

    public static final String OA_CHGEVT = "EV"; //Change Release Event

    public static final String OA_EDREL = "MN"; //Edit Release Event

    /**
     * Signature status
     */
    public static final String SS_ONCHART = "0"; //Completed on Chart

    public static final String SS_ESIGNED = "1"; //ESignature Obtained

    public static final String SS_UNSIGNED = "2"; //ESignature Not Obtained

    public static final String SS_NOTREQD = "3"; //ESignature Not Required

    /**
     * Codes 4 to 6 are not defined here. All status codes are strings, so compare them with
     * equals, not numerically.
     */
    public static final String SS_DIGSIG = "7"; //Digitally Signed

    /**
     * Release status
     */
    public static final String RS_HOLD = "0"; //Held

    public static final String RS_RELEASE = "1"; //Released from Service

    /**
     * No order reason codes - the button that displays the code in front of
     * order text is the letter "W"
     */
    public static final String NO_PROVIDER = "E";

    public static final String NO_VERBAL = "V";

    public static final String NO_PHONE = "P";

    public static final String NO_POLICY = "I";

    public static final String NO_WRITTEN = "W";

    /**
     * Special File numbers for datatype LookupSpecialNode
     */
    public static final String SURGERY_130 = "^SRF(";
    
    /**
     * These global roots end open, with "(" or ",", so a subscript can be appended directly.
     */
    public static final String LABS_60 = "^LAB(60,";

    /**
     * Miscellaneous Constants
     */
    public static final String CONCAT_STR = "_\"^\"_";

    /**
     * Constants - not Vista Values
     */
    public static final String MEDICAL_CENTER_DIVISION = "40.8";

    /**
     * These are file numbers in the same string form, such as "405.1", not VistA values
     * themselves.
     */
    public static final String FACILITY_MOVEMENT_TYPES = "405.1";

    public static final String MAS_MOVEMENT_TYPES = "405.2";

    public static final String PTF_SPECIALTIES = "42.4";

    public static final String SERVICES = "49";

    public static final String WARD_LOCATIONS = "42";

    public static final String ROOM_BEDS = "405.4";

    public static final String CLINIC_STOPS = "40.7";

    public static final String LOCATION_TYPES = "40.9";

    public static final String INSTITUTIONS = "4";

    public static final String APPT_TYPES = "409.1";

    public static final String CANCELATION_REASONS = "409.2";
    
    public static final String TREATING_SPECIALTY = "45.7";
    
    public static final String ORDER_STATUS = "100.01";
    
    public static final String SECURITY_KEY = "19.1";
    
    public static final String MH_RESULTS = "601.92";
    
    public static final String MH_ADMINISTRATIONS = "601.84";
	
	public static final String MH_TESTS_AND_SURVEYS = "601.71";

    /**
     * This constant and the next are option keywords, not file numbers, despite sitting in this
     * block.
     */
    public static final String INCLUDE_SSN = "SSN";
    
    public static final String ACTIVE_USERS_PAGING = "ACTIVE_PAGING";
}
