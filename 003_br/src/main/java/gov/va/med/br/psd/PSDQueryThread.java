/*
 * Runs one institution's batch of patient ICNs through a PSD demographic query, then writes the
 * returned demographics to the database as the internal system user. When the overnight ADT
 * property is "true", it also saves ADT records built from the same updates. Each of the two
 * stages reports its counts to the PSDSuccessesAndFailuresCallback from its own finally block, so
 * the caller hears about a failed query as well as a failed database update. The class extends
 * Thread but is handed to an executor, which calls run() on a pool thread.
 */
package gov.va.med.br.psd;

import gov.va.med.br.dao.AdtDAO;
import gov.va.med.br.dao.SecurityDAO;
import gov.va.med.br.dto.AdtDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.manager.PSDManager;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.psd.psdInterface.transfer.PatientDemographicUpdateDTO;
import gov.va.med.br.util.ApplicationProperties;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class performs a PSD query for an institution and then updates the database
 * with the results from PSD.  The results are communicated back to the Executor
 * using the callback mechanism. 
 * 
 * 
 */
public class PSDQueryThread extends Thread {
    
    private static final String CLASS_NAME =
        "PSDQueryThread";
    
    private static final Logger log = LogManager.getLogger(PSDQueryThread.class);
    
    private PSDSuccessesAndFailuresCallback callback = null;
    
    private int maxPsdQuerySize = 0;
    
    private String[] icnList = null;
    
    private long institutionNumber = 0;
    
    private String proxyUserName = "";    

    
    public PSDQueryThread(long institution,
            Collection icnList,
            int maxPsdQuerySize, 
            PSDSuccessesAndFailuresCallback callback,
            String proxyUserName) {
        
        // toArray with a typed String array throws ArrayStoreException if any element is not a
        // String, so the collection must hold only ICN strings.
        this.icnList = (String[])icnList.toArray(new String[icnList.size()]);
        this.maxPsdQuerySize = maxPsdQuerySize;
        this.callback = callback;
        this.institutionNumber = institution;
        this.proxyUserName = proxyUserName;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        
        final String func = "PSDQueryThread.run";

        // Both counts start at zero and the query stage never sets successes, so its report
        // carries zero successes, and failures only when the query throws.
        int successes = 0;
        int failures = 0;
        PatientDemographicUpdateDTO[] demographicUpdateArray = null;
        
        try {
            
            demographicUpdateArray =
                PSDManager.getDemographicUpdates(
                    icnList,
                    institutionNumber,
                    proxyUserName);
            
        } catch (Exception e) {
            
            log.error(
               "PSDQueryThread.run -> Unable to query PSD for demographic updates.  Unable to initialize QueryThread.", e);
            // A failed query counts every ICN in the batch as a failure, e.g. a batch of 40 ICNs
            // reports 0 successes and 40 failures; the return skips the database stage, but the
            // finally below still reports first.
            failures = this.icnList.length;
            return;
            
        } finally {
            
            this.callback.successesAndFailures(
               this.institutionNumber, successes, failures);
        }
        
        try {

            // Locate the System user
            UserDTO psdUser = SecurityDAO.getInternalSystemUser(new UserDTO());
            
            PatientManager patientManager = new PatientManager();
            // updatePatientDemographics returns how many updates it could not apply and the rest
            // count as successes, e.g. 50 returned updates with 3 failures give 47 successes.
            failures =
                patientManager.updatePatientDemographics(
                    demographicUpdateArray, psdUser);
            successes = demographicUpdateArray.length - failures;
            log.debug("PSDQueryThread.run -> Updated patient demographics in the database");
            
            // Retrieve overnight ADT updates enabled property
            String adtUpdateEnabledStr = ApplicationProperties.getProperty("OvernightADTUpdatesEnabled");
            // Calling equalsIgnoreCase on the literal gives false for a missing (null) property,
            // so ADT saving stays off unless the property reads true in any letter case.
            if("true".equalsIgnoreCase(adtUpdateEnabledStr)){
                log.info("PSDQueryThread.run -> Overnight ADT Updates are enabled in the application properties file.");
                // The ADT records come from the same PSD results and are saved as the same system
                // user, after the demographics are written.
                AdtDTO[] adtDTOs = createAdtDTOs(demographicUpdateArray);
                AdtDAO adtDAO = new AdtDAO();
                adtDAO.save(adtDTOs, psdUser);
            }else{
                log.warn("PSDQueryThread.run -> Overnight ADT Updates are disabled in the application properties file.");
            }

        } catch (DAOConnectionException e) {
            
            log.error(
                "PSDQueryThread.run -> Unable to update patient demographics in the BR database.  Unable to initialize Delegate.", e);
            // Failures is set to the whole returned batch before the finally reports, so a
            // database error counts every update in the batch as failed.
            failures = demographicUpdateArray.length;
            return;

        } catch (Exception e) {
            
            // Covers errors from the system user lookup, the demographic update and the ADT save
            // alike.
            log.error("PSDQueryThread.run -> Unable to update patient demographics in the BR database.", e);
            failures = demographicUpdateArray.length;
            return;
            
        } finally {
            
            // Reports the database-stage counts; values set in the catch blocks are seen here
            // because the finally runs after them.
            this.callback.successesAndFailures(
               this.institutionNumber, successes, failures);
        }
    }


   /**
    * Creates an array of AdtDTOs from an array of PatientDemographicUpdateDTOs.
    * 
    * @param demographicUpdatesArray the array of PatientDemographicUpdateDTOs to use for the creation
    * of AdtDTOs.
    * @return an array of AdtDTOs.
    */
   private AdtDTO[] createAdtDTOs(PatientDemographicUpdateDTO[] demographicUpdatesArray){
       
       AdtDTO[] adtDTOs = null;
       
       ArrayList<AdtDTO> adtList = new ArrayList<AdtDTO>();
       
       // Builds one AdtDTO per update, in the same order; an empty input array yields an empty
       // result.
       for(int i = 0; i < demographicUpdatesArray.length; i++){
           AdtDTO currentAdtDTO = new AdtDTO();
           currentAdtDTO.setPatientIcn(demographicUpdatesArray[i].getICN());
           currentAdtDTO.setService(demographicUpdatesArray[i].getService());
           currentAdtDTO.setRoomBed(demographicUpdatesArray[i].getRoomBed());
           currentAdtDTO.setTreatingSpecialty(demographicUpdatesArray[i].getTreatingSpecialty());
           currentAdtDTO.setProvider(demographicUpdatesArray[i].getProvider());
           currentAdtDTO.setAttendingPhysician(demographicUpdatesArray[i].getAttendingPhysician());
           currentAdtDTO.setWardLocation(demographicUpdatesArray[i].getWardLocation());  
           currentAdtDTO.setLodgerWardLocation(demographicUpdatesArray[i].getLodgerWardLocation());  
           // The PSD current movement and current admission values become the ADT movement and
           // admission dates.
           currentAdtDTO.setCurrentMovementDate(demographicUpdatesArray[i].getCurrentMovement());
           currentAdtDTO.setDischargeDate(demographicUpdatesArray[i].getDischargeDate());           
           currentAdtDTO.setAdmissionDate(demographicUpdatesArray[i].getCurrentAdmission());
           
           adtList.add(currentAdtDTO);
       }
       
       int adtListSize = adtList.size();
       adtDTOs = (AdtDTO[])adtList.toArray(new AdtDTO[adtListSize]);
       
       return adtDTOs;
   }
}
