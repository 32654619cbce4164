/*
 * Carries one column of annual review figures: four status counts with their own stored total,
 * plus a list of component counts by type and location. Callers set the counts, and either add to
 * the list that getComponents returns or replace it through setComponents.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * VIST roster summary: annual reviews by status, and by type and location (components).
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterAnnualReview {
    private Long institutionKey;
    private int couldNotContactStatus;
    private int declinedStatus;
    private int noShowStatus;
    private int completeStatus;
    /**
     * The caller writes this like the four status counts; no code here adds them up into it.
     */
    private int totalStatus;
    /**
     * Starts as an empty list, so a column with no components reads as empty rather than null;
     * getComponents returns this same list, so adding to it changes this object.
     */
    private List<VISTRosterAnnualReviewComponent> components = new ArrayList<VISTRosterAnnualReviewComponent>();

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getCouldNotContactStatus() { return couldNotContactStatus; }
    public void setCouldNotContactStatus(int couldNotContactStatus) { this.couldNotContactStatus = couldNotContactStatus; }
    public int getDeclinedStatus() { return declinedStatus; }
    public void setDeclinedStatus(int declinedStatus) { this.declinedStatus = declinedStatus; }
    public int getNoShowStatus() { return noShowStatus; }
    public void setNoShowStatus(int noShowStatus) { this.noShowStatus = noShowStatus; }
    public int getCompleteStatus() { return completeStatus; }
    public void setCompleteStatus(int completeStatus) { this.completeStatus = completeStatus; }
    public int getTotalStatus() { return totalStatus; }
    public void setTotalStatus(int totalStatus) { this.totalStatus = totalStatus; }
    public List<VISTRosterAnnualReviewComponent> getComponents() { return components; }
    public void setComponents(List<VISTRosterAnnualReviewComponent> components) { this.components = components; }
}
