package gov.va.med.br.reporting.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * The benefits and services checklist of a patient: the answered questions by key.
 */
public class BenefitsAndServicesChecklist {
    private Patient patient;
    private final Map<Question.Question_Keys, Question> questions = new EnumMap<Question.Question_Keys, Question>(Question.Question_Keys.class);

    public Patient getPatient() { return patient; }
    public void setPatient(Patient patient) { this.patient = patient; }
    public Map<Question.Question_Keys, Question> getQuestions() { return questions; }
}
