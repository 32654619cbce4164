/*
 * Bean of a staff member's name, title, status, display dates, location and linked Role and
 * Institution. Setters store values as given, with no checks.
 */
package gov.va.med.br.reporting.model;

/**
 * A staff member as the staff lists show it; the dates are display text (MM/DD/YYYY).
 */
public class StaffMember {
    /**
     * key is a primitive long, so an unset key reads as 0, not null.
     */
    private long key;
    private String lastName;
    private String firstName;
    private String title;
    private String status;
    /**
     * Activation and deactivation dates are strings. They compare as text, not by time, and they
     * are not parsed here.
     */
    private String activationDate;
    private String deactivationDate;
    private String city;
    private String state;
    /**
     * role and institution are object references stored as given. A change to a shared Role or
     * Institution shows through every StaffMember that holds it.
     */
    private Role role;
    private Institution institution;

    public long getKey() { return key; }
    public void setKey(long key) { this.key = key; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getActivationDate() { return activationDate; }
    public void setActivationDate(String activationDate) { this.activationDate = activationDate; }
    public String getDeactivationDate() { return deactivationDate; }
    public void setDeactivationDate(String deactivationDate) { this.deactivationDate = deactivationDate; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public Role getRole() { return role; }
    public void setRole(Role role) { this.role = role; }
    public Institution getInstitution() { return institution; }
    public void setInstitution(Institution institution) { this.institution = institution; }
}
