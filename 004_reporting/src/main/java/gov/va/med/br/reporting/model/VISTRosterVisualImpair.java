/*
 * Holds one key's counts of patients by visual impairment answer for the VIST roster summary, as a
 * plain bean filled through setters; ReportDAO.getVISTRosterVisualImpair returns a map of these
 * objects.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: patients by VIST eligibility (visual impairment).
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterVisualImpair {
    private Long institutionKey;
    /**
     * The counts are primitive ints, so an answer that no patient gave reads 0 rather than null.
     */
    private int yesVisuallyImp;
    private int noReviewedVisuallyImp;
    private int noNotLegallyVisuallyImp;
    private int noOtherVisuallyImp;
    private int noValueImp;
    private int inactiveVisuallyImp;
    /**
     * Stored separately from the six counts. ReportDAOTest expects 2 for key 5001, of which 1 is
     * noNotLegallyVisuallyImp, and the number of active patients for key 0.
     */
    private int total;

    /**
     * A Long key, null until set.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getYesVisuallyImp() { return yesVisuallyImp; }
    public void setYesVisuallyImp(int yesVisuallyImp) { this.yesVisuallyImp = yesVisuallyImp; }
    public int getNoReviewedVisuallyImp() { return noReviewedVisuallyImp; }
    public void setNoReviewedVisuallyImp(int noReviewedVisuallyImp) { this.noReviewedVisuallyImp = noReviewedVisuallyImp; }
    public int getNoNotLegallyVisuallyImp() { return noNotLegallyVisuallyImp; }
    public void setNoNotLegallyVisuallyImp(int noNotLegallyVisuallyImp) { this.noNotLegallyVisuallyImp = noNotLegallyVisuallyImp; }
    public int getNoOtherVisuallyImp() { return noOtherVisuallyImp; }
    public void setNoOtherVisuallyImp(int noOtherVisuallyImp) { this.noOtherVisuallyImp = noOtherVisuallyImp; }
    public int getNoValueImp() { return noValueImp; }
    public void setNoValueImp(int noValueImp) { this.noValueImp = noValueImp; }
    public int getInactiveVisuallyImp() { return inactiveVisuallyImp; }
    public void setInactiveVisuallyImp(int inactiveVisuallyImp) { this.inactiveVisuallyImp = inactiveVisuallyImp; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
