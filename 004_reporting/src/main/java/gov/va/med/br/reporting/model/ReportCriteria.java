/*
 * Gathers the filters for one report run: the requesting user, an optional patient, start and end
 * dates, an optional referral number, the chosen institutions and three boolean flags. Being
 * Serializable, writing it succeeds only if the UserDTO and PatientDTO it holds can be serialized
 * too.
 */
package gov.va.med.br.reporting.model;

import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.UserDTO;

import java.io.Serializable;
import java.util.Date;

public class ReportCriteria implements Serializable {
    /**
     * Fixed so serialized forms written earlier still read after compatible changes; changing it
     * makes them fail to read.
     */
    private static final long serialVersionUID = 5247949513726261912L;
    private UserDTO user;
    private PatientDTO patient;
    /**
     * Start and end are not compared with each other here, and either may be null.
     */
    private Date start;
    private Date end;
    /**
     * Boxed, so null can mean no referral number was chosen.
     */
    private Long referralNumber;
    /**
     * Starts as a one-element array holding 0 rather than empty; the getter hands out this array
     * itself, so a caller editing it edits the criteria.
     */
    private long[] institutionsSelections = {0};
    private boolean includeDeceasedPatients = false;
    private boolean includeInactivePatients = false;
    private boolean accessible = false;

    public Long getReferralNumber() {
        return referralNumber;
    }

    public void setReferralNumber(Long referralNumber) {
        this.referralNumber = referralNumber;
    }

    public PatientDTO getPatient() {
        return patient;
    }

    public void setPatient(PatientDTO patient) {
        this.patient = patient;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }

    public long[] getInstitutionsSelections() {
        return institutionsSelections;
    }

    public void setInstitutionsSelections(long[] institutionsSelections) {
        this.institutionsSelections = institutionsSelections;
    }

    public boolean getIncludeDeceasedPatients() {
        return includeDeceasedPatients;
    }

    public void setIncludeDeceasedPatients(boolean includeDeceasedPatients) {
        this.includeDeceasedPatients = includeDeceasedPatients;
    }

    public boolean getAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public boolean getIncludeInactivePatients() {
        return includeInactivePatients;
    }

    public void setIncludeInactivePatients(boolean includeInactivePatients) {
        this.includeInactivePatients = includeInactivePatients;
    }
}
