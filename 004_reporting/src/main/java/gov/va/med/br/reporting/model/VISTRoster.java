/*
 * Collects every section of a VIST roster report into one mutable holder. Each section object is
 * created along with the roster, so getters return a usable object unless a setter was given null.
 * Getters return the held object itself, so a builder can fill a default section in place or
 * replace it whole with a setter; either way readers see the latest state. Alongside the sections
 * sit three VISTRosterRows tables, a list of VISTRosterRow entries and an accessible flag.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

public class VISTRoster {
    /**
     * Created here rather than left null, so code that only reads the roster can call section
     * getters without null checks.
     */
    private VISTRosterInstitutionName institutionName =
            new VISTRosterInstitutionName();
    /**
     * Starts as an empty list; rows added through getInstitutionNamesByVISN go into this very
     * list.
     */
    private List<VISTRosterRow> institutionNamesByVISN =
            new ArrayList<VISTRosterRow>();
    private VISTRosterVisualImpair visualImpairs = new VISTRosterVisualImpair();
    private VISTRosterAgeGroup ageGroups = new VISTRosterAgeGroup();
    private VISTRosterReferralSource referralResources =
            new VISTRosterReferralSource();
    private VISTRosterPatientStatus patientStatus =
            new VISTRosterPatientStatus();
    /**
     * These three share the VISTRosterRows type but each has its own instance, so filling
     * priorityLevelMapList leaves periodOfServiceMapList and eligibityTypesMapList untouched;
     * passing one object to two of the setters would make them share rows.
     */
    private VISTRosterRows priorityLevelMapList = new VISTRosterRows();
    private VISTRosterRows periodOfServiceMapList = new VISTRosterRows();
    private VISTRosterRows eligibityTypesMapList = new VISTRosterRows();
    private VISTRosterPatientHistory patientHistory =
            new VISTRosterPatientHistory();
    private VISTRosterWorkHistory workHistory = new VISTRosterWorkHistory();
    private VISTRosterPrimaryVisionLoss primaryVisionLoss =
            new VISTRosterPrimaryVisionLoss();
    /**
     * Uses the same type as primaryVisionLoss but a separate instance, so the two sections keep
     * their data apart.
     */
    private VISTRosterPrimaryVisionLoss secondaryVisionLoss =
            new VISTRosterPrimaryVisionLoss();
    private VISTRosterAcuityField acuityField = new VISTRosterAcuityField();
    private VISTRosterMajorActivity majorActivity =
            new VISTRosterMajorActivity();
    private VISTRosterFieldVisit fieldVisit = new VISTRosterFieldVisit();
    private VISTRosterAnnualReview annualReview = new VISTRosterAnnualReview();
    private VISTRosterRejectReason rejectReason = new VISTRosterRejectReason();
    private VISTRosterEducationService educationService =
            new VISTRosterEducationService();
    private VISTRosterSingBRCRef singBRCRef = new VISTRosterSingBRCRef();
    private VISTRosterNonBRCRefSing nonBRCRefSing =
            new VISTRosterNonBRCRefSing();
    /**
     * vaFeeServiceInitiated and vaFeeServiceCompleted likewise share the
     * VISTRosterVaFeeForServiceIns type, with a separate instance for each.
     */
    private VISTRosterVaFeeForServiceIns vaFeeServiceInitiated =
            new VISTRosterVaFeeForServiceIns();
    private VISTRosterVaFeeForServiceIns vaFeeServiceCompleted =
            new VISTRosterVaFeeForServiceIns();
    /**
     * Defaults to false; nothing here copies it from the ReportCriteria flag of the same name, so
     * it stays false unless setAccessible is called.
     */
    private boolean accessible;

    public VISTRosterInstitutionName getInstitutionName() {
        return institutionName;
    }

    /**
     * Replaces the whole section and drops the default instance; a null argument is stored as is,
     * so getInstitutionName then returns null. The other section setters below behave the same
     * way.
     */
    public void setInstitutionName(VISTRosterInstitutionName institutionName) {
        this.institutionName = institutionName;
    }

    public VISTRosterVisualImpair getVisualImpairs() {
        return visualImpairs;
    }

    public void setVisualImpairs(VISTRosterVisualImpair visualImpairs) {
        this.visualImpairs = visualImpairs;
    }

    public VISTRosterAgeGroup getAgeGroups() {
        return ageGroups;
    }

    public void setAgeGroups(VISTRosterAgeGroup ageGroups) {
        this.ageGroups = ageGroups;
    }

    public VISTRosterReferralSource getReferralResources() {
        return referralResources;
    }

    public void setReferralResources(VISTRosterReferralSource referralResources) {
        this.referralResources = referralResources;
    }

    public VISTRosterPatientStatus getPatientStatus() {
        return patientStatus;
    }

    public void setPatientStatus(VISTRosterPatientStatus patientStatus) {
        this.patientStatus = patientStatus;
    }

    /**
     * Returns the held table itself, not a copy, so rows the caller adds become part of this
     * roster.
     */
    public VISTRosterRows getPriorityLevelMapList() {
        return priorityLevelMapList;
    }

    public void setPriorityLevelMapList(VISTRosterRows priorityLevelMapList) {
        this.priorityLevelMapList = priorityLevelMapList;
    }

    public VISTRosterRows getPeriodOfServiceMapList() {
        return periodOfServiceMapList;
    }

    public void setPeriodOfServiceMapList(VISTRosterRows periodOfServiceMapList) {
        this.periodOfServiceMapList = periodOfServiceMapList;
    }

    public VISTRosterRows getEligibityTypesMapList() {
        return eligibityTypesMapList;
    }

    public void setEligibityTypesMapList(VISTRosterRows eligibityTypesMapList) {
        this.eligibityTypesMapList = eligibityTypesMapList;
    }

    public VISTRosterPatientHistory getPatientHistory() {
        return patientHistory;
    }

    public void setPatientHistory(VISTRosterPatientHistory patientHistory) {
        this.patientHistory = patientHistory;
    }

    public VISTRosterWorkHistory getWorkHistory() {
        return workHistory;
    }

    public void setWorkHistory(VISTRosterWorkHistory workHistory) {
        this.workHistory = workHistory;
    }

    public VISTRosterPrimaryVisionLoss getPrimaryVisionLoss() {
        return primaryVisionLoss;
    }

    public void setPrimaryVisionLoss(
        VISTRosterPrimaryVisionLoss primaryVisionLoss) {
        this.primaryVisionLoss = primaryVisionLoss;
    }

    public VISTRosterPrimaryVisionLoss getSecondaryVisionLoss() {
        return secondaryVisionLoss;
    }

    public void setSecondaryVisionLoss(
        VISTRosterPrimaryVisionLoss secondaryVisionLoss) {
        this.secondaryVisionLoss = secondaryVisionLoss;
    }

    public VISTRosterAcuityField getAcuityField() {
        return acuityField;
    }

    public void setAcuityField(VISTRosterAcuityField acuityField) {
        this.acuityField = acuityField;
    }

    public VISTRosterMajorActivity getMajorActivity() {
        return majorActivity;
    }

    public void setMajorActivity(VISTRosterMajorActivity majorActivity) {
        this.majorActivity = majorActivity;
    }

    public VISTRosterFieldVisit getFieldVisit() {
        return fieldVisit;
    }

    public void setFieldVisit(VISTRosterFieldVisit fieldVisit) {
        this.fieldVisit = fieldVisit;
    }

    public VISTRosterAnnualReview getAnnualReview() {
        return annualReview;
    }

    public void setAnnualReview(VISTRosterAnnualReview annualReview) {
        this.annualReview = annualReview;
    }

    public VISTRosterEducationService getEducationService() {
        return educationService;
    }

    public void setEducationService(VISTRosterEducationService educationService) {
        this.educationService = educationService;
    }

    public VISTRosterRejectReason getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(VISTRosterRejectReason rejectReason) {
        this.rejectReason = rejectReason;
    }

    public VISTRosterSingBRCRef getSingBRCRef() {
        return singBRCRef;
    }

    public void setSingBRCRef(VISTRosterSingBRCRef singBRCRef) {
        this.singBRCRef = singBRCRef;
    }

    public VISTRosterNonBRCRefSing getNonBRCRefSing() {
        return nonBRCRefSing;
    }

    public void setNonBRCRefSing(VISTRosterNonBRCRefSing nonBRCRefSing) {
        this.nonBRCRefSing = nonBRCRefSing;
    }

    public VISTRosterVaFeeForServiceIns getVaFeeServiceInitiated() {
        return vaFeeServiceInitiated;
    }

    public void setVaFeeServiceInitiated(
        VISTRosterVaFeeForServiceIns vaFeeServiceInitiated) {
        this.vaFeeServiceInitiated = vaFeeServiceInitiated;
    }

    public VISTRosterVaFeeForServiceIns getVaFeeServiceCompleted() {
        return vaFeeServiceCompleted;
    }

    public void setVaFeeServiceCompleted(
        VISTRosterVaFeeForServiceIns vaFeeServiceCompleted) {
        this.vaFeeServiceCompleted = vaFeeServiceCompleted;
    }

    public boolean getAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public List<VISTRosterRow> getInstitutionNamesByVISN() {
        return institutionNamesByVISN;
    }

    /**
     * Replaces the list wholesale; rows added earlier to the old list through the getter are not
     * carried over, and null is accepted.
     */
    public void setInstitutionNamesByVISN(
        List<VISTRosterRow> institutionNamesByVISN) {
        this.institutionNamesByVISN = institutionNamesByVISN;
    }
}
