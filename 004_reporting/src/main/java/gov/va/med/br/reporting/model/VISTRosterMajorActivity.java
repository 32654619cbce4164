/*
 * Holds one column of major activity counts for the roster summary: eight categories and a stored
 * total, as a mutable bean filled and read through its accessors. The category fields and
 * totalMajorActivity are independent, so the code that fills them decides whether the total
 * matches their sum.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: active patients by major activity.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterMajorActivity {
    /**
     * Boxed Long that reads null until set, while each int count reads 0.
     */
    private Long institutionKey;
    private int volWork10HrsWK;
    private int noWellDefinedAct;
    private int empForPay;
    private int retiredAppropAct;
    private int toolIllTooDisabled;
    private int notKnown;
    private int emgInTrnSchool;
    /**
     * Kept apart from notKnown in a field of its own, so the two are filled and read separately.
     */
    private int emgEmpty;
    /**
     * Never computed here: with only empForPay set to 5, this still reads 0.
     */
    private int totalMajorActivity;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getVolWork10HrsWK() { return volWork10HrsWK; }
    public void setVolWork10HrsWK(int volWork10HrsWK) { this.volWork10HrsWK = volWork10HrsWK; }
    public int getNoWellDefinedAct() { return noWellDefinedAct; }
    public void setNoWellDefinedAct(int noWellDefinedAct) { this.noWellDefinedAct = noWellDefinedAct; }
    public int getEmpForPay() { return empForPay; }
    public void setEmpForPay(int empForPay) { this.empForPay = empForPay; }
    public int getRetiredAppropAct() { return retiredAppropAct; }
    public void setRetiredAppropAct(int retiredAppropAct) { this.retiredAppropAct = retiredAppropAct; }
    public int getToolIllTooDisabled() { return toolIllTooDisabled; }
    public void setToolIllTooDisabled(int toolIllTooDisabled) { this.toolIllTooDisabled = toolIllTooDisabled; }
    public int getNotKnown() { return notKnown; }
    public void setNotKnown(int notKnown) { this.notKnown = notKnown; }
    public int getEmgInTrnSchool() { return emgInTrnSchool; }
    public void setEmgInTrnSchool(int emgInTrnSchool) { this.emgInTrnSchool = emgInTrnSchool; }
    public int getEmgEmpty() { return emgEmpty; }
    public void setEmgEmpty(int emgEmpty) { this.emgEmpty = emgEmpty; }
    public int getTotalMajorActivity() { return totalMajorActivity; }
    public void setTotalMajorActivity(int totalMajorActivity) { this.totalMajorActivity = totalMajorActivity; }
}
