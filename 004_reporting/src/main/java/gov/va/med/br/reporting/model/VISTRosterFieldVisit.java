package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: field visits, a number or "No Data".
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterFieldVisit {
    private Long institutionKey;
    private String count;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
}
