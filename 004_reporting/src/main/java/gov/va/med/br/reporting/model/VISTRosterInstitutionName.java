package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: the name of the institution or VISN a column shows.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterInstitutionName {
    private Long institutionKey;
    private String institutionVisnName;

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public String getInstitutionVisnName() { return institutionVisnName; }
    public void setInstitutionVisnName(String institutionVisnName) { this.institutionVisnName = institutionVisnName; }
}
