/*
 * Holds one key's row of BRC referral counts for the VIST roster summary. There is a count for
 * each of eight program and admission-order pairs, plus a total, for each of three stages:
 * submitted, admitted and discharged. That makes twenty-seven int counts in all. It is a plain
 * mutable bean: the report query sets each field through its setter, and the report reads the
 * fields back through the getters, with no logic in between. ReportDAO.getVISTRosterSingBRCRef
 * returns a map from each key to one such object.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: BRC referrals submitted, admitted and discharged by program, first or
 * additional admission.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterSingBRCRef {
    /**
     * A Long, so it stays null until set; unlike the counts it has no zero default.
     */
    private Long institutionKey;
    /**
     * First block of nine, the submitted referrals. Each count is a primitive int, so a program
     * with no rows reads 0, never null, and readers need no null check.
     */
    private int catFirstSubmitted;
    private int catAddlSubmitted;
    private int dualFirstSubmitted;
    private int dualAddlSubmitted;
    private int otherFirstSubmitted;
    private int otherAddlSubmitted;
    private int regularFirstSubmitted;
    private int regularAddlSubmitted;
    /**
     * Stored, not computed: setting one program's count leaves this total unchanged, so whoever
     * fills the object must set it separately. ReportDAOTest expects 2 for key 5001 and at least 3
     * for key 0.
     */
    private int totalSubmitted;
    /**
     * Second block, the admitted referrals, in the same program and first-or-additional order as
     * the submitted block.
     */
    private int catFirstAdmitted;
    private int catAddlAdmitted;
    private int dualFirstAdmitted;
    private int dualAddlAdmitted;
    private int otherFirstAdmitted;
    private int otherAddlAdmitted;
    private int regularFirstAdmitted;
    private int regularAddlAdmitted;
    /**
     * Like totalSubmitted, it is set independently of the eight admitted counts above it.
     */
    private int totalAdmitted;
    /**
     * Third block, the discharged referrals, again in the order cat, dual, other, regular, with
     * first before additional.
     */
    private int catFirstDischarged;
    private int catAddlDischarged;
    private int dualFirstDischarged;
    private int dualAddlDischarged;
    private int otherFirstDischarged;
    private int otherAddlDischarged;
    private int regularFirstDischarged;
    private int regularAddlDischarged;
    /**
     * Independent of the counts above it, as with the other two totals.
     */
    private int totalDischarged;

    /**
     * The accessors follow the field order: the key, then for each block its eight counts and its
     * total.
     */
    public Long getInstitutionKey() { return institutionKey; }
    /**
     * Accepts null; nothing checks the key against any institution or VISN.
     */
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    /**
     * Getters return the stored value as is; setters take any int, negatives included, without
     * checking it against the block total.
     */
    public int getCatFirstSubmitted() { return catFirstSubmitted; }
    public void setCatFirstSubmitted(int catFirstSubmitted) { this.catFirstSubmitted = catFirstSubmitted; }
    public int getCatAddlSubmitted() { return catAddlSubmitted; }
    public void setCatAddlSubmitted(int catAddlSubmitted) { this.catAddlSubmitted = catAddlSubmitted; }
    public int getDualFirstSubmitted() { return dualFirstSubmitted; }
    public void setDualFirstSubmitted(int dualFirstSubmitted) { this.dualFirstSubmitted = dualFirstSubmitted; }
    public int getDualAddlSubmitted() { return dualAddlSubmitted; }
    public void setDualAddlSubmitted(int dualAddlSubmitted) { this.dualAddlSubmitted = dualAddlSubmitted; }
    public int getOtherFirstSubmitted() { return otherFirstSubmitted; }
    public void setOtherFirstSubmitted(int otherFirstSubmitted) { this.otherFirstSubmitted = otherFirstSubmitted; }
    public int getOtherAddlSubmitted() { return otherAddlSubmitted; }
    public void setOtherAddlSubmitted(int otherAddlSubmitted) { this.otherAddlSubmitted = otherAddlSubmitted; }
    public int getRegularFirstSubmitted() { return regularFirstSubmitted; }
    public void setRegularFirstSubmitted(int regularFirstSubmitted) { this.regularFirstSubmitted = regularFirstSubmitted; }
    public int getRegularAddlSubmitted() { return regularAddlSubmitted; }
    public void setRegularAddlSubmitted(int regularAddlSubmitted) { this.regularAddlSubmitted = regularAddlSubmitted; }
    /**
     * ReportDAOTest reads this getter both for a single institution key and for the
     * all-institutions key 0.
     */
    public int getTotalSubmitted() { return totalSubmitted; }
    public void setTotalSubmitted(int totalSubmitted) { this.totalSubmitted = totalSubmitted; }
    public int getCatFirstAdmitted() { return catFirstAdmitted; }
    public void setCatFirstAdmitted(int catFirstAdmitted) { this.catFirstAdmitted = catFirstAdmitted; }
    public int getCatAddlAdmitted() { return catAddlAdmitted; }
    public void setCatAddlAdmitted(int catAddlAdmitted) { this.catAddlAdmitted = catAddlAdmitted; }
    public int getDualFirstAdmitted() { return dualFirstAdmitted; }
    public void setDualFirstAdmitted(int dualFirstAdmitted) { this.dualFirstAdmitted = dualFirstAdmitted; }
    public int getDualAddlAdmitted() { return dualAddlAdmitted; }
    public void setDualAddlAdmitted(int dualAddlAdmitted) { this.dualAddlAdmitted = dualAddlAdmitted; }
    public int getOtherFirstAdmitted() { return otherFirstAdmitted; }
    public void setOtherFirstAdmitted(int otherFirstAdmitted) { this.otherFirstAdmitted = otherFirstAdmitted; }
    public int getOtherAddlAdmitted() { return otherAddlAdmitted; }
    public void setOtherAddlAdmitted(int otherAddlAdmitted) { this.otherAddlAdmitted = otherAddlAdmitted; }
    public int getRegularFirstAdmitted() { return regularFirstAdmitted; }
    public void setRegularFirstAdmitted(int regularFirstAdmitted) { this.regularFirstAdmitted = regularFirstAdmitted; }
    public int getRegularAddlAdmitted() { return regularAddlAdmitted; }
    public void setRegularAddlAdmitted(int regularAddlAdmitted) { this.regularAddlAdmitted = regularAddlAdmitted; }
    public int getTotalAdmitted() { return totalAdmitted; }
    public void setTotalAdmitted(int totalAdmitted) { this.totalAdmitted = totalAdmitted; }
    public int getCatFirstDischarged() { return catFirstDischarged; }
    public void setCatFirstDischarged(int catFirstDischarged) { this.catFirstDischarged = catFirstDischarged; }
    public int getCatAddlDischarged() { return catAddlDischarged; }
    public void setCatAddlDischarged(int catAddlDischarged) { this.catAddlDischarged = catAddlDischarged; }
    public int getDualFirstDischarged() { return dualFirstDischarged; }
    public void setDualFirstDischarged(int dualFirstDischarged) { this.dualFirstDischarged = dualFirstDischarged; }
    public int getDualAddlDischarged() { return dualAddlDischarged; }
    public void setDualAddlDischarged(int dualAddlDischarged) { this.dualAddlDischarged = dualAddlDischarged; }
    public int getOtherFirstDischarged() { return otherFirstDischarged; }
    public void setOtherFirstDischarged(int otherFirstDischarged) { this.otherFirstDischarged = otherFirstDischarged; }
    public int getOtherAddlDischarged() { return otherAddlDischarged; }
    public void setOtherAddlDischarged(int otherAddlDischarged) { this.otherAddlDischarged = otherAddlDischarged; }
    public int getRegularFirstDischarged() { return regularFirstDischarged; }
    public void setRegularFirstDischarged(int regularFirstDischarged) { this.regularFirstDischarged = regularFirstDischarged; }
    public int getRegularAddlDischarged() { return regularAddlDischarged; }
    public void setRegularAddlDischarged(int regularAddlDischarged) { this.regularAddlDischarged = regularAddlDischarged; }
    /**
     * Read back exactly as set; nothing recomputes it from the discharged counts.
     */
    public int getTotalDischarged() { return totalDischarged; }
    public void setTotalDischarged(int totalDischarged) { this.totalDischarged = totalDischarged; }
}
