package gov.va.med.web.ssoi.core.model;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for errorCodeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="errorCodeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="COULD_NOT_CREATE_A_URL"/>
 *     &lt;enumeration value="CONFIDENTIALITY_SENSITIVE_RECORD_ACCESS_EXCEPTION"/>
 *     &lt;enumeration value="VIA_OPERATION_FAILED"/>
 *     &lt;enumeration value="VIA_CONSTRAINT_VIOLATED"/>
 *     &lt;enumeration value="ROOT_CAUSE_MSG"/>
 *     &lt;enumeration value="METHOD_NOT_IMPLEMENTED"/>
 *     &lt;enumeration value="MISSING_DUZ_EXCEPTION"/>
 *     &lt;enumeration value="VIA_AUDIT_LOG_ERROR"/>
 *     &lt;enumeration value="TRANSACTION_WORK_EXCEPTION"/>
 *     &lt;enumeration value="MULTIPLE_USER_EXCEPTION"/>
 *     &lt;enumeration value="MULTIPLE_PATIENT_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_IEN_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_NOT_SAVED_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_INVALID_SIGNATURE_PERMISSION_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_USER_NOT_AUTHORIZED_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_INVALID_SIGNATURE_EXCEPTION"/>
 *     &lt;enumeration value="NOTE_CANNOT_UNLOCK_CONSULT"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_CREATE_NOTE"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_LOCK_NOTE"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_LOCK_ORDER"/>
 *     &lt;enumeration value="NOTE_ERROR_UPDATING_NOTE"/>
 *     &lt;enumeration value="NOTE_ERROR_CLOSING_NOTE"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_SET_NOTE_TEXT"/>
 *     &lt;enumeration value="NOTE_INDEX_OUT_OF_BOUNDS"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_LINK_PRF_NOTE"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_LINK_PRF_NOTE_REASON"/>
 *     &lt;enumeration value="NOTE_UNABLE_TO_UNLOCK_NOTE"/>
 *     &lt;enumeration value="NOTE_CANNOT_CREATE_SURGERY_NOTE"/>
 *     &lt;enumeration value="NOTE_ONE_PER_VISIT"/>
 *     &lt;enumeration value="NOTE_MISSING_CONSULT_IEN"/>
 *     &lt;enumeration value="NOTE_MISSING_PRF_IEN"/>
 *     &lt;enumeration value="NOTE_MISSING_COSIGNER"/>
 *     &lt;enumeration value="INVALID_CANCEL_REASON"/>
 *     &lt;enumeration value="INACTIVE_CANCEL_REASON"/>
 *     &lt;enumeration value="INVALID_CODE_FOR_CANCEL_REASON"/>
 *     &lt;enumeration value="MISSING_ADT_PATIENT"/>
 *     &lt;enumeration value="WORK_EXCEPTION"/>
 *     &lt;enumeration value="WORK_EXCEPTION_WITH_CLIENT_MESSAGES"/>
 *     &lt;enumeration value="READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES"/>
 *     &lt;enumeration value="READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_DUZEXCEPTION"/>
 *     &lt;enumeration value="READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_EXCEPTION"/>
 *     &lt;enumeration value="READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_HSEXCEPTION"/>
 *     &lt;enumeration value="BMS_EXCEPTION"/>
 *     &lt;enumeration value="LOGIN_UNABLE_TO_DETERMINE_PROVIDER_DUZ"/>
 *     &lt;enumeration value="LOGIN_UNABLE_TO_GET_USER_INFO"/>
 *     &lt;enumeration value="LOGIN_NO_USER_ID_FOR_SITE"/>
 *     &lt;enumeration value="LOGIN_UNABLE_TO_GET_USER_SSN"/>
 *     &lt;enumeration value="DAO_EXCEPTION_MISSING_ICN"/>
 *     &lt;enumeration value="DAO_EXCEPTION_UNFOUND_DFN"/>
 *     &lt;enumeration value="DAO_EXCEPTION_MISSING_DFN"/>
 *     &lt;enumeration value="DAO_EXCEPTION_MISSING_PATIENT"/>
 *     &lt;enumeration value="DAO_EXCEPTION_UNFOUND_LRDFN"/>
 *     &lt;enumeration value="VALIDATION_EXCEPTION"/>
 *     &lt;enumeration value="SECURITY_EXCEPTION"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "errorCodeEnum")
