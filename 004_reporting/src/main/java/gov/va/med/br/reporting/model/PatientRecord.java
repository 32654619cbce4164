package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The patient record report: the patient, the latest eye exam and the answered questions of the
 * benefits and services checklist.
 */
public class PatientRecord {
    private Patient patient;
    private EyeExam latestEyeExam;
    private List<Question> benefits = new ArrayList<Question>();

    public Patient getPatient() { return patient; }
    public void setPatient(Patient patient) { this.patient = patient; }
    public EyeExam getLatestEyeExam() { return latestEyeExam; }
    public void setLatestEyeExam(EyeExam latestEyeExam) { this.latestEyeExam = latestEyeExam; }
    public List<Question> getBenefits() { return benefits; }
    public void setBenefits(List<Question> benefits) { this.benefits = benefits; }
}
