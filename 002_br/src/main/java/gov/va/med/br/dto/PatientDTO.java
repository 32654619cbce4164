/*
 * Gathers a patient's identity, VistA links, status flags, eligibility, demographic codes and
 * health parts in one mutable object. Addresses are kept in an internal list. getAddresses hands
 * out a fresh array, setAddress appends to the list, and getMailingAddress finds the mailing entry
 * or creates one, so the list can grow on a read. Three string setters turn null into "", and two
 * training setters turn chars into booleans through Util. Fields that start without an object stay
 * null or 0 until set.
 */
package gov.va.med.br.dto;

import gov.va.med.br.bo.AddressBO;
import gov.va.med.br.bo.CodeBO;
import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeDiagnosisListBO;
import gov.va.med.br.bo.FinancialInfoBO;
import gov.va.med.br.bo.GeneralHealthBO;
import gov.va.med.br.bo.OccularHealthBO;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.bo.WorkEducationBO;
import gov.va.med.br.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * The patient record. The person, the code objects and the health, financial and work parts are
 * created with the object, so their getters never return null; a patient is active until set
 * otherwise. The whole object graph is serialisable (the session holds it and deep copies are made
 * by serialisation).
 */
public class PatientDTO extends BaseDTO {

  /**
   * Address type key of the mailing address (PATIENT_ADDRESS.ADDRESS_TYPE_KEY).
   */
  public static final String MAILING_ADDRESS_TYPE = "M";

  /**
   * Stays 0 until setPatientKey is called or the key constructor is used.
   */
  private long patientKey = 0;
  private String icn = null;
  private String vistaPatientID = null;
  /**
   * Held as text here, while PatientAndHomeInstitutionDTO holds the same kind of key as a long.
   */
  private String originalVistaInsitutionKey = null;
  /**
   * Starts null, unlike LetterDTO's institution, so check it before calling getDisplayText or
   * getId on it.
   */
  private InstitutionDTO rosterInstitution = null;
  /**
   * The objects created here for patientType, spouse, most code fields and the four health, work
   * and financial parts have a getter but no setter, so they are never replaced and are only
   * changed in place through the getter.
   */
  private CodeBO patientType = new CodeBO();
  private PersonBO patientInfo = new PersonBO("", "", "");
  private PersonBO spouse = new PersonBO("", "", "");
  /**
   * A later setAddress does not remove an earlier address of the same type, so two mailing
   * addresses can coexist; getMailingAddress then returns the one added first.
   */
  private ArrayList<AddressDTO> addresses = new ArrayList<>();

  /**
   * There is no boolean getter; getActiveChar and getCurrentStatusText both read this field.
   */
  private boolean active = true;
  private Date inactivationReactivationDate = null;
  private CodeDTO inactivationReactivationReason = new CodeDTO();
  /**
   * Both flags start as 'N', and their setters store any char without checking it.
   */
  private char sensitive = 'N';
  private char restricted = 'N';
  /**
   * Has a setter and no getter in this class.
   */
  private char icnChangeNotification = 0;

  /**
   * These start as char 0, neither 'Y' nor 'N', until a setter fills them.
   */
  private char veteranYN = 0;
  private char serviceConnectedYN = 0;
  private int serviceConnectedPercent = 0;
  /**
   * Unlike periodOfService, priorityLevel and defaultClaimNumber, this field's setter stores null
   * as given.
   */
  private String eligibilityType = "";
  private String periodOfService = "";
  private String priorityLevel = "";
  private String defaultClaimNumber = "";
  /**
   * There is a setter but no getter; the field is only read by undefinedRatedDisabilities.
   */
  private RatedDisabilityDTO[] ratedDisabilities = null;
  private boolean exposureToAgentOrange = false;
  private boolean exposureToRadiation = false;
  private boolean exposureToEnvironmentalContaminants = false;

  private Date enrollmentDate = null;
  private Date addedAsLowVisionPatientDate = null;
  private CodeDTO vistEligibility = new CodeDTO();
  private CodeDTO referralSource = new CodeDTO();
  private CodeDTO majorActivity = new CodeDTO();
  private CodeDTO vaEntitlement = new CodeDTO();
  private CodeDTO maritalStatus = new CodeDTO();
  private String additionalMaritalStatus = null;
  private CodeDTO livingArrangements = new CodeDTO();
  private CodeDTO typeOfResidence = new CodeDTO();

  private boolean priorBrTraining = false;
  private boolean priorBrTrainingVA = false;
  private Date priorBrTrainingDate = null;
  private CodeDTO priorBrTrainingType = new CodeDTO();