@XmlEnum
public enum ErrorCodeEnum {

    /**
     * Each constant's name is its XML value. Renaming a constant changes what is written and
     * accepted on the wire, and a new value needs both a constant here and a schema entry.
     */
    COULD_NOT_CREATE_A_URL,
    CONFIDENTIALITY_SENSITIVE_RECORD_ACCESS_EXCEPTION,
    VIA_OPERATION_FAILED,
    VIA_CONSTRAINT_VIOLATED,
    ROOT_CAUSE_MSG,
    METHOD_NOT_IMPLEMENTED,
    MISSING_DUZ_EXCEPTION,
    VIA_AUDIT_LOG_ERROR,
    TRANSACTION_WORK_EXCEPTION,
    MULTIPLE_USER_EXCEPTION,
    MULTIPLE_PATIENT_EXCEPTION,
    NOTE_IEN_EXCEPTION,
    NOTE_NOT_SAVED_EXCEPTION,
    NOTE_INVALID_SIGNATURE_PERMISSION_EXCEPTION,
    NOTE_USER_NOT_AUTHORIZED_EXCEPTION,
    NOTE_INVALID_SIGNATURE_EXCEPTION,
    NOTE_CANNOT_UNLOCK_CONSULT,
    NOTE_UNABLE_TO_CREATE_NOTE,
    NOTE_UNABLE_TO_LOCK_NOTE,
    NOTE_UNABLE_TO_LOCK_ORDER,
    NOTE_ERROR_UPDATING_NOTE,
    NOTE_ERROR_CLOSING_NOTE,
    NOTE_UNABLE_TO_SET_NOTE_TEXT,
    NOTE_INDEX_OUT_OF_BOUNDS,
    NOTE_UNABLE_TO_LINK_PRF_NOTE,
    NOTE_UNABLE_TO_LINK_PRF_NOTE_REASON,
    NOTE_UNABLE_TO_UNLOCK_NOTE,
    NOTE_CANNOT_CREATE_SURGERY_NOTE,
    NOTE_ONE_PER_VISIT,
    NOTE_MISSING_CONSULT_IEN,
    NOTE_MISSING_PRF_IEN,
    NOTE_MISSING_COSIGNER,
    INVALID_CANCEL_REASON,
    INACTIVE_CANCEL_REASON,
    INVALID_CODE_FOR_CANCEL_REASON,
    MISSING_ADT_PATIENT,
    WORK_EXCEPTION,
    WORK_EXCEPTION_WITH_CLIENT_MESSAGES,
    READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES,
    READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_DUZEXCEPTION,
    READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_EXCEPTION,
    READ_WORK_EXCEPTION_WITH_CLIENT_MESSAGES_FOR_HSEXCEPTION,
    BMS_EXCEPTION,
    LOGIN_UNABLE_TO_DETERMINE_PROVIDER_DUZ,
    LOGIN_UNABLE_TO_GET_USER_INFO,
    LOGIN_NO_USER_ID_FOR_SITE,
    LOGIN_UNABLE_TO_GET_USER_SSN,
    DAO_EXCEPTION_MISSING_ICN,
    DAO_EXCEPTION_UNFOUND_DFN,
    DAO_EXCEPTION_MISSING_DFN,
    DAO_EXCEPTION_MISSING_PATIENT,
    DAO_EXCEPTION_UNFOUND_LRDFN,
    VALIDATION_EXCEPTION,
    /**
     * The semicolon ends the constant list, because methods follow.
     */
    SECURITY_EXCEPTION;

    /**
     * Returns the constant name, so it matches the schema string exactly.
     */
    public String value() {
        return name();
    }

    /**
     * valueOf is exact and case-sensitive. An unknown string throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static ErrorCodeEnum fromValue(String v) {
        return valueOf(v);
    }

}
