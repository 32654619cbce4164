/*
 * Holds one column of age-group counts for the roster summary as a plain mutable bean: a caller
 * fills each bucket and the total through the setters, and readers get them back through the
 * getters. Nothing here links the buckets to the total or checks them, so the code that fills the
 * object must keep them consistent.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: active patients by age group.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterAgeGroup {
    /**
     * Boxed Long, so it reads null until set, while the int counts start at 0.
     */
    private Long institutionKey;
    private int below25;
    private int age25To34;
    private int age35To44;
    private int age45To54;
    private int age55To64;
    private int age65To74;
    private int age75To84;
    private int over85;
    private int notKnown;
    /**
     * Stored, not derived: after only setBelow25(3) and setOver85(4), getTotal() still returns 0
     * until setTotal is called.
     */
    private int total;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getBelow25() { return below25; }
    public void setBelow25(int below25) { this.below25 = below25; }
    public int getAge25To34() { return age25To34; }
    public void setAge25To34(int age25To34) { this.age25To34 = age25To34; }
    public int getAge35To44() { return age35To44; }
    public void setAge35To44(int age35To44) { this.age35To44 = age35To44; }
    public int getAge45To54() { return age45To54; }
    public void setAge45To54(int age45To54) { this.age45To54 = age45To54; }
    public int getAge55To64() { return age55To64; }
    public void setAge55To64(int age55To64) { this.age55To64 = age55To64; }
    public int getAge65To74() { return age65To74; }
    public void setAge65To74(int age65To74) { this.age65To74 = age65To74; }
    public int getAge75To84() { return age75To84; }
    public void setAge75To84(int age75To84) { this.age75To84 = age75To84; }
    public int getOver85() { return over85; }
    public void setOver85(int over85) { this.over85 = over85; }
    public int getNotKnown() { return notKnown; }
    public void setNotKnown(int notKnown) { this.notKnown = notKnown; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
