/*
 * Mutable bean for one exam's date, institution text and four description strings. Each setter
 * stores its argument as given and each getter returns it, with no checks, so every property is
 * null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.Date;

/**
 * One eye exam: visual acuity (VA) and visual field (VF) of the left (LE) and right (RE) eye.
 */
public class EyeExam {
    /**
     * examDate is a java.util.Date, which can be changed after it is set. The setter keeps the
     * caller's reference, so changing that Date object afterwards also changes this exam.
     */
    private Date examDate;
    /**
     * The institution is plain text here, not an Institution object, so no key or code comes with
     * it.
     */
    private String institution;
    private String valeDescription;
    private String vareDescription;
    private String vfleDescription;
    private String vfreDescription;

    public Date getExamDate() { return examDate; }
    public void setExamDate(Date examDate) { this.examDate = examDate; }
    public String getInstitution() { return institution; }
    public void setInstitution(String institution) { this.institution = institution; }
    public String getValeDescription() { return valeDescription; }
    public void setValeDescription(String valeDescription) { this.valeDescription = valeDescription; }
    public String getVareDescription() { return vareDescription; }
    public void setVareDescription(String vareDescription) { this.vareDescription = vareDescription; }
    public String getVfleDescription() { return vfleDescription; }
    public void setVfleDescription(String vfleDescription) { this.vfleDescription = vfleDescription; }
    public String getVfreDescription() { return vfreDescription; }
    public void setVfreDescription(String vfreDescription) { this.vfreDescription = vfreDescription; }
}