  private WorkEducationBO workEducation = new WorkEducationBO();
  private FinancialInfoBO financialInfo = new FinancialInfoBO();
  private OccularHealthBO occularHealth = new OccularHealthBO();
  private GeneralHealthBO generalHealth = new GeneralHealthBO();
  /**
   * Starts null, unlike the four health and work parts above, so callers must check getDiagnoses
   * before use.
   */
  private EyeDiagnosisListBO diagnoses = null;
  /**
   * Both getters return the live list, so adding through them changes the patient; the setters
   * replace the list with the caller's own object.
   */
  private ArrayList<NotesDTO> notesList = new ArrayList<>();
  private ArrayList<DependentDTO> dependentList = new ArrayList<>();
  /**
   * Both stay null until loaded.
   */
  private PatientAddedDTO patientAdded = null;
  private CreateModifyBO patientCreateModify = null;
  /**
   * trackedByName and maxPrePostReviewDate below have setters but no getters here.
   */
  private long trackedByKey = 0;
  private String trackedByName = null;
  private Date maxPrePostReviewDate = null;
  private Date maxVistAnnualReviewDate = null;

  public PatientDTO() {
    super();
  }

  /**
   * @param patientKey
   */
  public PatientDTO(long patientKey) {
    super();
    this.patientKey = patientKey;
  }

  public long getPatientKey() {
    return patientKey;
  }

  public void setPatientKey(long patientKey) {
    this.patientKey = patientKey;
  }

  public String getICN() {
    return icn;
  }

  public void setICN(String icn) {
    this.icn = icn;
  }

  public String getVistaPatientID() {
    return vistaPatientID;
  }

  public void setVistaPatientID(String vistaPatientID) {
    this.vistaPatientID = vistaPatientID;
  }

  public String getOriginalVistaInsitutionKey() {
    return originalVistaInsitutionKey;
  }

  public void setOriginalVistaInsitutionKey(String originalVistaInsitutionKey) {
    this.originalVistaInsitutionKey = originalVistaInsitutionKey;
  }

  public InstitutionDTO getRosterInstitution() {
    return rosterInstitution;
  }

  public void setRosterInstitution(InstitutionDTO rosterInstitution) {
    this.rosterInstitution = rosterInstitution;
  }

  public CodeBO getPatientType() {
    return patientType;
  }

  public PersonBO getPatientInfo() {
    return patientInfo;
  }

  public void setPatientInfo(PersonBO patientInfo) {
    this.patientInfo = patientInfo;
  }

  public PersonBO getSpouse() {
    return spouse;
  }

  /**
   * @return all addresses of the patient; an empty array if there are none
   */
  public AddressDTO[] getAddresses() {
    // toArray with a zero-length array returns a new array sized to the list. Replacing an element
    // of that array leaves the patient's list as it is, but the AddressDTO objects in it are
    // shared, so editing one edits the patient's address.
    return addresses.toArray(new AddressDTO[0]);
  }

  /**
   * Adds an address to the patient's addresses.
   *
   * @param address
   */
  public void setAddress(AddressDTO address) {
    // Appends with no check for duplicates or for an existing address of the same type.
    addresses.add(address);
  }

