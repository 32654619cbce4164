/*
 * Holds one column of referral source counts for the roster summary: fifteen sources plus a stored
 * total, in a mutable bean filled and read through its accessors. Nothing here sums or checks the
 * sources, so the total agrees with them only if the filling code sets it to their sum.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: active patients by referral source.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterReferralSource {
    /**
     * Boxed Long, null until set, while each int count starts at 0.
     */
    private Long institutionKey;
    private int dod;
    private int stateAgency;
    private int other;
    private int vaEyeClinic;
    private int vaStaff;
    private int familyFriend;
    /**
     * notKnown and emptyValue are separate fields, so the code that fills them keeps the two
     * counts apart.
     */
    private int notKnown;
    private int transferFromAnotherVist;
    private int veteransServiceOrganization;
    private int communityAgency;
    private int self;
    private int vbaStaff;
    private int nonVaEyeClinic;
    private int vbaPrintout;
    /**
     * A counter of its own, distinct from notKnown; like every source, it reaches total only
     * through the caller.
     */
    private int emptyValue;
    /**
     * Example: with self 3, vaStaff 2 and dod 1 set and no setTotal call, total stays at 0; the
     * filling code must set 6 itself.
     */
    private int total;

    /**
     * The accessors copy the int straight in or out; no setter checks for negative values.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getDod() { return dod; }
    public void setDod(int dod) { this.dod = dod; }
    public int getStateAgency() { return stateAgency; }
    public void setStateAgency(int stateAgency) { this.stateAgency = stateAgency; }
    public int getOther() { return other; }
    public void setOther(int other) { this.other = other; }
    public int getVaEyeClinic() { return vaEyeClinic; }
    public void setVaEyeClinic(int vaEyeClinic) { this.vaEyeClinic = vaEyeClinic; }
    public int getVaStaff() { return vaStaff; }
    public void setVaStaff(int vaStaff) { this.vaStaff = vaStaff; }
    public int getFamilyFriend() { return familyFriend; }
    public void setFamilyFriend(int familyFriend) { this.familyFriend = familyFriend; }
    public int getNotKnown() { return notKnown; }
    public void setNotKnown(int notKnown) { this.notKnown = notKnown; }
    public int getTransferFromAnotherVist() { return transferFromAnotherVist; }
    public void setTransferFromAnotherVist(int transferFromAnotherVist) { this.transferFromAnotherVist = transferFromAnotherVist; }
    public int getVeteransServiceOrganization() { return veteransServiceOrganization; }
    public void setVeteransServiceOrganization(int veteransServiceOrganization) { this.veteransServiceOrganization = veteransServiceOrganization; }
    public int getCommunityAgency() { return communityAgency; }
    public void setCommunityAgency(int communityAgency) { this.communityAgency = communityAgency; }
    public int getSelf() { return self; }
    public void setSelf(int self) { this.self = self; }
    public int getVbaStaff() { return vbaStaff; }
    public void setVbaStaff(int vbaStaff) { this.vbaStaff = vbaStaff; }
    public int getNonVaEyeClinic() { return nonVaEyeClinic; }
    public void setNonVaEyeClinic(int nonVaEyeClinic) { this.nonVaEyeClinic = nonVaEyeClinic; }
    public int getVbaPrintout() { return vbaPrintout; }
    public void setVbaPrintout(int vbaPrintout) { this.vbaPrintout = vbaPrintout; }
    public int getEmptyValue() { return emptyValue; }
    public void setEmptyValue(int emptyValue) { this.emptyValue = emptyValue; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
