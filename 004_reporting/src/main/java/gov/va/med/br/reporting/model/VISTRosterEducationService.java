/*
 * Holds one column of education service counts, cut three ways: by target audience, by training
 * type and by group size, each cut with its own total. It is a plain mutable bean, filled through
 * its setters and read through its getters, with no logic of its own. The three totals therefore
 * agree with their parts only if the code that fills the bean makes them agree.
 */
package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: education services by target audience, type and group size.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterEducationService {
    /**
     * Boxed Long, null until set, unlike the int counts, which start at 0.
     */
    private Long institutionKey;
    /**
     * First cut: target audience counts from communityAgencyBlind through
     * veteransServiceOrganization, closed by targetAudienceTotal.
     */
    private int communityAgencyBlind;
    private int nonVAEyeClinic;
    private int nursingHomeGroup;
    private int other;
    private int stateAgencyBlind;
    private int vbaStaff;
    private int vhaStaff;
    private int veteransServiceOrganization;
    /**
     * Stored separately, so setting the audience counts leaves it unchanged; with vhaStaff 2,
     * vbaStaff 1 and no call to setTargetAudienceTotal, the total still reads 0.
     */
    private int targetAudienceTotal;
    /**
     * Second cut: training type counts from shortTraining through fullDay, closed by typeTotal.
     */
    private int shortTraining;
    private int mediumTraining;
    private int longTraining;
    private int halfDay;
    private int fullDay;
    private int typeTotal;
    /**
     * Third cut: group size counts from onePerson through largeGroup, closed by groupTotal.
     */
    private int onePerson;
    private int smallGroup;
    private int mediumGroup;
    private int largeGroup;
    /**
     * Like the other two totals, this is set on its own and never recomputed here.
     */
    private int groupTotal;

    /**
     * The accessors copy values in and out with no range check, so a negative or overflowed int
     * passes through as given.
     */
    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getCommunityAgencyBlind() { return communityAgencyBlind; }
    public void setCommunityAgencyBlind(int communityAgencyBlind) { this.communityAgencyBlind = communityAgencyBlind; }
    public int getNonVAEyeClinic() { return nonVAEyeClinic; }
    public void setNonVAEyeClinic(int nonVAEyeClinic) { this.nonVAEyeClinic = nonVAEyeClinic; }
    public int getNursingHomeGroup() { return nursingHomeGroup; }
    public void setNursingHomeGroup(int nursingHomeGroup) { this.nursingHomeGroup = nursingHomeGroup; }
    public int getOther() { return other; }
    public void setOther(int other) { this.other = other; }
    public int getStateAgencyBlind() { return stateAgencyBlind; }
    public void setStateAgencyBlind(int stateAgencyBlind) { this.stateAgencyBlind = stateAgencyBlind; }
    public int getVbaStaff() { return vbaStaff; }
    public void setVbaStaff(int vbaStaff) { this.vbaStaff = vbaStaff; }
    public int getVhaStaff() { return vhaStaff; }
    public void setVhaStaff(int vhaStaff) { this.vhaStaff = vhaStaff; }
    public int getVeteransServiceOrganization() { return veteransServiceOrganization; }
    public void setVeteransServiceOrganization(int veteransServiceOrganization) { this.veteransServiceOrganization = veteransServiceOrganization; }
    public int getTargetAudienceTotal() { return targetAudienceTotal; }
    public void setTargetAudienceTotal(int targetAudienceTotal) { this.targetAudienceTotal = targetAudienceTotal; }
    public int getShortTraining() { return shortTraining; }
    public void setShortTraining(int shortTraining) { this.shortTraining = shortTraining; }
    public int getMediumTraining() { return mediumTraining; }
    public void setMediumTraining(int mediumTraining) { this.mediumTraining = mediumTraining; }
    public int getLongTraining() { return longTraining; }
    public void setLongTraining(int longTraining) { this.longTraining = longTraining; }
    public int getHalfDay() { return halfDay; }
    public void setHalfDay(int halfDay) { this.halfDay = halfDay; }
    public int getFullDay() { return fullDay; }
    public void setFullDay(int fullDay) { this.fullDay = fullDay; }
    public int getTypeTotal() { return typeTotal; }
    public void setTypeTotal(int typeTotal) { this.typeTotal = typeTotal; }
    public int getOnePerson() { return onePerson; }
    public void setOnePerson(int onePerson) { this.onePerson = onePerson; }
    public int getSmallGroup() { return smallGroup; }
    public void setSmallGroup(int smallGroup) { this.smallGroup = smallGroup; }
    public int getMediumGroup() { return mediumGroup; }
    public void setMediumGroup(int mediumGroup) { this.mediumGroup = mediumGroup; }
    public int getLargeGroup() { return largeGroup; }
    public void setLargeGroup(int largeGroup) { this.largeGroup = largeGroup; }
    public int getGroupTotal() { return groupTotal; }
    public void setGroupTotal(int groupTotal) { this.groupTotal = groupTotal; }
}
