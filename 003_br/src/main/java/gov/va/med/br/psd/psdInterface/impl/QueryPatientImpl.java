package gov.va.med.br.psd.psdInterface.impl;

import gov.va.med.br.psd.psdInterface.common.PatientId;
import gov.va.med.br.psd.psdInterface.common.RequestedServices;
import gov.va.med.br.psd.psdInterface.common.VistaDate;
import gov.va.med.br.psd.psdInterface.db.PatientServiceDAO;
import gov.va.med.br.psd.psdInterface.db.QueryADTDAO;
import gov.va.med.br.psd.psdInterface.db.QueryAddressDemographicsDAO;
import gov.va.med.br.psd.psdInterface.db.QueryContactDemographicsDAO;
import gov.va.med.br.psd.psdInterface.db.QueryEnrollmentEligibilityDAO;
import gov.va.med.br.psd.psdInterface.db.QueryIncompetenceInformationDAO;
import gov.va.med.br.psd.psdInterface.db.QueryPrimaryDemographicsDAO;
import gov.va.med.br.psd.psdInterface.db.QuerySecondaryDemographicsDAO;
import gov.va.med.br.psd.psdInterface.db.QueryTertiaryDemographicsDAO;
import gov.va.med.br.psd.psdInterface.delegate.PatientServiceRequest;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.framework.VistaLinkAdapter;
import gov.va.med.br.psd.psdInterface.transfer.ADTTO;
import gov.va.med.br.psd.psdInterface.transfer.AddressDemographicsTO;
import gov.va.med.br.psd.psdInterface.transfer.ContactDemographicsTO;
import gov.va.med.br.psd.psdInterface.transfer.EnrollmentEligibilityTO;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;
import gov.va.med.br.psd.psdInterface.transfer.IncompetenceInformationTO;
import gov.va.med.br.psd.psdInterface.transfer.PatientServiceTO;
import gov.va.med.br.psd.psdInterface.transfer.PrimaryDemographicsTO;
import gov.va.med.br.psd.psdInterface.transfer.SecondaryDemographicsTO;
import gov.va.med.br.psd.psdInterface.transfer.TertiaryDemographicsTO;
import gov.va.med.vistalink.adapter.cci.VistaLinkConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.resource.ResourceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * <p>
 * Provides the parsing methods used to parse xml
 * document results returned from vista calls and execute objects that can be
 * used by the patient services databases delegates.
 * </p>
 */
