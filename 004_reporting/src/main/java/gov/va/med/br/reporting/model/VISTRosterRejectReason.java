/*
 * Holds one column of reject reason counts for the roster summary: eleven reasons and a stored
 * totalRejects, in a plain mutable bean with one getter and one setter per field. No code here
 * links the reasons to totalRejects, so the code that fills the object decides whether the total
 * equals their sum.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: wait list entries not admitted, by reason.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterRejectReason {
    /**
     * Boxed Long, null until set; each reason count starts at 0.
     */
    private Long institutionKey;
    private int cannotContact;
    private int deceased;
    private int incompleteApp;
    private int medicalUnstable;
    private int notEligibleVACare;
    private int personalStatus;
    private int psychologicalStatus;
    /**
     * referredToBROS and referredToVIST are two distinct counters, filled and read separately.
     */
    private int referredToBROS;
    private int referredToVIST;
    private int threeStrikeRule;
    private int visualStatus;
    /**
     * Stored, not computed: with cannotContact 4, deceased 1 and no setTotalRejects call, this
     * still reads 0.
     */
    private int totalRejects;

    /**
     * The accessors pass values through unchanged, so a negative count, or a total below the sum
     * of its parts, is kept as set.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getCannotContact() { return cannotContact; }
    public void setCannotContact(int cannotContact) { this.cannotContact = cannotContact; }
    public int getDeceased() { return deceased; }
    public void setDeceased(int deceased) { this.deceased = deceased; }
    public int getIncompleteApp() { return incompleteApp; }
    public void setIncompleteApp(int incompleteApp) { this.incompleteApp = incompleteApp; }
    public int getMedicalUnstable() { return medicalUnstable; }
    public void setMedicalUnstable(int medicalUnstable) { this.medicalUnstable = medicalUnstable; }
    public int getNotEligibleVACare() { return notEligibleVACare; }
    public void setNotEligibleVACare(int notEligibleVACare) { this.notEligibleVACare = notEligibleVACare; }
    public int getPersonalStatus() { return personalStatus; }
    public void setPersonalStatus(int personalStatus) { this.personalStatus = personalStatus; }
    public int getPsychologicalStatus() { return psychologicalStatus; }
    public void setPsychologicalStatus(int psychologicalStatus) { this.psychologicalStatus = psychologicalStatus; }
    public int getReferredToBROS() { return referredToBROS; }
    public void setReferredToBROS(int referredToBROS) { this.referredToBROS = referredToBROS; }
    public int getReferredToVIST() { return referredToVIST; }
    public void setReferredToVIST(int referredToVIST) { this.referredToVIST = referredToVIST; }
    public int getThreeStrikeRule() { return threeStrikeRule; }
    public void setThreeStrikeRule(int threeStrikeRule) { this.threeStrikeRule = threeStrikeRule; }
    public int getVisualStatus() { return visualStatus; }
    public void setVisualStatus(int visualStatus) { this.visualStatus = visualStatus; }
    public int getTotalRejects() { return totalRejects; }
    public void setTotalRejects(int totalRejects) { this.totalRejects = totalRejects; }
}
