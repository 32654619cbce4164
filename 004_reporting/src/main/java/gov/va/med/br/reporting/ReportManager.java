package gov.va.med.br.reporting;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.reporting.dao.ReportDAO;
import gov.va.med.br.reporting.model.BenefitsAndServicesChecklist;
import gov.va.med.br.reporting.model.PatientRecord;
import gov.va.med.br.reporting.model.ReportCriteria;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gathers the data of the reports that are made of several report queries.
 */
public class ReportManager {

   private static final Logger log = LogManager.getLogger(ReportManager.class);

   /**
    * @return the record of the criteria's patient: the patient, the latest eye exam and the
    *         answered benefits and services questions; null when they cannot be read
    */
   public static PatientRecord getPatientRecord(ReportCriteria criteria) {
      try {
         BenefitsAndServicesChecklist checklist = ReportDAO.getBenefitsAndServicesChecklist(criteria);
         PatientRecord record = new PatientRecord();
         record.setPatient(checklist.getPatient());
         record.setLatestEyeExam(ReportDAO.getLatestEyeExam(criteria));
         record.setBenefits(new ArrayList<>(checklist.getQuestions().values()));
         return record;
      } catch (DAORetrievalException e) {
         log.error("Unable to read the patient record", e);
         return null;
      }
   }
}
