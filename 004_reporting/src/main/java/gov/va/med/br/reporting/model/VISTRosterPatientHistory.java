package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: patients in training or school.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterPatientHistory {
    private Long institutionKey;
    private int currentlyEngaged;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getCurrentlyEngaged() { return currentlyEngaged; }
    public void setCurrentlyEngaged(int currentlyEngaged) { this.currentlyEngaged = currentlyEngaged; }
}
