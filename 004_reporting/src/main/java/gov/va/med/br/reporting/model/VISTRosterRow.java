package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: one counted line (display name and count) of a section.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterRow {
    private Long institutionKey;
    private String displayName;
    private Integer count;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }
}
