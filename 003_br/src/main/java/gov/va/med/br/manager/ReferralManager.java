/*
 * Exposes static referral operations: type and status code lookups, referral search, and saving
 * referrals, statuses and notes. Each one delegates to a newly created ReferralsDAO or
 * ReferralStatusDAO. Most methods follow one pattern: record a start time, call the DAO inside
 * try, set a success flag only once the call returns, and write an audit entry in finally so
 * failures are audited too. getCriteriaRefNotifications combines several of these lookups with
 * application properties to build a default search, which getReferrals(UserDTO) runs.
 * createReferralNotification wraps such a result list in a NotificationDTO.
 */
package gov.va.med.br.manager;

import gov.va.med.br.auditing.AuditTrail;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.DAOUpdateException;
import gov.va.med.br.dao.ReferralStatusDAO;
import gov.va.med.br.dao.ReferralsDAO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.util.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReferralManager {

    private static final Logger log =
        LogManager.getLogger(ReferralManager.class);


    /**
     * Loads the status codes for one type string and is called by getCriteriaRefNotifications once
     * per configured status type. Each call writes its own audit entry, so a property listing
     * three types produces three entries per criteria build.
     */
    private static List<ReferralStatusCodeDTO> getStatusCodes(String type,
        UserDTO caller) throws DAOConnectionException, DAORetrievalException {
      
        String trans_type = "USER_NOTIFICATION_GET";
        int recordsFound = 0;
        ReferralStatusDAO dao = new ReferralStatusDAO();
        List<ReferralStatusCodeDTO> retVal = new ArrayList<ReferralStatusCodeDTO>();
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            retVal = dao.getStatusCodes(type);
            success = true;
        } finally {
            // Division is always passed as ALL and the station, clinic, patient and text fields as
            // empty strings, the same as in every other audited method in this class.
            AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");
        }

        return retVal;
    }

    /**
     * Returns every referral type. The sort happens only after the audit entry, so a DAO failure
     * propagates before any sorting.
     */
    public static List<ReferralTypeDTO> getAllReferralTypes(UserDTO caller) throws DAORetrievalException, DAOConnectionException {
        String trans_type = "REFERRAL_GET_ALL";
        int recordsFound = 0;
        ReferralsDAO dao = new ReferralsDAO();
        List<ReferralTypeDTO> retVal = new ArrayList<ReferralTypeDTO>();
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            retVal = Arrays.asList(dao.getAllTypes(caller));
            success = true;
        }
        finally {
            AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,recordsFound, 
                    System.currentTimeMillis() - startTime, success,"","");
        }
        
        // The comparator swaps its arguments, which reverses ReferralTypeDTO's natural order: if
        // natural order puts A before B, the list ends up as B, A. Sorting works on the fixed-size
        // list from Arrays.asList because sort only replaces elements.
        Collections.sort(retVal, new Comparator<ReferralTypeDTO>() 
        {
            @Override
            public int compare(final ReferralTypeDTO dto1, final ReferralTypeDTO dto2) {
                return dto2.compareTo(dto1);
            }               
        });
        
        return retVal;

    }

    /**
     * Returns the DAO's types for the given service areas without filtering or sorting.
     * getCriteriaRefNotifications later drops any entry whose key is not positive.
     */
    public static List<ReferralTypeDTO> getReferralTypesByServiceAreas(CodeDTO[] serviceAreas, UserDTO caller
        ) throws DAORetrievalException,
                               DAOConnectionException {
        String trans_type = "REFERRAL_GET_TYPES_BY_SERVICE_AREA";       
        int recordsFound = 0;
        ReferralsDAO dao = new ReferralsDAO();
        List<ReferralTypeDTO> retVal = new ArrayList<ReferralTypeDTO>();  
        boolean success = false;        
        long startTime = System.currentTimeMillis();
        try
        {
            retVal = dao.getTypesByServiceAreas(serviceAreas);
            success = true;
        }
        finally
        {
           AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,recordsFound,
                                              System.currentTimeMillis() - startTime,
                                              success,"","");
        }
        
        return retVal;
    }    
   
    /**
     * Builds a notification with id 0, text from the ReferralNotificationText property and the
     * label Referrals_List, then attaches the referral list as its payload. No DAO is called and
     * nothing is audited.
     */
    public static NotificationDTO createReferralNotification(List<ReferralBaseDTO> referrals)
    {
          NotificationDTO not = new NotificationDTO(0L, ApplicationProperties.getProperty("ReferralNotificationText"), "Referrals_List");
          not.setObject(referrals);
          return not;
    }
    
    /**
     * Builds the default search. The receiving institutions are all of the user's institutions,
     * the date range ends now, and the statuses and types come from configuration and the user's
     * service areas. Any exception from the lookups it triggers reaches the caller.
     */
    public static ReferralSearchCriteriaDTO getCriteriaRefNotifications(UserDTO user) throws UserException, DAOConnectionException, DAORetrievalException
    {        
        //Criteria Object for find ALL In Search                    
        ReferralSearchCriteriaDTO criteria = new ReferralSearchCriteriaDTO();
        long [] allTypeArray = {0};
        user.getInstitutions();
        // Copies each institution id in order, so institutions with ids 5 and 9 give {5, 9}, and
        // an empty institution array gives an empty key array.
        long [] toInstutitionKeys = new long[user.getInstitutions().length];
        for (int i = 0; i < user.getInstitutions().length; i++) {
            toInstutitionKeys[i] = user.getInstitutions()[i].getId();
        }
        
        criteria.setToInstitutionKeys(toInstutitionKeys);
                        
        criteria.setInitiatingAreaKeys(allTypeArray);
        
        Date toDate = new Date();
        // Integer.parseInt throws NumberFormatException if the property value is null or not an
        // integer.
        int daysBackForStartDate =
        Integer.parseInt(ApplicationProperties.getProperty("ReferralAutoSearchDaysBackToInclude"));
        // The offset is negated so the range reaches back in time: with the property set to 30,
        // fromDate is 30 days before toDate.
        Date fromDate = Util.getDateFromOffset(toDate, -daysBackForStartDate);                        
        criteria.setToDate(toDate);
        criteria.setFromDate(fromDate);
        
        String statusTypesString = ApplicationProperties.getProperty("ReferralAutoSearchStatusTypes");
        // Splitting on commas does not trim, so a value such as A, B yields a second part with a
        // leading space, and that part goes to getStatusCodes unchanged.
        String []statusTypesParts = statusTypesString.split(",");
        List<ReferralStatusCodeDTO> statuses = new ArrayList<ReferralStatusCodeDTO>();
        for (String part : statusTypesParts)
        {
            statuses.addAll(getStatusCodes(part,user));
        }
        for (ReferralStatusCodeDTO status : statuses)
        {
            // Only codes with a positive key go into the criteria; keys of zero or below are
            // skipped.
            if(status.getKey() > 0)
            {
                criteria.getReferralStatuses().add(status);
            }
        }
           
        List<ReferralTypeDTO> types = getReferralTypesByServiceAreas(user.getServiceAreas(), user);
        for (ReferralTypeDTO type : types)
        {
            // Applies the same positive-key filter to types, so a type with key 0 is left out of
            // the criteria.
            if(type.getReferralTypeKey() > 0)
            {
                criteria.getReferralTypes().add(type);
            }
        }
        
       return criteria; 
     }
    
    /**
     * Builds the default criteria for the user and runs the search with them. This method writes
     * no audit entry of its own; the only entries come from the lookups made while building the
     * criteria.
     */
    public static List<ReferralBaseDTO> getReferrals (UserDTO user) throws UserException, DAOConnectionException, DAORetrievalException
    {
        ReferralSearchCriteriaDTO criteria = getCriteriaRefNotifications(user);
        return getReferrals(criteria, user);  
                
    }
    
    public static List<ReferralBaseDTO> getReferrals (ReferralSearchCriteriaDTO criteria, UserDTO user) throws UserException, DAOConnectionException, DAORetrievalException
    {
  
        List<ReferralBaseDTO> retVal = new ArrayList<ReferralBaseDTO>();
        ReferralsDAO referralDAO = new ReferralsDAO();
        // Casts the DAO search result to ReferralBaseDTO[] and wraps it with Arrays.asList. The
        // returned list is therefore fixed-size, and callers cannot add or remove elements.
        retVal = Arrays.asList((ReferralBaseDTO[])referralDAO.search(criteria, user));
        return retVal;  
    }
    
  
    /**
     * Saves through ReferralsDAO and returns the key the DAO reports. Unlike most methods here, it
     * writes no audit entry itself, and every DAO exception propagates.
     */
    public static long saveReferral(ReferralDTO dto, UserDTO user) throws UserException, DAOConnectionException, DAORetrievalException, DAOUpdateException {
        
        ReferralsDAO referralDAO = new ReferralsDAO();
        long key = referralDAO.save(dto,user); 

        return key;
    }
    public static List<ReferralStatusDTO> getReferralStatues(long referralKey, UserDTO caller)throws DAOConnectionException, DAORetrievalException {
        String trans_type = "REFERRAL_STATUSES_GET";
        int recordsFound = 0;
        ReferralStatusDAO dao = new ReferralStatusDAO();
        List<ReferralStatusDTO> retVal = new ArrayList<ReferralStatusDTO>();
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // Try-with-resources closes the DAO's connection right after the read, before
            // auditing.
            try (Connection conn = dao.getConnection()) {
                retVal = Arrays.asList(dao.getAll(referralKey, caller, conn));
                success = true;
            }
        } catch (SQLException e) {
            log.error("Error closing connection", e);
        } finally {
            AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");
        }
        // Clears the accepted flag to the null character on each status whose description is
        // neither Offered nor Scheduled, compared ignoring case. A null description counts as
        // neither, so that flag is cleared too. This runs after auditing and affects only the
        // returned objects.
        for (ReferralStatusDTO referralStatusDTO : retVal) {
            if (
                !StringUtils.equalsAnyIgnoreCase(referralStatusDTO.getStatusCode().getDescription(), "Offered","Scheduled")){
                referralStatusDTO.setAcceptedYN('\0');
            }
        }
        
        return retVal;
    }
    
    /**
     * Returns the DAO's array for the current status key unchanged; a DAO exception propagates
     * after the audit entry is written with success false.
     */
    public static ReferralStatusCodeDTO[] getValidNextStatusList(long currentStatusKey, UserDTO caller) throws DAOConnectionException, DAORetrievalException {
        String trans_type = "REFERRAL_VALID_NEXT_STATUSES_GET";
        int recordsFound = 0;
        ReferralStatusDAO referralDAO = new ReferralStatusDAO();
        ReferralStatusCodeDTO[] allStatusCodes = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            allStatusCodes = referralDAO.getValidNextStatusList(currentStatusKey, caller); 
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");
        }
        return allStatusCodes;
    }
    
    /**
     * Update and user errors are reported by return value rather than exception:
     * DAOUpdateException or UserException is logged and false is returned. Connection and
     * retrieval exceptions still propagate. The audited success flag matches the returned value.
     */
    public static boolean saveReferralStatus(ReferralStatusDTO dto, UserDTO caller) throws DAOConnectionException, DAORetrievalException {
        String trans_type = "REFERRAL_STATUS_SAVE";
        int recordsFound = 0;
        ReferralStatusDAO dao = new ReferralStatusDAO();
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            dao.save(dto,caller);
            success = true;
        } catch (DAOUpdateException | UserException e) {
            log.error(e.getLocalizedMessage());
        } finally {
            AuditTrail.tryLogTransaction(caller, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");            
        }       
        return success;
        
    }
    
    /**
     * Returns the note text from the DAO; any DAO exception propagates after the audit entry is
     * written.
     */
    public static String getReferralNotes(long referralKey, UserDTO user) throws UserException, DAOConnectionException, DAORetrievalException, DAOUpdateException 
    {
        String trans_type = "REFERRAL_NOTES_GET";
        int recordsFound = 0;
        ReferralsDAO referralDAO = new ReferralsDAO();
        String referralNotes= "";
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            referralNotes = referralDAO.getReferralNote(referralKey,user);
            success = true;    
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");               
        }

        return referralNotes;
    }
    
    /**
     * Throws none of the DAO's checked exceptions: all four are caught and logged, and the boolean
     * result tells the caller whether the note was added.
     */
    public static boolean saveReferralNotes(long referralKey, String newNoteText, UserDTO user)
    {        
        String trans_type = "REFERRAL_SAVE_NOTE";
        int recordsFound = 0;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            ReferralsDAO referralDAO = new ReferralsDAO();
            referralDAO.addReferralNote(referralKey, newNoteText,user);
            success = true;
        } catch (DAOUpdateException | DAORetrievalException | DAOConnectionException | UserException e) {
            log.error(e.getLocalizedMessage());

        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");                 
        }
        
        return success;
    }
    
    public static ReferralStatusCodeDTO[] getAllStatusCodes(UserDTO user) throws DAORetrievalException {
        String trans_type = "GET_ALL_STATUS_CODES";  
        int recordsFound = 0;
        ReferralStatusDAO referralDAO = new ReferralStatusDAO();
        ReferralStatusCodeDTO[] allStatusCodes = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try{
            // The DAO result is cast to ReferralStatusCodeDTO[], and the array is returned as it
            // is after auditing.
            allStatusCodes = (ReferralStatusCodeDTO[])referralDAO.getAllStatusCodes(user);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");  
        }

        return allStatusCodes;
    }
    
    public static ReferralStatusCodeDTO[] getReferralStatusCodesByServiceAreas(UserDTO user, CodeDTO[] serviceAreas) 
        throws DAORetrievalException {
        String trans_type = "GET_STATUS_CODES";  
        int recordsFound = 0; 
        ReferralStatusDAO referralDAO = new ReferralStatusDAO();
        ReferralStatusCodeDTO[] referralStatusCodes =null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // Passes the user and service areas to the DAO and returns its array unchanged. If the
            // DAO throws, the audit entry is written with success false and the exception
            // propagates.
            referralStatusCodes = referralDAO.getReferralStatusCodes(user, serviceAreas);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");              
        }

        return referralStatusCodes;
    }
    
    public static CodeDTO[] getAllStatusChangeReasonsList(UserDTO user) throws DAORetrievalException {
        String trans_type = "GET_ALL_STATUS_CHANGE_REASON_LIST";  
        int recordsFound = 0; 
        ReferralStatusDAO referralDAO = new ReferralStatusDAO();
        CodeDTO[] statusCodes = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // Fetches every status change reason with no filter and returns the DAO's array as it
            // is.
            statusCodes = referralDAO.getAllStatusChangeReasonsList(user);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");              
        }

        return statusCodes;        
    }
    
    public static CodeDTO[] getStatusChangeReasons(long statusCodeKey, UserDTO user) throws DAORetrievalException {
        String trans_type = "GET_ALL_STATUS_CHANGE_REASON_PER_CODE";  
        int recordsFound = 0; 
        ReferralStatusDAO referralDAO = new ReferralStatusDAO();
        CodeDTO[] statusCodes = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // Fetches the change reasons for one status code key and returns the DAO's array as it
            // is.
            statusCodes = referralDAO.getStatusChangeReasonsList(statusCodeKey, user);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");              
        }

        return statusCodes;        
    }    
    
    public static ReferralDTO getReferralByKey(long referralKey, UserDTO user) throws DAORetrievalException, DAOConnectionException {
        String trans_type = "GET_REFERRAL_BY_KEY";  
        int recordsFound = 0; 
        ReferralsDAO referralDAO = new ReferralsDAO();
        ReferralDTO retVal = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // The DAO's get result is cast to ReferralDTO. A DAO exception propagates after
            // auditing with success false.
            retVal = (ReferralDTO) referralDAO.get(referralKey, user);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");              
        }
        
        return retVal;
    }

    public static ReferralStatusDTO getLatestReferralStatus(long referralKey, UserDTO user)
        throws DAORetrievalException, DAOConnectionException {
        String trans_type = "GET_REFERRAL_BY_KEY";  
        int recordsFound = 0; 
        ReferralStatusDAO referralStatusDAO = new ReferralStatusDAO();
        ReferralStatusDTO retVal = null;
        boolean success = false;
        long startTime = System.currentTimeMillis();
        try {
            // Returns the most recent status as reported by the DAO's getLatest, cast to
            // ReferralStatusDTO.
            retVal = (ReferralStatusDTO) referralStatusDAO.getLatest(referralKey, user);
            success = true;
        } finally {
            AuditTrail.tryLogTransaction(user, "ALL", "", "", trans_type,
                                                         recordsFound, System.currentTimeMillis() -
                                                            startTime,success,"","");              
        }
        
        return retVal;
    }

    /**
     * Searches by patient with the end date set to now. No other fields are set here, so the rest
     * of the criteria keep the values ReferralSearchCriteriaDTO's constructor gives them, and the
     * search runs through getReferrals(criteria, user).
     */
    public static List<ReferralBaseDTO> getReferralsForPatient(long patientKey, UserDTO user)
        throws UserException, DAOConnectionException, DAORetrievalException {
      
        ReferralSearchCriteriaDTO criteria = new ReferralSearchCriteriaDTO();
        criteria.setPatientKey(patientKey);
        Date toDate = new Date();
        criteria.setToDate(toDate);
        return getReferrals(criteria, user);
    }


}