  /**
   * The address of type MAILING_ADDRESS_TYPE. If the patient has none, an empty mailing address
   * is added to the addresses first, so that what is written into it is saved with them.
   *
   * @return the mailing address, never null
   */
  public AddressDTO getMailingAddress() {
    // Scans in insertion order, and the first match wins. Calling equals on the constant means an
    // address whose type is null is skipped rather than causing an exception.
    for (AddressDTO address : addresses) {
      if (MAILING_ADDRESS_TYPE.equals(address.getAddressType())) {
        return address;
      }
    }
    // The new address has key 0 and an AddressBO with all eight text parts empty.
    AddressDTO mailingAddress =
        new AddressDTO(0, MAILING_ADDRESS_TYPE, new AddressBO("", "", "", "", "", "", "", ""));
    // Because it is stored here, a second call finds and returns this same object instead of
    // adding another. For example, on an empty list the first call leaves one address and the
    // second call still leaves one.
    addresses.add(mailingAddress);
    return mailingAddress;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * @return 'Y' if the patient is active, otherwise 'N'
   */
  public char getActiveChar() {
    return Util.getYesNoChar(active);
  }

  /**
   * @return "Active" or "Inactive"
   */
  public String getCurrentStatusText() {
    return active ? "Active" : "Inactive";
  }

  public Date getInactivationReactivationDate() {
    return inactivationReactivationDate;
  }

  public void setInactivationReactivationDate(Date inactivationReactivationDate) {
    this.inactivationReactivationDate = inactivationReactivationDate;
  }

  public CodeDTO getInactivationReactivationReason() {
    return inactivationReactivationReason;
  }

  public void setInactivationReactivationReason(CodeDTO inactivationReactivationReason) {
    this.inactivationReactivationReason = inactivationReactivationReason;
  }

  public char getSensitive() {
    return sensitive;
  }

  public void setSensitive(char sensitive) {
    this.sensitive = sensitive;
  }

  public char getRestricted() {
    return restricted;
  }

  public void setRestricted(char restricted) {
    this.restricted = restricted;
  }

  public void setIcnChangeNotification(char icnChangeNotification) {
    this.icnChangeNotification = icnChangeNotification;
  }

  public char getVeteranYN() {
    return veteranYN;
  }

  public void setVeteranYN(char veteranYN) {
    this.veteranYN = veteranYN;
  }

  public char getServiceConnectedYN() {
    return serviceConnectedYN;
  }

  public void setServiceConnectedYN(char serviceConnectedYN) {
    this.serviceConnectedYN = serviceConnectedYN;
  }

  public int getServiceConnectedPercent() {
    return serviceConnectedPercent;
  }

  public void setServiceConnectedPercent(int serviceConnectedPercent) {
    this.serviceConnectedPercent = serviceConnectedPercent;
  }

  public String getEligibilityType() {
    return eligibilityType;
  }

  public void setEligibilityType(String eligibilityType) {
    this.eligibilityType = eligibilityType;
  }

  public String getPeriodOfService() {
    return periodOfService;
  }

  /**
   * @param periodOfService null (none, as the database gives it back) is kept as ""
   */
  public void setPeriodOfService(String periodOfService) {
    // With the "" default and this mapping, getPeriodOfService never returns null, so callers can
    // compare it with equals directly. The same holds for the next two setters.
    this.periodOfService = periodOfService == null ? "" : periodOfService;
  }

  public String getPriorityLevel() {
    return priorityLevel;
  }

  /**
   * @param priorityLevel null (no level, as the database gives it back) is kept as ""
   */
  public void setPriorityLevel(String priorityLevel) {
    this.priorityLevel = priorityLevel == null ? "" : priorityLevel;
  }

  public String getDefaultClaimNumber() {
    return defaultClaimNumber;
  }

  /**
   * @param defaultClaimNumber null (none, as the database gives it back) is kept as ""
   */
  public void setDefaultClaimNumber(String defaultClaimNumber) {
    this.defaultClaimNumber = defaultClaimNumber == null ? "" : defaultClaimNumber;
  }

  public void setRatedDisabilities(RatedDisabilityDTO[] ratedDisabilities) {
    this.ratedDisabilities = ratedDisabilities;
  }

  /**
   * @return true if no eligibility type is known
   */
  public boolean undefinedEligibility() {
    // Only the eligibility type is tested. Because setEligibilityType can store null, this check
    // leaves that case to Util.isEmpty.
    return Util.isEmpty(eligibilityType);
  }

  /**
   * @return true if no rated disabilities are known
   */
  public boolean undefinedRatedDisabilities() {
    // A null array and an empty array both count as undefined. For example, after
    // setRatedDisabilities(new RatedDisabilityDTO[0]) this returns true.
    return ratedDisabilities == null || ratedDisabilities.length == 0;
  }

  public boolean undefinedEligibilityOrDisabilities() {
    // True when either part is missing. For example, a known eligibility type with no rated
    // disabilities gives true. When the eligibility is undefined, the disabilities check is not
    // evaluated.
    return undefinedEligibility() || undefinedRatedDisabilities();
  }

  public boolean getExposureToAgentOrange() {
    return exposureToAgentOrange;
  }

  public void setExposureToAgentOrange(boolean exposureToAgentOrange) {
    this.exposureToAgentOrange = exposureToAgentOrange;
  }

  public boolean getExposureToRadiation() {
    return exposureToRadiation;
  }

  public void setExposureToRadiation(boolean exposureToRadiation) {
    this.exposureToRadiation = exposureToRadiation;
  }

  public boolean getExposureToEnvironmentalContaminants() {
    return exposureToEnvironmentalContaminants;
  }

  public void setExposureToEnvironmentalContaminants(boolean exposureToEnvironmentalContaminants) {
    this.exposureToEnvironmentalContaminants = exposureToEnvironmentalContaminants;
  }

  public Date getEnrollmentDate() {
    return enrollmentDate;
  }

  public void setEnrollmentDate(Date enrollmentDate) {
    this.enrollmentDate = enrollmentDate;
  }

  public Date getAddedAsLowVisionPatientDate() {
    return addedAsLowVisionPatientDate;
  }

  public void setAddedAsLowVisionPatientDate(Date addedAsLowVisionPatientDate) {
    this.addedAsLowVisionPatientDate = addedAsLowVisionPatientDate;
  }

  public CodeDTO getVistEligibility() {
    return vistEligibility;
  }

  public CodeDTO getReferralSource() {
    return referralSource;
  }

  public CodeDTO getMajorActivity() {
    return majorActivity;
  }

  public CodeDTO getVaEntitlement() {
    return vaEntitlement;
  }

  public CodeDTO getMaritalStatus() {
    return maritalStatus;
  }

  public void setMaritalStatus(CodeDTO maritalStatus) {
    this.maritalStatus = maritalStatus;
  }

  public String getAdditionalMaritalStatus() {
    return additionalMaritalStatus;
  }

  public void setAdditionalMaritalStatus(String additionalMaritalStatus) {
    this.additionalMaritalStatus = additionalMaritalStatus;
  }

  public CodeDTO getLivingArrangements() {
    return livingArrangements;
  }

  public CodeDTO getTypeOfResidence() {
    return typeOfResidence;
  }

  public boolean isPriorBrTraining() {
    return priorBrTraining;
  }

  /**
   * @param priorBrTraining 'Y', 'y', 'T' or 't' for true, anything else for false
   */
  public void setPriorBrTraining(char priorBrTraining) {
    // Only the converted boolean is stored, so the char that was passed in cannot be read back;
    // 'N' and ' ' both become false.
    this.priorBrTraining = Util.getTrueFalseCharBoolean(priorBrTraining);
  }

  public boolean isPriorBrTrainingVA() {
    return priorBrTrainingVA;
  }

  /**
   * @param priorBrTrainingVA 'Y', 'y', 'T' or 't' for true, anything else for false
   */
  public void setPriorBrTrainingVA(char priorBrTrainingVA) {
    // As with setPriorBrTraining, the char is reduced to a boolean and not kept.
    this.priorBrTrainingVA = Util.getTrueFalseCharBoolean(priorBrTrainingVA);
  }

  public Date getPriorBrTrainingDate() {
    return priorBrTrainingDate;
  }

  public void setPriorBrTrainingDate(Date priorBrTrainingDate) {
    this.priorBrTrainingDate = priorBrTrainingDate;
  }

  public CodeDTO getPriorBrTrainingType() {
    return priorBrTrainingType;
  }

  public WorkEducationBO getWorkEducation() {
    return workEducation;
  }

  public FinancialInfoBO getFinancialInfo() {
    return financialInfo;
  }

  public OccularHealthBO getOccularHealth() {
    return occularHealth;
  }

  public GeneralHealthBO getGeneralHealth() {
    return generalHealth;
  }

  public EyeDiagnosisListBO getDiagnoses() {
    return diagnoses;
  }

  public void setDiagnoses(EyeDiagnosisListBO diagnoses) {
    this.diagnoses = diagnoses;
  }

  /**
   * The list itself is returned, not a copy.
   */
  public ArrayList<NotesDTO> getNotesList() {
    return notesList;
  }

  public void setNotesList(ArrayList<NotesDTO> notesList) {
    this.notesList = notesList;
  }

  public ArrayList<DependentDTO> getDependentList() {
    return dependentList;
  }

  public void setDependentList(ArrayList<DependentDTO> dependentList) {
    this.dependentList = dependentList;
  }

  /**
   * @return where and when the patient was added; null if not loaded
   */
  public PatientAddedDTO getPatientAdded() {
    return patientAdded;
  }

  public void setPatientAdded(PatientAddedDTO patientAdded) {
    this.patientAdded = patientAdded;
  }

  public CreateModifyBO getPatientCreateModify() {
    return patientCreateModify;
  }

  public void setPatientCreateModify(CreateModifyBO patientCreateModify) {
    this.patientCreateModify = patientCreateModify;
  }

  public long getTrackedByKey() {
    return trackedByKey;
  }

  public void setTrackedByKey(long trackedByKey) {
    this.trackedByKey = trackedByKey;
  }

  public void setTrackedByName(String trackedByName) {
    this.trackedByName = trackedByName;
  }

  public void setMaxPrePostReviewDate(Date maxPrePostReviewDate) {
    this.maxPrePostReviewDate = maxPrePostReviewDate;
  }

  public Date getMaxVistAnnualReviewDate() {
    return maxVistAnnualReviewDate;
  }

  public void setMaxVistAnnualReviewDate(Date maxVistAnnualReviewDate) {
    this.maxVistAnnualReviewDate = maxVistAnnualReviewDate;
  }
}