public class QueryPatientImpl {
   /** Implementation Logging facility. */
   private static final Logger log = LogManager.getLogger(QueryPatientImpl.class);
   /** Logging facility. */
   private static Logger _logger = LogManager.getLogger(QueryPatientImpl.class);
   /** Maximum ICN Batch limit. */
   private static int BATCH_LIMIT = 2000;
   /** Errors found attribute. */
   private boolean _errorsFound = false;
   
   
   /**
    * Calls the DAO to query for patient data and then returns a wrapper object representing
    *  the many patient services groups of data.
    * @param psReq The PatientServicesRequest object
    * @return the @PatientServicesTO object coupled with the requested demographics if available.
    */
   public IPatientServiceTO retrievePatientData(PatientServiceRequest psReq)
      throws PatientServiceException {
      
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.retrievePatientData ***");
      
      // The flag persists on the instance between calls, so it is reset before parsing. Calls
      // running at once on the same instance read and write the same flag.
      _errorsFound = false;
      IPatientServiceTO psto = new PatientServiceTO();
      PrimaryDemographicsTO pto = null;
      SecondaryDemographicsTO sto = null;
      TertiaryDemographicsTO tto = null;
      AddressDemographicsTO ato = null;
      ContactDemographicsTO cto = null;
      ADTTO adtto = null;
      EnrollmentEligibilityTO eto = null;
      IncompetenceInformationTO ito = null;
      
      RequestedServices[] serviceArr = null;
      ArrayList tempReqs = null;
      VistaLinkConnection vljConn = null;
      Document patientData = null;
      
      // Taken before date resolution, so the logged duration includes it.
      long startTime = new Date().getTime();
            
      try {
         
         // Check the psReq for the user's version of the requested date
         if (psReq.getRequestedDate() != null) {
            psReq.setRequestedFileManDate(VistaDate.convertJavaDateToFmDate(psReq.getRequestedDate().getDate()));
         }
         // A nonzero month, day and year all together override any date set above. If any of the
         // three is zero, this step is skipped.
         if (psReq.getRequestedDateMonth() != 0 && psReq.getRequestedDateDay() != 0
            && psReq.getRequestedDateYear() != 0) {
            VistaDate reqDate = buildRequestedDate(psReq.getRequestedDateMonth(), 
                  psReq.getRequestedDateDay(), psReq.getRequestedDateYear());
            psReq.setRequestedFileManDate(VistaDate.convertJavaDateToFmDate(reqDate.getDate()));
         }
         // if the fm date is still null or empty (the request's initial value) then default it to today's date
         if (psReq.getRequestedFileManDate() == null || psReq.getRequestedFileManDate().equals("")) {
            // Reached only when neither source produced a date, so the query runs as of the
            // current day.
            psReq.setRequestedFileManDate(VistaDate.convertJavaDateToFmDate(new Date()));
         }
         // Check the type of services requested and create a document of the specific services.
         tempReqs = new ArrayList(psReq.getRequestedServicesList());
         if (tempReqs != null) {
            PatientServiceDAO psDAO = new PatientServiceDAO();
            patientData = psDAO.buildDocument(psReq, vljConn);
            // The array keeps the caller's list order, which is the order the groups are parsed
            // and the identifier is first taken.
            serviceArr = (RequestedServices [])tempReqs.toArray(new RequestedServices[tempReqs.size()]);
         }
         
         /**
         * parse the document looking for requested services.
         */
         for (int i=0; serviceArr != null && i < serviceArr.length; i++ ) {
            if (serviceArr[i] == RequestedServices.PRIMARY_DEMOGRAPHICS) {
               pto = processPrimaryDemographics(patientData, psto);
               if (pto != null) {
                  // The process methods always return a new object. When they report a missing
                  // identifier, the break happens before that empty group is attached, so psto
                  // keeps only the groups set earlier in the list.
                  if (_errorsFound) {
                     break;
                  }
               psto.setPrimaryDemographicsTO(pto);
               }
            }
            else if (serviceArr[i] == RequestedServices.SECONDARY_DEMOGRAPHICS) {
               sto = processSecondaryDemographics(patientData, psto);
               if (sto != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setSecondaryDemographicsTO(sto);
               }
            }
            else if (serviceArr[i] == RequestedServices.TERTIARY_DEMOGRAPHICS) {
               tto = processTertiaryDemographics(patientData, psto);
               if (tto != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setTertiaryDemographicsTO(tto);
               }
            }
            else if (serviceArr[i] == RequestedServices.ADDRESS_DEMOGRAPHICS) {
               ato = processAddressDemographics(patientData, psto);
               if (ato != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setAddressDemographicsTO(ato);
               }
            }
            else if (serviceArr[i] == RequestedServices.CONTACT_DEMOGRAPHICS) {
               cto = processContactDemographics(patientData, psto);
               if (cto != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setContactDemographicsTO(cto);
               }
            }
            else if (serviceArr[i] == RequestedServices.ADT) {
               adtto = processADTData(patientData, psto);
               if (adtto != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setADTTO(adtto);
               }
            }
            else if (serviceArr[i] == RequestedServices.ENROLLMENT_ELIGIBILITY) {
               eto = processEnrollEligibility(patientData, psto);
               if (eto != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setEnrollmentEligibilityTO(eto);
               }
            }
            else {
               ito = processIncompetenceInformation(patientData, psto);
               if (ito != null) {
                  if (_errorsFound) {
                     break;
                  }
               psto.setIncompetenceInformationTO(ito);
               }
            }
         }
      }
      catch (Exception ex) {
         _logger.error("QueryPatientImpl.retrievePatientData: " + ex.getMessage());
         // Only the message and class name of the original exception carry over into the thrown
         // exception.
         throw new PatientServiceException("Unexpected exception caught in " + ex.getMessage() + " " + ex.getClass());
      }
      if (_logger.isDebugEnabled()) {
         if (tempReqs != null) {
            // Elapsed time covers date resolution, the document build and parsing of every
            // requested group.
            long endTime = new Date().getTime();
            _logger.debug("QueryPatientImpl retrieved " + tempReqs.size() + " record sets and " +
            "parsed them in " + (endTime - startTime) + " milliseconds.");
         }
      }
      return psto;
   }
   
