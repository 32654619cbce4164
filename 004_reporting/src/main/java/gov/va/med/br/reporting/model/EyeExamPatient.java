/*
 * Adds a vision loss cause text and an exam list to the Patient properties.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A patient with eye exams (eye exam history, visual acuity lists).
 */
public class EyeExamPatient extends Patient {
    private String primaryCauseOfVisionLoss;
    /**
     * The list is final and starts empty. getEyeExams returns this same list, so exams are added
     * through it and the list is never replaced.
     */
    private final List<EyeExam> eyeExams = new ArrayList<EyeExam>();

    public String getPrimaryCauseOfVisionLoss() { return primaryCauseOfVisionLoss; }
    public void setPrimaryCauseOfVisionLoss(String primaryCauseOfVisionLoss) { this.primaryCauseOfVisionLoss = primaryCauseOfVisionLoss; }
    public List<EyeExam> getEyeExams() { return eyeExams; }
}
