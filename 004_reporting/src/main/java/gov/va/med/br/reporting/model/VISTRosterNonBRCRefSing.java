/*
 * Holds one column of non-BRC referral counts for the roster summary, in two blocks: one for
 * submitted referrals and one for completed ones, each closed by its own total. Within each block,
 * most programs have a First and an Addl counter. It is a plain mutable bean with one getter and
 * one setter per field and no logic, so each count and each total holds exactly what the filling
 * code last wrote. The two blocks list the same programs in the same order, which lets a reader
 * pair each submitted counter with its completed counterpart by name.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: non-BRC referrals submitted and completed by program, first or additional.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterNonBRCRefSing {
    /**
     * Boxed Long, null until set; the int counters all start at 0, so a program that is never
     * filled reads as zero rather than as missing.
     */
    private Long institutionKey;
    /**
     * Submitted block: from brosFollow through visor, each program has a First field and an Addl
     * field side by side.
     */
    private int brosFollowFirstSubmitted;
    private int brosFollowAddlSubmitted;
    private int brosLocalFirstSubmitted;
    private int brosLocalAddlSubmitted;
    private int brosPolyFirstSubmitted;
    private int brosPolyAddlSubmitted;
    private int brosPrepFirstSubmitted;
    private int brosPrepAddlSubmitted;
    /**
     * The nonVABlind and nonVACat pairs follow the bros pairs; like every counter here they are
     * int, so a caller that adds them in int arithmetic past Integer.MAX_VALUE would wrap to a
     * negative number.
     */
    private int nonVABlindFirstSubmitted;
    private int nonVABlindAddlSubmitted;
    private int nonVACatFirstSubmitted;
    private int nonVACatAddlSubmitted;
    /**
     * vaAudDevice has only an Addl counter, with no First counterpart, in both blocks.
     */
    private int vaAudDeviceAddlSubmitted;
    /**
     * vaLVClinic returns to the First and Addl pairing after the lone vaAudDevice field.
     */
    private int vaLVClinicFirstSubmitted;
    private int vaLVClinicAddlSubmitted;
    /**
     * The victor, visionTherapy and visor pairs close the paired part of the submitted block,
     * before vistCordinator.
     */
    private int victorFirstSubmitted;
    private int victorAddlSubmitted;
    private int visionTherapyFirstSubmitted;
    private int visionTherapyAddlSubmitted;
    private int visorFirstSubmitted;
    private int visorAddlSubmitted;
    /**
     * vistCordinator has a single counter in each block, split into neither First nor Addl.
     */
    private int vistCordinatorSubmitted;
    /**
     * Stored on its own: no code here sums the submitted counters, so setting victorFirstSubmitted
     * to 2 and victorAddlSubmitted to 1 leaves totalSubmitted at 0 until setTotalSubmitted(3) is
     * called.
     */
    private int totalSubmitted;
    /**
     * Completed block: the same programs in the same order as the submitted block, each field
     * ending in Completed instead of Submitted.
     */
    private int brosFollowFirstCompleted;
    private int brosFollowAddlCompleted;
    private int brosLocalFirstCompleted;
    private int brosLocalAddlCompleted;
    private int brosPolyFirstCompleted;
    private int brosPolyAddlCompleted;
    private int brosPrepFirstCompleted;
    private int brosPrepAddlCompleted;
    /**
     * Completed pairs for nonVABlind and nonVACat, mirroring their submitted twins.
     */
    private int nonVABlindFirstCompleted;
    private int nonVABlindAddlCompleted;
    private int nonVACatFirstCompleted;
    private int nonVACatAddlCompleted;
    /**
     * As in the submitted block, vaAudDevice appears here only as an Addl counter.
     */
    private int vaAudDeviceAddlCompleted;
    private int vaLVClinicFirstCompleted;
    private int vaLVClinicAddlCompleted;
    /**
     * The victor, visionTherapy and visor completed pairs come before the single vistCordinator
     * counter.
     */
    private int victorFirstCompleted;
    private int victorAddlCompleted;
    private int visionTherapyFirstCompleted;
    private int visionTherapyAddlCompleted;
    private int visorFirstCompleted;
    private int visorAddlCompleted;
    /**
     * Same single-counter shape as vistCordinatorSubmitted.
     */
    private int vistCordinatorCompleted;
    /**
     * Independent of totalSubmitted and of the completed counters; nothing here ties completed
     * counts to submitted ones, so a completed count above its submitted twin is accepted as set.
     */
    private int totalCompleted;

    /**
     * The accessors copy the raw value in or out; no setter checks sign or range.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    /**
     * The submitted accessors follow field order, with a getter and then a setter for each
     * counter.
     */
    public int getBrosFollowFirstSubmitted() { return brosFollowFirstSubmitted; }
    public void setBrosFollowFirstSubmitted(int brosFollowFirstSubmitted) { this.brosFollowFirstSubmitted = brosFollowFirstSubmitted; }
    public int getBrosFollowAddlSubmitted() { return brosFollowAddlSubmitted; }
    public void setBrosFollowAddlSubmitted(int brosFollowAddlSubmitted) { this.brosFollowAddlSubmitted = brosFollowAddlSubmitted; }
    public int getBrosLocalFirstSubmitted() { return brosLocalFirstSubmitted; }
    public void setBrosLocalFirstSubmitted(int brosLocalFirstSubmitted) { this.brosLocalFirstSubmitted = brosLocalFirstSubmitted; }
    public int getBrosLocalAddlSubmitted() { return brosLocalAddlSubmitted; }
    public void setBrosLocalAddlSubmitted(int brosLocalAddlSubmitted) { this.brosLocalAddlSubmitted = brosLocalAddlSubmitted; }
    public int getBrosPolyFirstSubmitted() { return brosPolyFirstSubmitted; }
    public void setBrosPolyFirstSubmitted(int brosPolyFirstSubmitted) { this.brosPolyFirstSubmitted = brosPolyFirstSubmitted; }
    public int getBrosPolyAddlSubmitted() { return brosPolyAddlSubmitted; }
    public void setBrosPolyAddlSubmitted(int brosPolyAddlSubmitted) { this.brosPolyAddlSubmitted = brosPolyAddlSubmitted; }
    public int getBrosPrepFirstSubmitted() { return brosPrepFirstSubmitted; }
    public void setBrosPrepFirstSubmitted(int brosPrepFirstSubmitted) { this.brosPrepFirstSubmitted = brosPrepFirstSubmitted; }
    public int getBrosPrepAddlSubmitted() { return brosPrepAddlSubmitted; }
    public void setBrosPrepAddlSubmitted(int brosPrepAddlSubmitted) { this.brosPrepAddlSubmitted = brosPrepAddlSubmitted; }
    public int getNonVABlindFirstSubmitted() { return nonVABlindFirstSubmitted; }
    public void setNonVABlindFirstSubmitted(int nonVABlindFirstSubmitted) { this.nonVABlindFirstSubmitted = nonVABlindFirstSubmitted; }
    public int getNonVABlindAddlSubmitted() { return nonVABlindAddlSubmitted; }
    public void setNonVABlindAddlSubmitted(int nonVABlindAddlSubmitted) { this.nonVABlindAddlSubmitted = nonVABlindAddlSubmitted; }
    public int getNonVACatFirstSubmitted() { return nonVACatFirstSubmitted; }
    public void setNonVACatFirstSubmitted(int nonVACatFirstSubmitted) { this.nonVACatFirstSubmitted = nonVACatFirstSubmitted; }
    public int getNonVACatAddlSubmitted() { return nonVACatAddlSubmitted; }
    public void setNonVACatAddlSubmitted(int nonVACatAddlSubmitted) { this.nonVACatAddlSubmitted = nonVACatAddlSubmitted; }
    /**
     * The only accessor pair for vaAudDevice in the submitted block; there is no
     * getVaAudDeviceFirstSubmitted.
     */
    public int getVaAudDeviceAddlSubmitted() { return vaAudDeviceAddlSubmitted; }
    public void setVaAudDeviceAddlSubmitted(int vaAudDeviceAddlSubmitted) { this.vaAudDeviceAddlSubmitted = vaAudDeviceAddlSubmitted; }
    public int getVaLVClinicFirstSubmitted() { return vaLVClinicFirstSubmitted; }
    public void setVaLVClinicFirstSubmitted(int vaLVClinicFirstSubmitted) { this.vaLVClinicFirstSubmitted = vaLVClinicFirstSubmitted; }
    public int getVaLVClinicAddlSubmitted() { return vaLVClinicAddlSubmitted; }
    public void setVaLVClinicAddlSubmitted(int vaLVClinicAddlSubmitted) { this.vaLVClinicAddlSubmitted = vaLVClinicAddlSubmitted; }
    public int getVictorFirstSubmitted() { return victorFirstSubmitted; }
    public void setVictorFirstSubmitted(int victorFirstSubmitted) { this.victorFirstSubmitted = victorFirstSubmitted; }
    public int getVictorAddlSubmitted() { return victorAddlSubmitted; }
    public void setVictorAddlSubmitted(int victorAddlSubmitted) { this.victorAddlSubmitted = victorAddlSubmitted; }
    public int getVisionTherapyFirstSubmitted() { return visionTherapyFirstSubmitted; }
    public void setVisionTherapyFirstSubmitted(int visionTherapyFirstSubmitted) { this.visionTherapyFirstSubmitted = visionTherapyFirstSubmitted; }
    public int getVisionTherapyAddlSubmitted() { return visionTherapyAddlSubmitted; }
    public void setVisionTherapyAddlSubmitted(int visionTherapyAddlSubmitted) { this.visionTherapyAddlSubmitted = visionTherapyAddlSubmitted; }
    public int getVisorFirstSubmitted() { return visorFirstSubmitted; }
    public void setVisorFirstSubmitted(int visorFirstSubmitted) { this.visorFirstSubmitted = visorFirstSubmitted; }
    public int getVisorAddlSubmitted() { return visorAddlSubmitted; }
    public void setVisorAddlSubmitted(int visorAddlSubmitted) { this.visorAddlSubmitted = visorAddlSubmitted; }
    /**
     * The single accessor pair for the vistCordinator submitted counter, with no First or Addl
     * split.
     */
    public int getVistCordinatorSubmitted() { return vistCordinatorSubmitted; }
    public void setVistCordinatorSubmitted(int vistCordinatorSubmitted) { this.vistCordinatorSubmitted = vistCordinatorSubmitted; }
    /**
     * These read and write only the stored submitted total; neither call touches the counters
     * above.
     */
    public int getTotalSubmitted() { return totalSubmitted; }
    public void setTotalSubmitted(int totalSubmitted) { this.totalSubmitted = totalSubmitted; }
    /**
     * The completed accessors repeat the submitted pattern field for field.
     */
    public int getBrosFollowFirstCompleted() { return brosFollowFirstCompleted; }
    public void setBrosFollowFirstCompleted(int brosFollowFirstCompleted) { this.brosFollowFirstCompleted = brosFollowFirstCompleted; }
    public int getBrosFollowAddlCompleted() { return brosFollowAddlCompleted; }
    public void setBrosFollowAddlCompleted(int brosFollowAddlCompleted) { this.brosFollowAddlCompleted = brosFollowAddlCompleted; }
    public int getBrosLocalFirstCompleted() { return brosLocalFirstCompleted; }
    public void setBrosLocalFirstCompleted(int brosLocalFirstCompleted) { this.brosLocalFirstCompleted = brosLocalFirstCompleted; }
    public int getBrosLocalAddlCompleted() { return brosLocalAddlCompleted; }
    public void setBrosLocalAddlCompleted(int brosLocalAddlCompleted) { this.brosLocalAddlCompleted = brosLocalAddlCompleted; }
    public int getBrosPolyFirstCompleted() { return brosPolyFirstCompleted; }
    public void setBrosPolyFirstCompleted(int brosPolyFirstCompleted) { this.brosPolyFirstCompleted = brosPolyFirstCompleted; }
    public int getBrosPolyAddlCompleted() { return brosPolyAddlCompleted; }
    public void setBrosPolyAddlCompleted(int brosPolyAddlCompleted) { this.brosPolyAddlCompleted = brosPolyAddlCompleted; }
    public int getBrosPrepFirstCompleted() { return brosPrepFirstCompleted; }
    public void setBrosPrepFirstCompleted(int brosPrepFirstCompleted) { this.brosPrepFirstCompleted = brosPrepFirstCompleted; }
    public int getBrosPrepAddlCompleted() { return brosPrepAddlCompleted; }
    public void setBrosPrepAddlCompleted(int brosPrepAddlCompleted) { this.brosPrepAddlCompleted = brosPrepAddlCompleted; }
    /**
     * Each setter overwrites the stored value, so recording one more referral means get, add one,
     * then set.
     */
    public int getNonVABlindFirstCompleted() { return nonVABlindFirstCompleted; }
    public void setNonVABlindFirstCompleted(int nonVABlindFirstCompleted) { this.nonVABlindFirstCompleted = nonVABlindFirstCompleted; }
    public int getNonVABlindAddlCompleted() { return nonVABlindAddlCompleted; }
    public void setNonVABlindAddlCompleted(int nonVABlindAddlCompleted) { this.nonVABlindAddlCompleted = nonVABlindAddlCompleted; }
    public int getNonVACatFirstCompleted() { return nonVACatFirstCompleted; }
    public void setNonVACatFirstCompleted(int nonVACatFirstCompleted) { this.nonVACatFirstCompleted = nonVACatFirstCompleted; }
    public int getNonVACatAddlCompleted() { return nonVACatAddlCompleted; }
    public void setNonVACatAddlCompleted(int nonVACatAddlCompleted) { this.nonVACatAddlCompleted = nonVACatAddlCompleted; }
    /**
     * The only accessor pair for vaAudDevice in the completed block, matching its lone Addl field.
     */
    public int getVaAudDeviceAddlCompleted() { return vaAudDeviceAddlCompleted; }
    public void setVaAudDeviceAddlCompleted(int vaAudDeviceAddlCompleted) { this.vaAudDeviceAddlCompleted = vaAudDeviceAddlCompleted; }
    public int getVaLVClinicFirstCompleted() { return vaLVClinicFirstCompleted; }
    public void setVaLVClinicFirstCompleted(int vaLVClinicFirstCompleted) { this.vaLVClinicFirstCompleted = vaLVClinicFirstCompleted; }
    public int getVaLVClinicAddlCompleted() { return vaLVClinicAddlCompleted; }
    public void setVaLVClinicAddlCompleted(int vaLVClinicAddlCompleted) { this.vaLVClinicAddlCompleted = vaLVClinicAddlCompleted; }
    public int getVictorFirstCompleted() { return victorFirstCompleted; }
    public void setVictorFirstCompleted(int victorFirstCompleted) { this.victorFirstCompleted = victorFirstCompleted; }
    public int getVictorAddlCompleted() { return victorAddlCompleted; }
    public void setVictorAddlCompleted(int victorAddlCompleted) { this.victorAddlCompleted = victorAddlCompleted; }
    public int getVisionTherapyFirstCompleted() { return visionTherapyFirstCompleted; }
    public void setVisionTherapyFirstCompleted(int visionTherapyFirstCompleted) { this.visionTherapyFirstCompleted = visionTherapyFirstCompleted; }
    public int getVisionTherapyAddlCompleted() { return visionTherapyAddlCompleted; }
    public void setVisionTherapyAddlCompleted(int visionTherapyAddlCompleted) { this.visionTherapyAddlCompleted = visionTherapyAddlCompleted; }
    public int getVisorFirstCompleted() { return visorFirstCompleted; }
    public void setVisorFirstCompleted(int visorFirstCompleted) { this.visorFirstCompleted = visorFirstCompleted; }
    public int getVisorAddlCompleted() { return visorAddlCompleted; }
    public void setVisorAddlCompleted(int visorAddlCompleted) { this.visorAddlCompleted = visorAddlCompleted; }
    /**
     * The single accessor pair for the vistCordinator completed counter.
     */
    public int getVistCordinatorCompleted() { return vistCordinatorCompleted; }
    public void setVistCordinatorCompleted(int vistCordinatorCompleted) { this.vistCordinatorCompleted = vistCordinatorCompleted; }
    /**
     * These read and write the stored completed total only; a caller that wants to check it must
     * add the counters itself, e.g. brosLocalFirstCompleted 4 plus brosLocalAddlCompleted 2 gives
     * 6 to compare.
     */
    public int getTotalCompleted() { return totalCompleted; }
    public void setTotalCompleted(int totalCompleted) { this.totalCompleted = totalCompleted; }
}
