/*
 * Holds one column of inactivation counts for the roster summary: five reasons and a stored total,
 * in a plain mutable bean set and read through its accessors, with no logic of its own.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: inactivated patients by reason.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterPatientStatus {
    /**
     * Boxed Long, null until set; the counts start at 0.
     */
    private Long institutionKey;
    private int relocation;
    private int noLongerBlind;
    private int unableToLocate;
    private int deceased;
    private int notEligVaHealth;
    /**
     * Not derived from the five reasons: with deceased 2, relocation 1 and no setTotal call, this
     * still reads 0.
     */
    private int total;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getRelocation() { return relocation; }
    public void setRelocation(int relocation) { this.relocation = relocation; }
    public int getNoLongerBlind() { return noLongerBlind; }
    public void setNoLongerBlind(int noLongerBlind) { this.noLongerBlind = noLongerBlind; }
    public int getUnableToLocate() { return unableToLocate; }
    public void setUnableToLocate(int unableToLocate) { this.unableToLocate = unableToLocate; }
    public int getDeceased() { return deceased; }
    public void setDeceased(int deceased) { this.deceased = deceased; }
    public int getNotEligVaHealth() { return notEligVaHealth; }
    public void setNotEligVaHealth(int notEligVaHealth) { this.notEligVaHealth = notEligVaHealth; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
