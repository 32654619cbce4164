package gov.va.med.br.reporting.model;

/**
 * A menu item; with its role in the role to menu item assignment list.
 */
public class MenuItem {
    private String code;
    private String description;
    private String statusCode;
    private Role role;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public Role getRole() { return role; }
    public void setRole(Role role) { this.role = role; }
}
