/*
 * Mutable bean of counters for one summary row. Each eye has eight visual acuity buckets plus a
 * total, and six visual field buckets plus a total. Each setter stores the count as given, and
 * nothing here adds the buckets into the totals or checks that they match. Every count is an int
 * that starts at 0, while institutionKey is a boxed Long that starts as null.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: latest eye exams by visual acuity (VA) and visual field (VF) of the left
 * (LE) and right (RE) eye.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterAcuityField {
    /**
     * institutionKey is a Long, not a long, so an unset key is null and differs from 0. Unboxing
     * it to long throws NullPointerException when it is null.
     */
    private Long institutionKey;
    /**
     * The left eye VA counters start here. Each int starts at 0, so a bucket that was never set
     * reads as a count of zero, not as missing.
     */
    private int oneBy200VALE;
    private int twentyBy40VALE;
    private int twentyBy70VALE;
    private int sixBy200VALE;
    private int thirtyBetterVALE;
    private int handMotionVALE;
    private int noLightVALE;
    private int unknownVALE;
    /**
     * totalVALE is stored, not computed. With buckets of 3, 1, 0, 2, 0, 0, 0 and 4, getTotalVALE
     * still returns what setTotalVALE last stored, or 0 if it was never called, not 10.
     */
    private int totalVALE;
    /**
     * The right eye VA counters mirror the left eye's eight buckets and total, field for field,
     * with the same defaults.
     */
    private int oneBy200VARE;
    private int twentyBy40VARE;
    private int twentyBy70VARE;
    private int sixBy200VARE;
    private int thirtyBetterVARE;
    private int handMotionVARE;
    private int noLightVARE;
    private int unknownVARE;
    /**
     * totalVARE is also separate from the right eye buckets and is set on its own. Because it is
     * an int, it cannot hold a value above Integer.MAX_VALUE.
     */
    private int totalVARE;
    /**
     * Visual field rows have six buckets per eye instead of eight. Code that fills VA and VF
     * counters in one loop therefore cannot use the same bucket index for both.
     */
    private int fiveDegreeVFLE;
    private int sixTo20DegreesVFLE;
    private int deg2130VFLE;
    private int moreThan30VFLE;
    private int notApplicableVFLE;
    private int unknownVFLE;
    /**
     * Like the VA totals, totalVFLE holds whatever was last set. With six buckets of 1 each, it
     * still reads 0 until setTotalVFLE(6) is called.
     */
    private int totalVFLE;
    private int fiveDegreeVFRE;
    private int sixTo20DegreesVFRE;
    private int deg2130VFRE;
    private int moreThan30VFRE;
    private int notApplicableVFRE;
    private int unknownVFRE;
    /**
     * totalVFRE is the last stored count. It starts at 0 and does not depend on the right eye VF
     * buckets.
     */
    private int totalVFRE;

    /**
     * The boxed value is returned as stored. Comparing two Long values with == compares identity,
     * so equal keys above 127 can compare unequal, while equals compares by value.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    /**
     * Each getter below returns its counter unchanged and each setter overwrites it, so adding one
     * to a bucket takes a get followed by a set.
     */
    public int getOneBy200VALE() { return oneBy200VALE; }
    public void setOneBy200VALE(int oneBy200VALE) { this.oneBy200VALE = oneBy200VALE; }
    public int getTwentyBy40VALE() { return twentyBy40VALE; }
    public void setTwentyBy40VALE(int twentyBy40VALE) { this.twentyBy40VALE = twentyBy40VALE; }
    public int getTwentyBy70VALE() { return twentyBy70VALE; }
    public void setTwentyBy70VALE(int twentyBy70VALE) { this.twentyBy70VALE = twentyBy70VALE; }
    public int getSixBy200VALE() { return sixBy200VALE; }
    public void setSixBy200VALE(int sixBy200VALE) { this.sixBy200VALE = sixBy200VALE; }
    public int getThirtyBetterVALE() { return thirtyBetterVALE; }
    public void setThirtyBetterVALE(int thirtyBetterVALE) { this.thirtyBetterVALE = thirtyBetterVALE; }
    public int getHandMotionVALE() { return handMotionVALE; }
    public void setHandMotionVALE(int handMotionVALE) { this.handMotionVALE = handMotionVALE; }
    public int getNoLightVALE() { return noLightVALE; }
    public void setNoLightVALE(int noLightVALE) { this.noLightVALE = noLightVALE; }
    public int getUnknownVALE() { return unknownVALE; }
    public void setUnknownVALE(int unknownVALE) { this.unknownVALE = unknownVALE; }
    public int getTotalVALE() { return totalVALE; }
    public void setTotalVALE(int totalVALE) { this.totalVALE = totalVALE; }
    public int getOneBy200VARE() { return oneBy200VARE; }
    public void setOneBy200VARE(int oneBy200VARE) { this.oneBy200VARE = oneBy200VARE; }
    public int getTwentyBy40VARE() { return twentyBy40VARE; }
    public void setTwentyBy40VARE(int twentyBy40VARE) { this.twentyBy40VARE = twentyBy40VARE; }
    public int getTwentyBy70VARE() { return twentyBy70VARE; }
    public void setTwentyBy70VARE(int twentyBy70VARE) { this.twentyBy70VARE = twentyBy70VARE; }
    public int getSixBy200VARE() { return sixBy200VARE; }
    public void setSixBy200VARE(int sixBy200VARE) { this.sixBy200VARE = sixBy200VARE; }
    public int getThirtyBetterVARE() { return thirtyBetterVARE; }
    public void setThirtyBetterVARE(int thirtyBetterVARE) { this.thirtyBetterVARE = thirtyBetterVARE; }
    public int getHandMotionVARE() { return handMotionVARE; }
    public void setHandMotionVARE(int handMotionVARE) { this.handMotionVARE = handMotionVARE; }
    public int getNoLightVARE() { return noLightVARE; }
    public void setNoLightVARE(int noLightVARE) { this.noLightVARE = noLightVARE; }
    public int getUnknownVARE() { return unknownVARE; }
    public void setUnknownVARE(int unknownVARE) { this.unknownVARE = unknownVARE; }
    public int getTotalVARE() { return totalVARE; }
    public void setTotalVARE(int totalVARE) { this.totalVARE = totalVARE; }
    public int getFiveDegreeVFLE() { return fiveDegreeVFLE; }
    public void setFiveDegreeVFLE(int fiveDegreeVFLE) { this.fiveDegreeVFLE = fiveDegreeVFLE; }
    public int getSixTo20DegreesVFLE() { return sixTo20DegreesVFLE; }
    public void setSixTo20DegreesVFLE(int sixTo20DegreesVFLE) { this.sixTo20DegreesVFLE = sixTo20DegreesVFLE; }
    public int getDeg2130VFLE() { return deg2130VFLE; }
    public void setDeg2130VFLE(int deg2130VFLE) { this.deg2130VFLE = deg2130VFLE; }
    public int getMoreThan30VFLE() { return moreThan30VFLE; }
    public void setMoreThan30VFLE(int moreThan30VFLE) { this.moreThan30VFLE = moreThan30VFLE; }
    public int getNotApplicableVFLE() { return notApplicableVFLE; }
    public void setNotApplicableVFLE(int notApplicableVFLE) { this.notApplicableVFLE = notApplicableVFLE; }
    public int getUnknownVFLE() { return unknownVFLE; }
    public void setUnknownVFLE(int unknownVFLE) { this.unknownVFLE = unknownVFLE; }
    public int getTotalVFLE() { return totalVFLE; }
    public void setTotalVFLE(int totalVFLE) { this.totalVFLE = totalVFLE; }
    public int getFiveDegreeVFRE() { return fiveDegreeVFRE; }
    public void setFiveDegreeVFRE(int fiveDegreeVFRE) { this.fiveDegreeVFRE = fiveDegreeVFRE; }
    public int getSixTo20DegreesVFRE() { return sixTo20DegreesVFRE; }
    public void setSixTo20DegreesVFRE(int sixTo20DegreesVFRE) { this.sixTo20DegreesVFRE = sixTo20DegreesVFRE; }
    public int getDeg2130VFRE() { return deg2130VFRE; }
    public void setDeg2130VFRE(int deg2130VFRE) { this.deg2130VFRE = deg2130VFRE; }
    public int getMoreThan30VFRE() { return moreThan30VFRE; }
    public void setMoreThan30VFRE(int moreThan30VFRE) { this.moreThan30VFRE = moreThan30VFRE; }
    public int getNotApplicableVFRE() { return notApplicableVFRE; }
    public void setNotApplicableVFRE(int notApplicableVFRE) { this.notApplicableVFRE = notApplicableVFRE; }
    public int getUnknownVFRE() { return unknownVFRE; }
    public void setUnknownVFRE(int unknownVFRE) { this.unknownVFRE = unknownVFRE; }
    public int getTotalVFRE() { return totalVFRE; }
    public void setTotalVFRE(int totalVFRE) { this.totalVFRE = totalVFRE; }
}
