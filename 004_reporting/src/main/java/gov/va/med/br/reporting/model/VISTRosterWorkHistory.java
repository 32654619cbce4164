package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: patients currently employed.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterWorkHistory {
    private Long institutionKey;
    private int currentlyEmployed;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getCurrentlyEmployed() { return currentlyEmployed; }
    public void setCurrentlyEmployed(int currentlyEmployed) { this.currentlyEmployed = currentlyEmployed; }
}