   /**
    * Calls the DAO to query for multiple patient data and then returns an array of PatientServiceTO objects.
    * @param psReq
    * @param icnArray
    * @return one patient service transfer object per ICN
    * @throws PatientServiceException
    */
   public IPatientServiceTO[] retrieveMultiplePatients(PatientServiceRequest psReq, String[] icnArray)
            throws PatientServiceException {
      
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.retrieveMultiplePatients ***");
      
      // A null icnArray throws NullPointerException here, outside the try, so it reaches the
      // caller unwrapped rather than as a PatientServiceException.
      PatientServiceTO[] pstoArray = new PatientServiceTO[icnArray.length];
      PrimaryDemographicsTO pto = null;
      SecondaryDemographicsTO sto = null;
      TertiaryDemographicsTO tto = null;
      AddressDemographicsTO ato = null;
      ContactDemographicsTO cto = null;
      ADTTO adtto = null;
      EnrollmentEligibilityTO eto = null;
      IncompetenceInformationTO ito = null;
      
      RequestedServices[] serviceArr = null;
      ArrayList reqs = null;
      Document patientData = null;
      VistaLinkConnection vljConn = null;
      long startTime = new Date().getTime();
      
      // Check the psReq for the user's version of the requested date
      if (psReq.getRequestedDate() != null) {
         psReq.setRequestedFileManDate(VistaDate.convertJavaDateToFmDate(psReq.getRequestedDate().getDate()));
      }
      // Unlike the single-patient path, no default to the current day is applied here. The FileMan
      // date stays whatever the request already held.
      if (psReq.getRequestedDateMonth() != 0 && psReq.getRequestedDateDay() != 0
         && psReq.getRequestedDateYear() != 0) {
         VistaDate reqDate = buildRequestedDate(psReq.getRequestedDateMonth(), 
               psReq.getRequestedDateDay(), psReq.getRequestedDateYear());
         psReq.setRequestedFileManDate(VistaDate.convertJavaDateToFmDate(reqDate.getDate()));
      }
      // Check if the size of the icn array exceeds the batch limit.
      // If so, then throw exception with explanation message
      if (icnArray.length > BATCH_LIMIT) { 
         _logger.error("QueryPatientImpl.retrieveMultiplePatients: Batch limit exceeded!");
         throw new PatientServiceException("The number of ICNs submitted cannot exceed 2000.");
      }
      // Instantiate the patient data transfer object for each element in the array.
      for (int i=0; i<icnArray.length; i++) {
         // Every slot is filled before querying. An ICN whose parse stops early still yields a
         // non-null object, and the process methods can write the identifier straight into it.
         pstoArray[i] = new PatientServiceTO();
      }     
          
      try {
         // Check the type of services requested and create a document of the specific services.
         reqs = new ArrayList(psReq.getRequestedServicesList());
         if (reqs != null) {
            // Converted once and reused for every ICN in the batch.
            serviceArr = (RequestedServices [])reqs.toArray(new RequestedServices[reqs.size()]);
         
            HashMap params = new HashMap(); // container for security fields

            if (_logger.isDebugEnabled()) {	
               _logger.debug(" Security Method: " + psReq.getSecurityMethod());
               _logger.debug(" User Credential: " + psReq.getUserCredential());
               _logger.debug(" User Division: " + psReq.getUserDivision());
            }
            // The key names are the ones the VistaLink adapter reads to build the connection's
            // security context.
            params.put("SECURITYTYPE", psReq.getSecurityMethod());
            params.put("DUZ", psReq.getUserCredential());
            params.put("USERDIVISION", psReq.getUserDivision());
              
            // One connection serves the whole batch. It is closed after the last ICN, or in the
            // catch below if anything fails.
            vljConn = VistaLinkAdapter.getVistaLinkConnection(params); // establish the connection
            
            for (int i=0; i<icnArray.length; i++) {
               PatientServiceDAO psDAO = new PatientServiceDAO();
               // The caller's request object is changed in place. After return it holds the last
               // ICN of the batch.
               psReq.setPatientIdentifier(new PatientId(icnArray[i]));
               // A new document is built per ICN with the same requested services and security
               // fields.
               patientData = psDAO.buildDocument(psReq,vljConn);
               /**
                 * parse the document looking for requested services.
                 */
               for (int j = 0; j < serviceArr.length; j++ ) {
                  if (serviceArr[j] == RequestedServices.PRIMARY_DEMOGRAPHICS) {
                     // These locals are reused across ICNs. Each is overwritten before it is read,
                     // so nothing from one ICN reaches the next.
                     pto = processPrimaryDemographics(patientData, pstoArray[i]);
                     if (pto != null) {
                        if (_errorsFound) {
                           // The flag is an instance field, so it is cleared here before the
                           // break; otherwise one ICN without an identifier would stop the service
                           // loop for every later ICN in the batch.
                           _errorsFound = false;
                           // The break leaves only the service loop for this ICN. Groups already
                           // attached to pstoArray[i] stay, later services for this ICN are
                           // skipped, and the next ICN is processed normally.
                           break;
                        }
                     pstoArray[i].setPrimaryDemographicsTO(pto);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.SECONDARY_DEMOGRAPHICS) {
                     sto = processSecondaryDemographics(patientData, pstoArray[i]);
                     if (sto != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setSecondaryDemographicsTO(sto);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.TERTIARY_DEMOGRAPHICS) {
                     tto = processTertiaryDemographics(patientData, pstoArray[i]);
                     if (tto != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setTertiaryDemographicsTO(tto);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.ADDRESS_DEMOGRAPHICS) {
                     ato = processAddressDemographics(patientData, pstoArray[i]);
                     if (ato != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setAddressDemographicsTO(ato);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.CONTACT_DEMOGRAPHICS) {
                     cto = processContactDemographics(patientData, pstoArray[i]);
                     if (cto != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setContactDemographicsTO(cto);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.ADT) {
                     adtto = processADTData(patientData, pstoArray[i]);
                     if (adtto != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setADTTO(adtto);
                     }
                  }
                  else if (serviceArr[j] == RequestedServices.ENROLLMENT_ELIGIBILITY) {
                     eto = processEnrollEligibility(patientData, pstoArray[i]);
                     if (eto != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setEnrollmentEligibilityTO(eto);
                     }
                  }
                  else {
                     ito = processIncompetenceInformation(patientData, pstoArray[i]);
                     if (ito != null) {
                        if (_errorsFound) {
                           _errorsFound = false;
                           break;
                        }
                     pstoArray[i].setIncompetenceInformationTO(ito);
                     }
                  }
               }
            }
         }
         // close the vistalink connection
         if (vljConn != null) {
           // Closed on the success path. On any exception the catch below tries to close it again.
           vljConn.close();
         }
      }
      catch (Exception ex) {
         _logger.error("Caught Exception in QueryPatientImpl.retrieveMultiplePatients: " + ex.getMessage());
         try {
            if (vljConn != null) {
              vljConn.close();
            }
         }
         catch (ResourceException re) {
            _logger.error("Caught ResourceException in QueryPatientImpl.retrieveMultiplePatients");
            // If closing fails here, this exception replaces the original one, which survives only
            // in the log line above.
            throw new PatientServiceException("Unexpected exception caught in QueryPatientImpl.retrieveMultiplePatients(...)"
                  + re.getMessage());
         }
         _logger.error("Caught PatientServiceException in QueryPatientImpl");
         throw new PatientServiceException("Unexpected exception caught in " + ex.getMessage() + " " + ex.getClass());
      }
      if (_logger.isInfoEnabled()) {
         long endTime = new Date().getTime();
         long elapsedTime = endTime - startTime;
         int numICN = icnArray.length;
         // Float division so the average keeps its fraction. Example: 1500 ms over 3 ICNs gives
         // 500.0 ms, or 0.5 s. An empty array divides by zero, which gives NaN or Infinity for
         // floats and does not throw.
         float aveTimePerICN = (float) elapsedTime/(float) numICN;
         float convertedToSecs = aveTimePerICN / 1000;
         _logger.info("QueryPatientImpl retrieved and " +
         "parsed " + (reqs != null ? reqs.size() : "'null-array, can't get size()'") + " record set(s) for " +numICN + " ICNs in " + 
         elapsedTime + " milliseconds. Average processing time per ICN was " + aveTimePerICN + " milliseconds, or " + 
         convertedToSecs + " seconds.");
      }
      return pstoArray;
   }
   
   /**
    * Process a xml document that contains primary demographic data.  Create a @PrimaryDemographicTO
    * which has the appropriate primary demographic attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the primary demographics.
    * @param patientData document to be parsed
    * @return The default @PrimaryDemographicTO object with primary attributes assigned. 
    */
   private PrimaryDemographicsTO processPrimaryDemographics(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
          
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processPrimaryDemographics ***");
   
      QueryPrimaryDemographicsDAO pdDAO = new QueryPrimaryDemographicsDAO();
      PrimaryDemographicsTO pto = new PrimaryDemographicsTO();
         
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      pdDAO.parseXMLDocument(patientData, psto);
         
      if (pdDAO.getIdentifier() != null) {
         // Each group that carries an identifier overwrites the one on psto, and the institution
         // is replaced only together with it. Example: primary reports site A and address reports
         // site B, so psto ends with site B.
         psto.setIdentifier(pdDAO.getIdentifier());
         psto.setInstitution(pdDAO.getInstitution());
      }
      else {
            // A group without its own identifier is accepted if an earlier group already put one
            // on psto. So the order of requested services decides which group must carry it, and
            // only the first group processed needs one.
            if (psto.getIdentifier() == null) {
               _errorsFound = true;
            // Returns an empty transfer object rather than null. The caller relies on the flag,
            // not on a null result, to skip attaching it.
            return pto;
         }
      }
      pto.setGender(pdDAO.getGender());
      pto.setAge(pdDAO.getAge());
      pto.setSecurityLevel(pdDAO.getSecurityLevel());
      pto.setRemarks(pdDAO.getRemarks());
      pto.setMaritalStatus(pdDAO.getMaritalStatus());
      pto.setReligiousPref(pdDAO.getReligiousPref());
      pto.setDateOfDeath(pdDAO.getDateOfDeath());
      pto.setDeathEnteredByVPID(pdDAO.getDeathEnteredByVPID());
      pto.setDeathEnteredBy(pdDAO.getDeathEnteredBy());
      
      return pto;
   }
      
   /**
    * Process a xml document that contains secondary demographic data.  Create a @SecondaryDemographicTO
    * which has the appropriate secondary demographic attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the secondary demographics.
    * @param patientData document to be parsed
    * @return The default @SecondaryDemographicTO object with secondary attributes assigned. 
    */
   private SecondaryDemographicsTO processSecondaryDemographics(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
      
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processSecondaryDemographics ***");
         
      QuerySecondaryDemographicsDAO sdDAO = new QuerySecondaryDemographicsDAO();
      SecondaryDemographicsTO sto = new SecondaryDemographicsTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      sdDAO.parseXMLDocument(patientData, psto);
         
      if (sdDAO.getIdentifier() != null) {
         psto.setIdentifier(sdDAO.getIdentifier());
         psto.setInstitution(sdDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return sto;
         }
      }
      sto.setEthnicities(sdDAO.getEthnicities());
      sto.setRaces(sdDAO.getRaces());
      sto.setSecurityAssignedBy(sdDAO.getSecurityAssignedBy());
      sto.setSecuritySource(sdDAO.getSecuritySource());
      sto.setDateTimeSecurityAssigned(sdDAO.getDateTimeSecurityAssigned());
      sto.setPrimaryCareProvider(sdDAO.getPrimaryCareProvider());
      
      return sto;
   }
   
   /**
    * Process a xml document that contains tertiary demographic data.  Create a @TertiaryDemographicTO
    * which has the appropriate tertiary demographic attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the tertiary demographics.
    * @param patientData document to be parsed
    * @return The default @TertiaryDemographicTO object with tertiary attributes assigned. 
    */
   private TertiaryDemographicsTO processTertiaryDemographics(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processTertiaryDemographics ***");
   
      QueryTertiaryDemographicsDAO tdDAO = new QueryTertiaryDemographicsDAO();
      TertiaryDemographicsTO tto = new TertiaryDemographicsTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      tdDAO.parseXMLDocument(patientData, psto);
         
      if (tdDAO.getIdentifier() != null) {
         psto.setIdentifier(tdDAO.getIdentifier());
         psto.setInstitution(tdDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return tto;
         }
      }
      tto.setFirstName(tdDAO.getFirstName());
   	tto.setMiddleName(tdDAO.getMiddleName());
   	tto.setLastName(tdDAO.getLastName());
   	tto.setPrefix(tdDAO.getPrefix());
   	tto.setSuffix(tdDAO.getSuffix());
   	tto.setMultipleBirthIndicator(tdDAO.getMultipleBirthIndicator());
      tto.setAliases(tdDAO.getAliases());
      tto.setNameComponents(tdDAO.getNameComponents());
   	tto.setOccupation(tdDAO.getOccupation());
   	tto.setCityOfBirth(tdDAO.getCityOfBirth());
   	tto.setStateOfBirth(tdDAO.getStateOfBirth());
   	tto.setWhoEnteredPatient(tdDAO.getWhoEnteredPatient());
   	tto.setWhoEnteredPatientVPID(tdDAO.getWhoEnteredPatientVPID());
   	tto.setFathersName(tdDAO.getFathersName());
   	tto.setMothersName(tdDAO.getMothersName());
   	tto.setMothersMaidenName(tdDAO.getMothersMaidenName());
   	tto.setDatePatientEntered(tdDAO.getDatePatientEntered());
      
      return tto;
   }
   
   /**
    * Process a xml document that contains address demographic data.  Create an @AddressDemographicsTO
    * which has the appropriate address demographic attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the address demographics.
    * @param patientData document to be parsed
    * @return The default @AddressDemographicsTO with any attributes assigned. 
    */
   private AddressDemographicsTO processAddressDemographics(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processAddressDemographics ***");
   
      QueryAddressDemographicsDAO adDAO = new QueryAddressDemographicsDAO();
      AddressDemographicsTO ato = new AddressDemographicsTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      adDAO.parseXMLDocument(patientData, psto);
         
      if (adDAO.getIdentifier() != null) {
         psto.setIdentifier(adDAO.getIdentifier());
         psto.setInstitution(adDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return ato;
         }
      }
      ato.setAddresses(adDAO.getAddresses());
      
      return ato;
   }
   
   /**
    * Process a xml document that contains contact demographic data.  Create a @ContactDemographicsTO
    * which has the appropriate contact demographic attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the contact demographics.
    * @param patientData document to be parsed
    * @return The default @ContactDemographicsTO with any attributes assigned. 
    */
   private ContactDemographicsTO processContactDemographics(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processContactDemographics ***");
   
      QueryContactDemographicsDAO cdDAO = new QueryContactDemographicsDAO();
      ContactDemographicsTO cto = new ContactDemographicsTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      cdDAO.parseXMLDocument(patientData, psto);
         
      if (cdDAO.getIdentifier() != null) {
         psto.setIdentifier(cdDAO.getIdentifier());
         psto.setInstitution(cdDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return cto;
         }
      }
      cto.setAddresses(cdDAO.getAddresses());
         
      return cto;
   }
   
   /**
    * Process a xml document that contains enrollment eligibility data.  Create an @EnrollmenEligibilityTO
    * which has the appropriate enrollment eligibility attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the enrollment eligibility.
    * @param patientData document to be parsed
    * @return The default @EnrollmenEligibilityTO with any attributes assigned. 
    */
   private EnrollmentEligibilityTO processEnrollEligibility(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processEnrollEligibility ***");
   
      QueryEnrollmentEligibilityDAO eeDAO = new QueryEnrollmentEligibilityDAO();
      EnrollmentEligibilityTO eto = new EnrollmentEligibilityTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      eeDAO.parseXMLDocument(patientData, psto);
         
      if (eeDAO.getIdentifier() != null) {
         psto.setIdentifier(eeDAO.getIdentifier());
         psto.setInstitution(eeDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return eto;
         }
      }
      eto.setPatientEligibilities(eeDAO.getPatientEligibilities());
      eto.setRatedDisabilities(eeDAO.getRatedDisabilities());
      eto.setEnrollmentStatus(eeDAO.getEnrollmentStatus());
      eto.setEnrollmentPriority(eeDAO.getEnrollmentPriority());
      eto.setEnrollmentSubgroup(eeDAO.getEnrollmentSubgroup());
      eto.setCurrentMeansTestStatus(eeDAO.getCurrentMeansTestStatus());
      eto.setIneligibleDate(eeDAO.getIneligibleDate());
      eto.setServiceConnected(eeDAO.isServiceConnected());
      eto.setServiceConnectedPercentage(eeDAO.getServiceConnectedPercentage());
      eto.setUnemployable(eeDAO.getUnemployable());
      eto.setIneligibleReason(eeDAO.getIneligibleReason());
      eto.setPrimaryEligibilityCode(eeDAO.getPrimaryEligibilityCode());
      eto.setClaimNumber(eeDAO.getClaimNumber());
      eto.setPeriodOfService(eeDAO.getPeriodOfService());
      eto.setEligibilityStatus(eeDAO.getEligibilityStatus());
      eto.setTypeOfPatient(eeDAO.getTypeOfPatient());
      eto.setVeteran(eeDAO.isVeteran());
      eto.setEnrollmentDate(eeDAO.getEnrollmentDate());
      eto.setSpinalCordInjuryStatus(eeDAO.getSpinalCordInjuryStatus());
      eto.setAgentOrangeExposure(eeDAO.getAgentOrangeExposure());
      eto.setIonizingRadiationExposure(eeDAO.getIonizingRadiationExposure());
      eto.setEnvContaminantExposure(eeDAO.getEnvContaminantExposure());
      eto.setCombatServiceIndicated(eeDAO.isCombatServiceIndicated());
      eto.setMilitarySexualTrauma(eeDAO.getMilitarySexualTrauma());
      eto.setHeadNeckCancer(eeDAO.getHeadNeckCancer());
      
      return eto;
   }
   
   
   /**
    * Process a xml document that contains incompetence information.  
    * Create an @IncompetenceInformationTO
    * which has the appropriate data and set their values.  The calling
    * method will link up a PatientServicesTO object with the incompetence information.
    * @param patientData document to be parsed
    * @return The default @IncompetenceInformationTO with any attributes assigned. 
    */
   private IncompetenceInformationTO processIncompetenceInformation(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processIncompetenceInformation ***");
   
      QueryIncompetenceInformationDAO iiDAO = new QueryIncompetenceInformationDAO();
      IncompetenceInformationTO ito = new IncompetenceInformationTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      iiDAO.parseXMLDocument(patientData, psto);
         
      if (iiDAO.getIdentifier() != null) {
         psto.setIdentifier(iiDAO.getIdentifier());
         psto.setInstitution(iiDAO.getInstitution());
      }
      else {
         // Same identifier rule as the primary group. An earlier group's identifier lets this one
         // proceed.
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return ito;
         }
      }
      ito.setRatedIncompetent(iiDAO.isRatedIncompetent());
      ito.setDateRuledIncompetentVA(iiDAO.getDateRuledIncompetentVA());
      ito.setInstitutionVA(iiDAO.getInstitutionVA());
      ito.setAddressVA(iiDAO.getAddressVA());
      ito.setDateRuledIncompetentCivil(iiDAO.getDateRuledIncompetentCivil());
      ito.setInstitutionCivil(iiDAO.getInstitutionCivil());
      ito.setAddressCivil(iiDAO.getAddressCivil());
      
      return ito;
   }
   
   /**
    * Process a xml document that contains admission/discharge/transfer information.  
    * Create an @ADTTO which has the appropriate attributes and set their values.  The calling
    * method will link up a PatientServicesTO object with the adt.
    * @param patientData document to be parsed
    * @return The default @ADTTO with any attributes assigned. 
    */
   private ADTTO processADTData(Document patientData, 
                                                   IPatientServiceTO psto) 
      throws PatientServiceException {
         
      if(_logger.isDebugEnabled())_logger.debug(" *** QueryPatientImpl.processADTData ***");
   
      QueryADTDAO adtDAO = new QueryADTDAO();
      ADTTO adtto = new ADTTO();
      
      /**
      * Parse the document.  This will contain data also for the patient identifier.
      */
      adtDAO.parseXMLDocument(patientData, psto);
         
      // Same identifier rule as the other groups: take it from this document if present, else
      // accept one already on psto, else flag an error.
      if (adtDAO.getIdentifier() != null) { 
         psto.setIdentifier(adtDAO.getIdentifier());
         psto.setInstitution(adtDAO.getInstitution());
      }
      else {
         if (psto.getIdentifier() == null) {
            _errorsFound = true;
            return adtto;
         }
      }
      adtto.setService(adtDAO.getService());
      adtto.setTransactionType(adtDAO.getTransactionType());
      adtto.setMovementType(adtDAO.getMovementType());
      adtto.setWardLocation(adtDAO.getWardLocation());
      adtto.setRoomBed(adtDAO.getRoomBed());
      adtto.setTreatingSpecialty(adtDAO.getTreatingSpecialty());
      adtto.setProvider(adtDAO.getProvider());
      adtto.setAttendingPhysician(adtDAO.getAttendingPhysician());
      adtto.setLodgerWardLocation(adtDAO.getLodgerWardLocation());
      adtto.setLodgerRoom(adtDAO.getLodgerRoom());
      adtto.setCurrentMovement(adtDAO.getCurrentMovement());
      adtto.setCurrentAdmission(adtDAO.getCurrentAdmission());
      adtto.setDischargeDate(adtDAO.getDischargeDate());
      adtto.setLastAdmissionDate(adtDAO.getLastAdmissionDate());
      adtto.setRequestedDate(adtDAO.getRequestedDate());
      // Movements are copied only when present, so otherwise the new ADTTO keeps its own default
      // for that field.
      if (adtDAO.getPatientMovements() != null) {
         adtto.setPatientMovements(adtDAO.getPatientMovements());
      }
      
      return adtto;
   }
   
   /**
    * Build a Vistadate object based on the given month, day, and year.
    * @param month
    * @param day
    * @param year
    */
   private VistaDate buildRequestedDate(int month, int day, int year) {
      // Starts from the current instant, so hour, minute, second and millisecond keep the time of
      // the call. Only year, month and day are replaced.
      GregorianCalendar rd = new GregorianCalendar();
      rd.set(Calendar.YEAR, year);
      // Callers pass a month from 1 to 12, while Calendar.MONTH counts from 0. Example: month 3
      // becomes 2, which is March.
      rd.set(Calendar.MONTH, month - 1);
      // The calendar is lenient by default, so an out-of-range day rolls forward instead of
      // failing. Example: month 2, day 30 in a non-leap year gives the 2nd of March.
      rd.set(Calendar.DAY_OF_MONTH, day);
      VistaDate reqDate = new VistaDate(rd.getTime());
      return reqDate;
   }
}
