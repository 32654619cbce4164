/*
 * Bean of a role's numeric code, description and status. The code is a primitive long, so an unset
 * code reads as 0. The other fields are null until set.
 */
package gov.va.med.br.reporting.model;

/**
 * A staff role as the role list shows it.
 */
public class Role {
    private long code;
    private String description;
    private String status;

    public long getCode() { return code; }
    public void setCode(long code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
