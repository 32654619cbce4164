/*
 * Carries one clinical assessment for a patient: identifying keys, assessment and creation dates,
 * two participation flags, and three child lists holding patient-education codes, training records
 * and categorized CAT entries. Each date is held as a Date and can also be read or written as a
 * "MM/dd/yyyy" string through Util; a string that fails to parse is logged and leaves the earlier
 * date in place. The array, list and add accessors create an empty list when the field is null,
 * and the list getters return the live list. Derived views split the CAT entries by category key
 * and add up training hours.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BRCClinicalAssessmentDTO extends BaseDTO {
    private static final Logger log = LogManager.getLogger(BRCClinicalAssessmentDTO.class);

    /**
     * Category keys compared against each entry's CodeDTO key to split catTrainingInfoList into
     * the three filtered lists below.
     */
    private static final long CAT_INFO_TYPE_ACCESS_UTILIZED = 1;
    private static final long CAT_INFO_TYPE_LOS_JUSTIFICATION = 2;
    private static final long CAT_INFO_TYPE_UNSUCCESSFUL_REASON = 3;

    /**
     * Training-type key matched against each training record's getTrainingTypeKey by
     * getCatTrainingHours; unlike the category keys it is public.
     */
    public static final long TRAINING_TYPE_CAT = 4;

    private long key = 0;
    private long patientKey = 0;
    /**
     * Kept as a string that defaults to "0", unlike the numeric keys beside it; the getter passes
     * it through Util.nullToEmpty.
     */
    private String institutionKey = "0";
    private Date assessmentDate = null;
    private String clientType = "";
    private boolean familyParticipation = false;
    private boolean independentLivingParticipation = false;
    private long createdBy = 0;
    private Date createdDate = null;
    private ArrayList patientEducationList = new ArrayList();
    private ArrayList brcClinicalAssessmentTrainingList = new ArrayList();
    private ArrayList catTrainingInfoList = new ArrayList();

    public BRCClinicalAssessmentDTO() {
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public long getPatientKey() {
        return patientKey;
    }

    public void setPatientKey(long patientKey) {
        this.patientKey = patientKey;
    }

    public String getInstitutionKey() {
        return Util.nullToEmpty(institutionKey);
    }

    public void setInstitutionKey(String institutionKey) {
        this.institutionKey = institutionKey;
    }

    public Date getAssessmentDate() {
        return assessmentDate;
    }

    public void setAssessmentDate(Date date) {
        this.assessmentDate = date;
    }

    public String getAssessmentDateString() {
        return Util.formatDate(assessmentDate, "MM/dd/yyyy");
    }

    /**
     * On ParseException the catch only logs, so assessmentDate keeps its previous value instead of
     * becoming null, and the caller gets no sign that parsing failed.
     */
    public void setAssessmentDateString(String dateString) {
        try {
            this.assessmentDate = Util.parseDate(dateString, "MM/dd/yyyy");
        } catch (ParseException e) {
            log.error("Unable to parse date from string: {}", dateString, e);
        }
    }

    public String getClientType() {
        return Util.nullToEmpty(clientType);
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public boolean getFamilyParticipation() {
        return familyParticipation;
    }

    public void setFamilyParticipation(boolean familyParticipation) {
        this.familyParticipation = familyParticipation;
    }

    /**
     * Gives "Yes" or "No" for display; there is no matching string setter, so the flag changes
     * only through setFamilyParticipation.
     */
    public String getFamilyParticipationString() {
        if (familyParticipation) {
            return "Yes";
        } else {
            return "No";
        }
    }

    public boolean getIndependentLivingParticipation() {
        return independentLivingParticipation;
    }

    public void setIndependentLivingParticipation(boolean independentLivingParticipation) {
        this.independentLivingParticipation = independentLivingParticipation;
    }

    public String getIndependentLivingParticipationString() {
        if (independentLivingParticipation) {
            return "Yes";
        } else {
            return "No";
        }
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public String getCreatedDateString() {
        return Util.formatDate(createdDate, "MM/dd/yyyy");
    }

    /**
     * Same failure handling as setAssessmentDateString: a bad string leaves the earlier
     * createdDate unchanged.
     */
    public void setCreatedDateString(String dateString) {
        try {
            this.createdDate = Util.parseDate(dateString, "MM/dd/yyyy");
        } catch (ParseException e) {
            log.error("Unable to parse date from string: {}", dateString, e);
        }
    }

    /**
     * Copies the current elements into a new array sized to the list, so changes to the array do
     * not reach the list; an element that is not a CodeDTO in the raw list raises
     * ArrayStoreException.
     */
    public CodeDTO[] getPatientEducationArray() {
        if (patientEducationList == null) {
            patientEducationList = new ArrayList();
        }
        return (CodeDTO[])patientEducationList.toArray(new CodeDTO[patientEducationList.size()]);
    }

    /**
     * Appends to whatever the list already holds instead of replacing it, so two calls with {A, B}
     * leave A, B, A, B; a null array throws NullPointerException at the length check.
     */
    public void setPatientEducationArray(CodeDTO[] patientEducationArray) {
        if (patientEducationList == null) {
            patientEducationList = new ArrayList();
        }

        for (int i = 0;i < patientEducationArray.length;i++) {
            patientEducationList.add(patientEducationArray[i]);
        }
    }

    /**
     * Returns the internal list itself, so anything the caller adds or removes changes this
     * object.
     */
    public ArrayList getPatientEducationList() {
        if (patientEducationList == null) {
            patientEducationList = new ArrayList();
        }
        return patientEducationList;
    }

    /**
     * Keeps the caller's list reference, not a copy, so later changes to that list are seen here;
     * a null argument is stored and the getters then create an empty list.
     */
    public void setPatientEducationList(ArrayList patientEducationList) {
        if (this.patientEducationList == null) {
            this.patientEducationList = new ArrayList();
        }
        this.patientEducationList = patientEducationList;
    }

    public void addPatientEducation(CodeDTO patientEducation) {
        if (patientEducationList == null) {
            patientEducationList = new ArrayList();
        }
        patientEducationList.add(patientEducation);
    }

    public BRCClinicalAssessmentTrainingDTO[] getClinicalAssessmentTrainingArray() {
        if (brcClinicalAssessmentTrainingList == null) {
            brcClinicalAssessmentTrainingList = new ArrayList();
        }
        return (BRCClinicalAssessmentTrainingDTO[])brcClinicalAssessmentTrainingList.toArray(new BRCClinicalAssessmentTrainingDTO[brcClinicalAssessmentTrainingList.size()]);
    }

    /**
     * Appends in the same way as setPatientEducationArray, and the array must not be null.
     */
    public void setClinicalAssessmentTrainingArray(BRCClinicalAssessmentTrainingDTO[] clinicalAssessmentTrainingArray) {
        if (brcClinicalAssessmentTrainingList == null) {
            brcClinicalAssessmentTrainingList = new ArrayList();
        }

        for (int i = 0;i < clinicalAssessmentTrainingArray.length;i++) {
            brcClinicalAssessmentTrainingList.add(clinicalAssessmentTrainingArray[i]);
        }
    }

    /**
     * Returns the live list, the same one that updateClinicalAssessmentTrainingKeys and the hour
     * totals walk.
     */
    public ArrayList getClinicalAssessmentTrainingList() {
        if (brcClinicalAssessmentTrainingList == null) {
            brcClinicalAssessmentTrainingList = new ArrayList();
        }
        return brcClinicalAssessmentTrainingList;
    }

    public void setClinicalAssessmentTrainingList(ArrayList brcClinicalAssessmentTrainingList) {
        if (this.brcClinicalAssessmentTrainingList == null) {
            this.brcClinicalAssessmentTrainingList = new ArrayList();
        }
        this.brcClinicalAssessmentTrainingList = brcClinicalAssessmentTrainingList;
    }

    public void addClinicalAssessmentTraining(BRCClinicalAssessmentTrainingDTO training) {
        if (brcClinicalAssessmentTrainingList == null) {
            brcClinicalAssessmentTrainingList = new ArrayList();
        }
        brcClinicalAssessmentTrainingList.add(training);
    }

    public BRCClinicalAssessmentCatInfoDTO[] getCatTrainingInfoArray() {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }
        return (BRCClinicalAssessmentCatInfoDTO[])catTrainingInfoList.toArray(new BRCClinicalAssessmentCatInfoDTO[catTrainingInfoList.size()]);
    }

    /**
     * Appends rather than replaces; call clearCatTrainingInfo first when the array should become
     * the whole content.
     */
    public void setCatTrainingInfoArray(BRCClinicalAssessmentCatInfoDTO[] catTrainingInfoArray) {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }

        for (int i = 0;i < catTrainingInfoArray.length;i++) {
            catTrainingInfoList.add(catTrainingInfoArray[i]);
        }
    }

    public ArrayList getCatTrainingInfoList() {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }
        return catTrainingInfoList;
    }

    public void setCatTrainingInfoList(ArrayList catTrainingInfoList) {
        if (this.catTrainingInfoList == null) {
            this.catTrainingInfoList = new ArrayList();
        }
        this.catTrainingInfoList = catTrainingInfoList;
    }

    public void addCatTrainingInfo(BRCClinicalAssessmentCatInfoDTO catInfo) {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }
        catTrainingInfoList.add(catInfo);
    }

    /**
     * Installs a new empty list instead of clearing the old one, so a list obtained earlier from
     * getCatTrainingInfoList keeps its entries after this call.
     */
    public void clearCatTrainingInfo() {
        this.setCatTrainingInfoList(new ArrayList());
    }


    /**
     * Builds a new list on every call holding only entries whose category key is 1; entries with
     * keys 1, 3, 1 give a two-element result. Adding to the result does not change
     * catTrainingInfoList, but the entries themselves are shared.
     */
    public ArrayList getCatTrainingAccessUtilizedList() {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }

        ArrayList accessUtilizedList = new ArrayList();
        BRCClinicalAssessmentCatInfoDTO currentCatInfo = null;
        Iterator it = catTrainingInfoList.iterator();
        while (it.hasNext()) {
            // Each element must be a BRCClinicalAssessmentCatInfoDTO, or the cast throws
            // ClassCastException.
            currentCatInfo = (BRCClinicalAssessmentCatInfoDTO) it.next();
            // getCatTrainingInfoType does not return null, so an entry whose type was set to null
            // is compared using the CodeDTO created in its place.
            if (currentCatInfo.getCatTrainingInfoType().getKey() == CAT_INFO_TYPE_ACCESS_UTILIZED) {
                accessUtilizedList.add(currentCatInfo);
            }
        }
        return accessUtilizedList;
    }

    /**
     * Same filtering as the access-utilized list, keeping category key 2.
     */
    public ArrayList getCatTrainingLosJustificationList() {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }

        ArrayList losJustificationList = new ArrayList();
        BRCClinicalAssessmentCatInfoDTO currentCatInfo = null;
        Iterator it = catTrainingInfoList.iterator();
        while (it.hasNext()) {
            currentCatInfo = (BRCClinicalAssessmentCatInfoDTO) it.next();
            if (currentCatInfo.getCatTrainingInfoType().getKey() == CAT_INFO_TYPE_LOS_JUSTIFICATION) {
                losJustificationList.add(currentCatInfo);
            }
        }
        return losJustificationList;
    }

    /**
     * Same filtering again, keeping category key 3.
     */
    public ArrayList getCatTrainingUnsuccessfulReasonList() {
        if (catTrainingInfoList == null) {
            catTrainingInfoList = new ArrayList();
        }

        ArrayList unsuccessfulReasonList = new ArrayList();
        BRCClinicalAssessmentCatInfoDTO currentCatInfo = null;
        Iterator it = catTrainingInfoList.iterator();
        while (it.hasNext()) {
            currentCatInfo = (BRCClinicalAssessmentCatInfoDTO) it.next();
            if (currentCatInfo.getCatTrainingInfoType().getKey() == CAT_INFO_TYPE_UNSUCCESSFUL_REASON) {
                unsuccessfulReasonList.add(currentCatInfo);
            }
        }
        return unsuccessfulReasonList;
    }

    /**
     * Copies this assessment's current key onto every training record, so call it after setKey;
     * records added afterwards keep their own key until it runs again. It does not create a
     * missing list, so the training list must not be null here.
     */
    public void updateClinicalAssessmentTrainingKeys() {
        BRCClinicalAssessmentTrainingDTO trainingRecord = null;
        Iterator trainingRecords = brcClinicalAssessmentTrainingList.iterator();
        while (trainingRecords.hasNext()) {
            trainingRecord = (BRCClinicalAssessmentTrainingDTO) trainingRecords.next();
            trainingRecord.setAssessmentKey(getKey());
        }
    }

    public double getTotalTrainingHours() {
        // A null or empty list gives 0.0 at once, and no list is created.
        if ((brcClinicalAssessmentTrainingList == null) || (brcClinicalAssessmentTrainingList.size() < 1)) {
            return 0.0;
        }

        double totalTrainingHours = 0;

        BRCClinicalAssessmentTrainingDTO currentTraining = null;
        Iterator it = brcClinicalAssessmentTrainingList.iterator();
        while (it.hasNext()) {
            currentTraining = (BRCClinicalAssessmentTrainingDTO) it.next();
            // Records of every type count, the CAT record included: records of 1.5 and 2.0 hours
            // total 3.5.
            totalTrainingHours = totalTrainingHours + currentTraining.getHoursOfTraining();
        }
        return totalTrainingHours;
    }

    /**
     * Returns the hours of the first record whose type key equals TRAINING_TYPE_CAT, without
     * summing: CAT records of 2.5 then 1.0 hours give 2.5, and with no CAT record the result is
     * 0.0.
     */
    public double getCatTrainingHours() {
        if ((brcClinicalAssessmentTrainingList == null) || (brcClinicalAssessmentTrainingList.size() < 1)) {
            return 0.0;
        }

        BRCClinicalAssessmentTrainingDTO currentTraining = null;
        Iterator it = brcClinicalAssessmentTrainingList.iterator();
        while (it.hasNext()) {
            currentTraining = (BRCClinicalAssessmentTrainingDTO) it.next();
            if (currentTraining.getTrainingTypeKey() == TRAINING_TYPE_CAT) {
                return currentTraining.getHoursOfTraining();
            }
        }
        return 0.0;
    }
}
