/*
 * Mutable bean of institution properties plus four patient lists. Scalar setters store values as
 * given. The lists are final, start empty and are returned live by their getters, so report code
 * fills them by calling add on the returned list. Numeric properties default to 0 and text ones to
 * null until set.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An institution as the institution lists and the visual acuity report show it.
 */
public class Institution {
    /**
     * key, code and serviceAreaKey are primitive long, so an unset value reads as 0 rather than
     * null. A caller cannot tell an unset key from a real key of 0.
     */
    private long key;
    private long code;
    /**
     * active is text rather than a boolean, so whatever flag string is set is kept unchanged, and
     * it stays null when never set.
     */
    private String active;
    private long serviceAreaKey;
    private String name;
    private String description;
    private String stateCode;
    private String stationNumber;
    private String city;
    private String visnName;
    /**
     * The four lists have no setters. Each getter returns the stored list itself, so a change made
     * by one caller is seen by every other holder of this Institution.
     */
    private final List<EyeExamPatient> visualAcuityLegallyBlindLeftEyePatients = new ArrayList<EyeExamPatient>();
    private final List<EyeExamPatient> visualAcuityLegallyBlindRightEyePatients = new ArrayList<EyeExamPatient>();
    private final List<EyeExamPatient> visualAcuity20DegreeLeftEyePatients = new ArrayList<EyeExamPatient>();
    private final List<EyeExamPatient> visualAcuity20DegreeRightEyePatients = new ArrayList<EyeExamPatient>();

    public long getKey() { return key; }
    public void setKey(long key) { this.key = key; }
    public long getCode() { return code; }
    public void setCode(long code) { this.code = code; }
    public String getActive() { return active; }
    public void setActive(String active) { this.active = active; }
    public long getServiceAreaKey() { return serviceAreaKey; }
    public void setServiceAreaKey(long serviceAreaKey) { this.serviceAreaKey = serviceAreaKey; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStateCode() { return stateCode; }
    public void setStateCode(String stateCode) { this.stateCode = stateCode; }
    public String getStationNumber() { return stationNumber; }
    public void setStationNumber(String stationNumber) { this.stationNumber = stationNumber; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getVisnName() { return visnName; }
    public void setVisnName(String visnName) { this.visnName = visnName; }
    public List<EyeExamPatient> getVisualAcuityLegallyBlindLeftEyePatients() { return visualAcuityLegallyBlindLeftEyePatients; }
    public List<EyeExamPatient> getVisualAcuityLegallyBlindRightEyePatients() { return visualAcuityLegallyBlindRightEyePatients; }
    public List<EyeExamPatient> getVisualAcuity20DegreeLeftEyePatients() { return visualAcuity20DegreeLeftEyePatients; }
    public List<EyeExamPatient> getVisualAcuity20DegreeRightEyePatients() { return visualAcuity20DegreeRightEyePatients; }
}
