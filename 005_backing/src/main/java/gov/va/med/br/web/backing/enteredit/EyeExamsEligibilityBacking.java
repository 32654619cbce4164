package gov.va.med.br.web.backing.enteredit;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeExamBO;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.EyeExamDAOException;
import gov.va.med.br.manager.EyeExamManager;
import gov.va.med.br.web.backing.enteredit.security.EyeExamsEligibilitySecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;
import gov.va.med.br.web.util.PatientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.primefaces.PrimeFaces;

/**
 * The purpose of this class is to display and maintain all of the eye exam's data.
 */
@ManagedBean(name = "eyeExamsEligibilityBacking", eager = true)
@ViewScoped
public class EyeExamsEligibilityBacking extends EyeExamsEligibilitySecureBaseBacking {
    private static final long serialVersionUID = 385735150000667903L;

    // log
    private static final Logger log = LogManager.getLogger(EyeExamsEligibilityBacking.class);
    private Date examDate;
    private EyeExamDTO[] eyeExamDTO;
    private EyeExamDTO eyeExamDTOData;
    private Date currentExamDate;
    private String currentInstitutionName;
    private long currentVisualAcuityRight;
    private long currentVisualAcuityLeft;
    private long currentVisualFieldRight;
    private long currentVisualFieldLeft;
    private String currentPerformedByVA;
    private long currentLegalBlindness;
    private String currentExamNotes;

    // Add Eye Exam Data
    private InstitutionDTO institutionDTO;
    private char performedByVA;
    private CodeDTO[] legalBlindness;
    private String notes;


    private long eyeExamCount = 0;
    private List<String> performedByVAList;
    private CodeDTO[] visualAcuityRightCodes;
    private CodeDTO[] visualAcuityLeftCodes;
    private CodeDTO[] visualFieldRightCodes;
    private CodeDTO[] visualFieldLeftCodes;
    private CodeDTO[] legalBlindnessCodes;
    private UserDTO userDTO;
    private PatientDTO patientDTO;

    /**
     * Declared transient so the shared application bean is not written out with the view state.
     * Always reach it through getAppBean.
     */
    @ManagedProperty(value = "#{applicationBean}")
    private transient ApplicationManagedBean appBean;


    /**
     * Gets the application bean.
     *
     * @return the application bean
     */
    public ApplicationManagedBean getAppBean() {
        // appBean is transient, so it is null after the view-scoped bean is deserialized, and also
        // before injection. In that case it is fetched from the application map under the same
        // name the annotation uses.
        if (appBean == null) {
            appBean = (ApplicationManagedBean) getExternalContext().getApplicationMap()
                    .get("applicationBean");
        }
        return appBean;
    }

    /**
     * Sets the app bean.
     *
     * @param appBean the new app bean
     */
    public void setAppBean(final ApplicationManagedBean appBean) {
        this.appBean = appBean;
    }

    /**
     * Gets the visual acuity right values.
     *
     * @return the visual acuity right values
     */
    public CodeDTO[] getVisualAcuityRightValues() {
        // Each code list is loaded once on first use and then kept for the life of the view. Right
        // and left acuity load the same code type but are cached in separate fields, so each
        // side's setter can replace only its own list.
        if (visualAcuityRightCodes == null) {
            visualAcuityRightCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_acuity");
        }
        return visualAcuityRightCodes;
    }

    /**
     * Gets the visual acuity left values.
     *
     * @return the visual acuity left values
     */
    public CodeDTO[] getVisualAcuityLeftValues() {
        if (visualAcuityLeftCodes == null) {
            visualAcuityLeftCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_acuity");
        }
        return visualAcuityLeftCodes;
    }

    /**
     * Gets the visual field right values.
     *
     * @return the visual field right values
     */
    public CodeDTO[] getVisualFieldRightValues() {
        if (visualFieldRightCodes == null) {
            visualFieldRightCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_field");
        }
        return visualFieldRightCodes;
    }

    /**
     * Gets the visual field left values.
     *
     * @return the visual field left values
     */
    public CodeDTO[] getVisualFieldLeftValues() {
        if (visualFieldLeftCodes == null) {
            visualFieldLeftCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_field");
        }
        return visualFieldLeftCodes;

    }

    /**
     * Gets the legal blindness values.
     *
     * @return the legal blindness values
     */
    public CodeDTO[] getLegalBlindnessValues() {
        if (legalBlindnessCodes == null) {
            legalBlindnessCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("icd_blindness_primary_code");
        }
        return legalBlindnessCodes;
    }

    /**
     * Gets the visual acuity right for key.
     *
     * @param key the key
     * @return the visual acuity right for key
     */
    private CodeDTO getVisualAcuityRightForKey(final long key) {
        // Linear scan that returns the first code whose key matches, or null when none does. The
        // list getter is called on each pass but only loads codes the first time.
        for (int i = 0; i < this.getVisualAcuityRightValues().length; i++) {
            if (this.getVisualAcuityRightValues()[i].getKey() == key) {
                return this.getVisualAcuityRightValues()[i];
            }
        }
        return null;
    }

    /**
     * Gets the visual acuity left for key.
     *
     * @param key the key
     * @return the visual acuity left for key
     */
    private CodeDTO getVisualAcuityLeftForKey(final long key) {
        for (int i = 0; i < this.getVisualAcuityLeftValues().length; i++) {
            if (this.getVisualAcuityLeftValues()[i].getKey() == key) {
                return this.getVisualAcuityLeftValues()[i];
            }
        }
        return null;
    }

    /**
     * Gets the visual field right for key.
     *
     * @param key the key
     * @return the visual field right for key
     */
    private CodeDTO getVisualFieldRightForKey(final long key) {
        for (int i = 0; i < this.getVisualFieldRightValues().length; i++) {
            if (this.getVisualFieldRightValues()[i].getKey() == key) {
                return this.getVisualFieldRightValues()[i];
            }
        }
        return null;
    }

    /**
     * Gets the visual field left for key.
     *
     * @param key the key
     * @return the visual field left for key
     */
    private CodeDTO getVisualFieldLeftForKey(final long key) {
        for (int i = 0; i < this.getVisualFieldLeftValues().length; i++) {
            if (this.getVisualFieldLeftValues()[i].getKey() == key) {
                return this.getVisualFieldLeftValues()[i];
            }
        }
        return null;
    }

    /**
     * Gets the legal blindness for key.
     *
     * @param key the key
     * @return the legal blindness for key
     */
    private CodeDTO getLegalBlindnessForKey(final long key) {
        for (int i = 0; i < this.getLegalBlindnessValues().length; i++) {
            if (this.getLegalBlindnessValues()[i].getKey() == key) {
                return this.getLegalBlindnessValues()[i];
            }
        }
        return null;
    }

    /**
     * This method captures the selected values of the eye exam data and saves them
     * through the EyeExamManager.
     */
    public void btnSaveClick(final ActionEvent actionEvent) {
        FacesContext context = this.getFacesContext();
        try {
            // Each lookup returns null when no code has the selected key, for example the 0 left
            // by reset. That null is then stored on the exam as is.
            CodeDTO cVisualAcuityRight = getVisualAcuityRightForKey(this.getCurrentVisualAcuityRight());
            CodeDTO cVisualAcuityLeft = getVisualAcuityLeftForKey(this.getCurrentVisualAcuityLeft());
            CodeDTO cVisualFieldRight = getVisualFieldRightForKey(this.getCurrentVisualFieldRight());
            CodeDTO cVisualFieldLeft = getVisualFieldLeftForKey(this.getCurrentVisualFieldLeft());
            CodeDTO cLegalBlindness = getLegalBlindnessForKey(this.getCurrentLegalBlindness());
            String exampNotes = this.getCurrentExamNotes();
            
            // Whether the exam is saved as an edit or a new record depends only on whether
            // eyeExamDTOData is set. editExam sets it to the chosen row; a save and reset clear it.
            if (this.isEditMode()) {
                // In edit mode the row object from the loaded list is changed in place before it
                // is saved, so the on-screen list shows the new values even if the save then
                // fails.
                this.eyeExamDTOData.getEyeExam().setExamDate(this.examDate);
                this.eyeExamDTOData.getEyeExam().setVisualAcuityRight(cVisualAcuityRight);
                this.eyeExamDTOData.getEyeExam().setVisualAcuityLeft(cVisualAcuityLeft);
                this.eyeExamDTOData.getEyeExam().setVisualFieldRight(cVisualFieldRight);
                this.eyeExamDTOData.getEyeExam().setVisualFieldLeft(cVisualFieldLeft);
                this.eyeExamDTOData.getEyeExam().setExamNotes(exampNotes);
                // The stored flag is the first letter of the chosen label. For example "YES" gives
                // 'Y', "NO" gives 'N' and "UNKNOWN" gives 'U', which matches the letters editExam
                // maps back. A performed-by value must be chosen before saving, because a null
                // label fails here.
                this.eyeExamDTOData.getEyeExam().setExamPerformedByVA(getCurrentPerformedByVA().charAt(0));
                // The legal blindness selection is written both as the visual activity code and as
                // the eye diagnosis code. editExam reads it back from the diagnosis code only.
                this.eyeExamDTOData.getEyeExam().setVisualActivityCode(cLegalBlindness);
                this.eyeExamDTOData.getPatientDivision().setInstitution(this.institutionDTO);
                this.eyeExamDTOData.getEyeExam().setEyeDiagnosisCode(cLegalBlindness);
            }
            else {
                PatientDivisionDTO patientDivisionDTO = new PatientDivisionDTO();
                patientDivisionDTO.setInstitution(this.getInstitutionDTO());
                // In add mode the derived letter is also kept in performedByVA, which
                // getPerformedByVA returns. Edit mode writes the letter straight to the exam.
                this.performedByVA = this.getCurrentPerformedByVA().charAt(0);
                EyeExamBO eyeExamBO = new EyeExamBO(this.examDate, cVisualAcuityRight,
                        cVisualAcuityLeft, cVisualFieldRight,
                        cVisualFieldLeft, null, cLegalBlindness,
                        this.performedByVA, exampNotes);
                // A new exam is built with key 0 and a fresh CreateModifyBO. The patient key is
                // put on its division after construction, so patientDTO must have been loaded by
                // the constructor.
                this.eyeExamDTOData = new EyeExamDTO(0, eyeExamBO, patientDivisionDTO, new CreateModifyBO());
                this.eyeExamDTOData.getPatientDivision().setPatientKey(this.patientDTO.getPatientKey());
            }
            this.userDTO = this.getUserState().getUserInfo();
            // Only EyeExamDAOException is caught below. Any other failure from save or getAll
            // reaches the caller, and the success message is not added.
            EyeExamManager.save(this.eyeExamDTOData, this.userDTO);
            // The list is reloaded after every save so the table reflects the stored data.
            // eyeExamDTOData is cleared, so the next save in the same view adds a new exam.
            this.eyeExamDTO =
                    EyeExamManager.getAll(this.patientDTO.getPatientKey(), this.userDTO);
            this.eyeExamDTOData = null;
            if (context != null) {
                context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO,
                        "The eye exam was saved.", ""));
            }
        }
        catch (EyeExamDAOException e) {
            log.error("Error saving patient's eye exam data.", e);
            context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
                    "Error saving patient's eye exam data.", e.getMessage()));
        }
    }

    /**
     * Gets the legal blindness codes.
     *
     * @return the legal blindness codes
     */
    public CodeDTO[] getLegalBlindnessCodes() {
        // Returns the raw field, which stays null until getLegalBlindnessValues has loaded it or
        // the setter has set it.
        return legalBlindnessCodes;
    }

    /**
     * Sets the legal blindness codes.
     *
     * @param legalBlindnessCodes the new legal blindness codes
     */
    public void setLegalBlindnessCodes(final CodeDTO[] legalBlindnessCodes) {
        this.legalBlindnessCodes = legalBlindnessCodes;
    }

    /**
     * Determines if the page is in edit or add mode.
     *
     * @return True if the page is in edit mode, false if the page is add mode.
     */
    public boolean isEditMode() {
        return (this.eyeExamDTOData != null);
    }

    /**
     * Handles click event on OK button.
     *
     * @return the navigation outcome
     */
    public String btnOkClick() {
        return ("Eye_Exams_View");
    }

    /**
     * Handles click event on Search button.
     *
     * @return the navigation outcome
     */
    public String btnSearchClick() {
        return ("Home_Index");
    }
    
    /**
     * This constructor gets the patient, the institution the patient was added at
     * and the patient's eye exams.
     *
     * @throws DAOConnectionException
     * @throws DAORetrievalException
     * @throws  AuditTrailException
     */
    public EyeExamsEligibilityBacking() throws DAORetrievalException,
            DAOConnectionException, EyeExamDAOException, AuditTrailException {

        // With no patient in the session the bean is left mostly empty: patientDTO, userDTO and
        // the exam list stay null. getEyeExamDTO then returns an empty array and getEyeExamCount
        // returns 0, but saving needs a patient.
        if ((this.getPatientState() == null) || (this.getPatientState().getPatient() == null)) {
            return;
        }

        try {
            // The copy and the exam list are loaded in the constructor, before any managed
            // property is injected. For that reason nothing here may use appBean.
            this.patientDTO =
                    PatientUtil
                            .serializedCopyPatientDTO(this.getPatientState().getPatient());
            this.userDTO = this.getUserState().getUserInfo();
            this.eyeExamDTO =
                    EyeExamManager.getAll(this.patientDTO.getPatientKey(), this.userDTO);

            if (this.patientDTO.getPatientAdded() != null) {
                // Requires the patient to be added at an institution for the
                // add/edit.
                this.institutionDTO = this.patientDTO.getPatientAdded().getInstitution();
            }
        }
        catch (ClassNotFoundException | IOException e) {
            // A failed copy is logged and construction still completes. The bean is then left with
            // a null patient, as in the no-patient case above.
            log.error("Error instantianting the EyeExamsEligibilityBacking class", e);
            return;
        }
    }

    /**
     * Only the exam date, institution name, the four visual code keys and the exam being edited
     * are cleared, so the page goes back to add mode. Legal blindness, notes, the performed-by
     * label and examDate keep their values.
     */
    public void reset() {
        this.eyeExamDTOData = null;
        this.currentExamDate = null;
        this.currentInstitutionName = null;
        // 0 gets no special handling. On save it is looked up like any other key and yields null
        // when no code has it.
        this.currentVisualAcuityRight = 0;
        this.currentVisualAcuityLeft = 0;
        this.currentVisualFieldRight = 0;
        this.currentVisualFieldLeft = 0;
    }


    /**
     * An empty array is returned instead of null so callers can read the length and iterate
     * without a null check.
     */
    public EyeExamDTO[] getEyeExamDTO() {
        // construct an empty array.
        if (this.eyeExamDTO == null) {
            this.eyeExamDTO = new EyeExamDTO[0];
        }
        return eyeExamDTO;
    }

    /**
     * Sets the eye exam DTO.
     *
     * @param eyeExamDTO the new eye exam DTO
     */
    public void setEyeExamDTO(final EyeExamDTO[] eyeExamDTO) {
        this.eyeExamDTO = eyeExamDTO;
    }

    /**
     * Gets the eye exam DTO data.
     *
     * @return the eye exam DTO data
     */
    public EyeExamDTO getEyeExamDTOData() {
        return eyeExamDTOData;
    }

    /**
     * Sets the eye exam DTO data.
     *
     * @param eyeExamDTOData the new eye exam DTO data
     */
    public void setEyeExamDTOData(final EyeExamDTO eyeExamDTOData) {
        this.eyeExamDTOData = eyeExamDTOData;
    }

    /**
     * Sets the institution.
     *
     * @param institutionDTO the new institution
     */
    public void setInstitution(final InstitutionDTO institutionDTO) {
        this.institutionDTO = institutionDTO;
    }

    /**
     * Gets the available institutions.
     *
     * @return the available institutions
     */
    public InstitutionDTO[] getAvailableInstitutions() {
        // Read from the user state on each call, so the choices follow the signed-in user's
        // institutions.
        return this.getUserState().getUserInfo().getInstitutions();
    }

    /**
     * Gets the exam date.
     *
     * @return the exam date
     */
    public Date getExamDate() {
        return examDate;
    }

    /**
     * Gets the eye exam count.
     *
     * @return the eye exam count
     */
    public int getEyeExamCount() {
        // The count is always taken from the loaded list. The eyeExamCount field written by the
        // setter is not read here.
        if (eyeExamDTO == null)
            return 0;
        return eyeExamDTO.length;
    }

    /**
     * Sets the eye exam count.
     *
     * @param eyeExamCount the new eye exam count
     */
    public void setEyeExamCount(final long eyeExamCount) {
        this.eyeExamCount = eyeExamCount;
    }

    /**
     * Gets the current exam date.
     *
     * @return the current exam date
     */
    public Date getCurrentExamDate() {
        return currentExamDate;
    }

    /**
     * Sets the current exam date.
     *
     * @param currentExamDate the new current exam date
     */
    public void setCurrentExamDate(final Date currentExamDate) {
        this.currentExamDate = currentExamDate;
    }

    /**
     * Gets the current institution name.
     *
     * @return the current institution name
     */
    public String getCurrentInstitutionName() {
        return currentInstitutionName;
    }

    /**
     * Sets the current institution name.
     *
     * @param currentInstitutionName the new current institution name
     */
    public void setCurrentInstitutionName(final String currentInstitutionName) {
        this.currentInstitutionName = currentInstitutionName;
    }

    /**
     * Gets the current visual acuity right.
     *
     * @return the current visual acuity right
     */
    public long getCurrentVisualAcuityRight() {
        return currentVisualAcuityRight;
    }

    /**
     * Sets the current visual acuity right.
     *
     * @param currentVisualAcuityRight the new current visual acuity right
     */
    public void setCurrentVisualAcuityRight(final long currentVisualAcuityRight) {
        this.currentVisualAcuityRight = currentVisualAcuityRight;
    }

    /**
     * Gets the current visual acuity left.
     *
     * @return the current visual acuity left
     */
    public long getCurrentVisualAcuityLeft() {
        return currentVisualAcuityLeft;
    }

    /**
     * Sets the current visual acuity left.
     *
     * @param currentVisualAcuityLeft the new current visual acuity left
     */
    public void setCurrentVisualAcuityLeft(final long currentVisualAcuityLeft) {
        this.currentVisualAcuityLeft = currentVisualAcuityLeft;
    }

    /**
     * Gets the current visual field right.
     *
     * @return the current visual field right
     */
    public long getCurrentVisualFieldRight() {
        return currentVisualFieldRight;
    }

    /**
     * Sets the current visual field right.
     *
     * @param currentVisualFieldRight the new current visual field right
     */
    public void setCurrentVisualFieldRight(final long currentVisualFieldRight) {
        this.currentVisualFieldRight = currentVisualFieldRight;
    }

    /**
     * Gets the current visual field left.
     *
     * @return the current visual field left
     */
    public long getCurrentVisualFieldLeft() {
        return currentVisualFieldLeft;
    }

    /**
     * Sets the current visual field left.
     *
     * @param currentVisualFieldLeft the new current visual field left
     */
    public void setCurrentVisualFieldLeft(final long currentVisualFieldLeft) {
        this.currentVisualFieldLeft = currentVisualFieldLeft;
    }

    /**
     * Allows the user to edit an Exam.
     *
     * @param rowindex the rowindex
     */
    public void editExam(final int rowindex) {
        // rowindex must be a valid index into the currently loaded list. The row's acuity, field
        // and diagnosis codes, its division and its institution must all be non-null, because each
        // one is dereferenced.
        this.setCurrentExamDate(this.eyeExamDTO[rowindex].getEyeExam().getExamDate());
        this.setExamDate(this.eyeExamDTO[rowindex].getEyeExam().getExamDate());
        this.setCurrentVisualAcuityRight(this.eyeExamDTO[rowindex].getEyeExam().getVisualAcuityRight().getKey());
        this.setCurrentVisualAcuityLeft(this.eyeExamDTO[rowindex].getEyeExam().getVisualAcuityLeft().getKey());
        this.setCurrentVisualFieldLeft(this.eyeExamDTO[rowindex].getEyeExam().getVisualFieldLeft().getKey());
        this.setCurrentVisualFieldRight(this.eyeExamDTO[rowindex].getEyeExam().getVisualFieldRight().getKey());
        // The row's institution goes into the combo, so saving the edit keeps it there unless the
        // user picks another one.
        this.setCurrentInstitutionName(this.eyeExamDTO[rowindex].getPatientDivision().getInstitution().getDisplayText());
        this.setInstitutionDTO(this.eyeExamDTO[rowindex].getPatientDivision().getInstitution());
        this.setCurrentLegalBlindness(this.eyeExamDTO[rowindex].getEyeExam().getEyeDiagnosisCode().getKey());
        // Only 'Y', 'N' and 'U' are mapped to a label. Any other letter leaves whatever label was
        // chosen before.
        char vaPerformedByVA = this.eyeExamDTO[rowindex].getEyeExam().getExamPerformedByVA();
        if (Character.toString(vaPerformedByVA).equals("Y")) {
            this.setCurrentPerformedByVA("YES");
        }
        else if (Character.toString(vaPerformedByVA).equals("N")) {
            this.setCurrentPerformedByVA("NO");
        }
        else if (Character.toString(vaPerformedByVA).equals("U")) {
            this.setCurrentPerformedByVA("UNKNOWN");
        }
        this.setCurrentExamNotes(this.eyeExamDTO[rowindex].getEyeExam().getExamNotes());
        this.setCurrentLegalBlindness(this.eyeExamDTO[rowindex].getEyeExam().getEyeDiagnosisCode().getKey());
        // Assigning the row switches the page into edit mode. Because the row is shared with the
        // list, a save changes this same object.
        this.eyeExamDTOData = this.eyeExamDTO[rowindex];
        // Moves focus to the institution combo box in the browser once the edit form has been
        // filled.
        PrimeFaces.current().executeScript("focusInInstitutionComboBox();");
    }


    /**
     * Sets the exam date.
     *
     * @param examDate the new exam date
     */
    public void setExamDate(final Date examDate) {
        this.examDate = examDate;
    }

    /**
     * Gets the visual acuity right.
     *
     * @return the visual acuity right
     */
    public CodeDTO[] getVisualAcuityRight() {
        if (visualAcuityRightCodes == null) {
            visualAcuityRightCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_acuity");
        }
        return visualAcuityRightCodes;
    }

    /**
     * Sets the visual acuity right.
     *
     * @param visualAcuityRightCodes the new visual acuity right
     */
    public void setVisualAcuityRight(final CodeDTO[] visualAcuityRightCodes) {
        this.visualAcuityRightCodes = visualAcuityRightCodes;
    }

    /**
     * Gets the visual acuity left.
     *
     * @return the visual acuity left
     */
    public CodeDTO[] getVisualAcuityLeft() {
        if (visualAcuityLeftCodes == null) {
            visualAcuityLeftCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_acuity");
        }
        return visualAcuityLeftCodes;
    }

    /**
     * Gets the visual field right.
     *
     * @return the visual field right
     */
    public CodeDTO[] getVisualFieldRight() {
        if (visualFieldRightCodes == null) {
            visualFieldRightCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_field");
        }
        return visualFieldRightCodes;
    }

    /**
     * Gets the legal blindness.
     *
     * @return the legal blindness
     */
    public CodeDTO[] getLegalBlindness() {
        // This list is cached in its own field, apart from legalBlindnessCodes, though both load
        // the same code type. Setting one does not change the other.
        if (legalBlindness == null) {
            legalBlindness = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("icd_blindness_primary_code");
        }
        return legalBlindness;
    }

    /**
     * Sets the legal blindness.
     *
     * @param legalBlindness the new legal blindness
     */
    public void setLegalBlindness(final CodeDTO[] legalBlindness) {
        this.legalBlindness = legalBlindness;
    }

    /**
     * Sets the visual field right.
     *
     * @param visualFieldRightCodes the new visual field right
     */
    public void setVisualFieldRight(final CodeDTO[] visualFieldRightCodes) {
        this.visualFieldRightCodes = visualFieldRightCodes;
    }

    /**
     * Gets the visual field left.
     *
     * @return the visual field left
     */
    public CodeDTO[] getVisualFieldLeft() {
        if (visualFieldLeftCodes == null) {
            visualFieldLeftCodes = this.getAppBean().getValidCodes()
                    .getAllCodesOfType("visual_field");
        }
        return visualFieldLeftCodes;
    }

    /**
     * Sets the visual field left.
     *
     * @param visualFieldLeftCodes the new visual field left
     */
    public void setVisualFieldLeft(final CodeDTO[] visualFieldLeftCodes) {
        this.visualFieldLeftCodes = visualFieldLeftCodes;
    }

    /**
     * Gets the performed by vA.
     *
     * @param r the r
     * @return the performed by vA
     */
    public char getPerformedByVA(final char r) {
        return performedByVA;
    }

    /**
     * Sets the performed by vA.
     *
     * @param performedByVA the new performed by vA
     */
    public void setPerformedByVA(final char performedByVA) {
        this.performedByVA = performedByVA;
    }

    /**
     * Gets the notes.
     *
     * @param s the s
     * @return the notes
     */
    public String getNotes(final String s) {
        return notes;
    }

    /**
     * Sets the notes.
     *
     * @param notes the new notes
     */
    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * Gets the institution.
     *
     * @return the institution
     */
    public InstitutionDTO getInstitutionDTO() {
        return institutionDTO;
    }

    /**
     * Sets the institution.
     *
     * @param institutionDTO the new institution
     */
    public void setInstitutionDTO(final InstitutionDTO institutionDTO) {
        this.institutionDTO = institutionDTO;
    }

    /**
     * Gets the current performed by va.
     *
     * @return the current performed by va
     */
    public String getCurrentPerformedByVA() {
        return currentPerformedByVA;
    }

    /**
     * Gets the performed by va list.
     *
     * @return the performed by va list
     */
    public List<String> getPerformedByVAList() {
        // A new list is built on every call and the field set by setPerformedByVAList is not read.
        // The first letter of each label is what btnSaveClick stores.
        List<String> vaList = new ArrayList<String>();
        vaList.add("YES");
        vaList.add("NO");
        vaList.add("UNKNOWN");
        return vaList;
    }

    /**
     * Sets the performed by va list.
     *
     * @param performedByVAList the new performed by va list
     */
    public void setPerformedByVAList(final List<String> performedByVAList) {
        this.performedByVAList = performedByVAList;
    }


    /**
     * Sets the current performed by va.
     *
     * @param currentPerformedByVA the new current performed by va
     */
    public void setCurrentPerformedByVA(final String currentPerformedByVA) {
        this.currentPerformedByVA = currentPerformedByVA;
    }

    /**
     * Gets the current exam notes.
     *
     * @return the current exam notes
     */
    public String getCurrentExamNotes() {
        return currentExamNotes;
    }

    /**
     * Sets the current exam notes.
     *
     * @param currentExamNotes the new current exam notes
     */
    public void setCurrentExamNotes(final String currentExamNotes) {
        this.currentExamNotes = currentExamNotes;
    }

    /**
     * Gets the current legal blindness.
     *
     * @return the current legal blindness
     */
    public long getCurrentLegalBlindness() {
        return currentLegalBlindness;
    }

    /**
     * Sets the current legal blindness.
     *
     * @param currentLegalBlindness the new current legal blindness
     */
    public void setCurrentLegalBlindness(final long currentLegalBlindness) {
        this.currentLegalBlindness = currentLegalBlindness;
    }

    /**
     * Gets the visual acuity right codes.
     *
     * @return the visual acuity right codes
     */
    public CodeDTO[] getVisualAcuityRightCodes() {
        return visualAcuityRightCodes;
    }

    /**
     * Sets the visual acuity right codes.
     *
     * @param visualAcuityRightCodes the new visual acuity right codes
     */
    public void setVisualAcuityRightCodes(final CodeDTO[] visualAcuityRightCodes) {
        this.visualAcuityRightCodes = visualAcuityRightCodes;
    }

    /**
     * Gets the visual acuity left codes.
     *
     * @return the visual acuity left codes
     */
    public CodeDTO[] getVisualAcuityLeftCodes() {
        return visualAcuityLeftCodes;
    }

    /**
     * Sets the visual acuity left codes.
     *
     * @param visualAcuityLeftCodes the new visual acuity left codes
     */
    public void setVisualAcuityLeftCodes(final CodeDTO[] visualAcuityLeftCodes) {
        this.visualAcuityLeftCodes = visualAcuityLeftCodes;
    }

    /**
     * Gets the visual field right codes.
     *
     * @return the visual field right codes
     */
    public CodeDTO[] getVisualFieldRightCodes() {
        return visualFieldRightCodes;
    }

    /**
     * Sets the visual field right codes.
     *
     * @param visualFieldRightCodes the new visual field right codes
     */
    public void setVisualFieldRightCodes(final CodeDTO[] visualFieldRightCodes) {
        this.visualFieldRightCodes = visualFieldRightCodes;
    }

    /**
     * Gets the visual field left codes.
     *
     * @return the visual field left codes
     */
    public CodeDTO[] getVisualFieldLeftCodes() {
        return visualFieldLeftCodes;
    }

    /**
     * Sets the visual field left codes.
     *
     * @param visualFieldLeftCodes the new visual field left codes
     */
    public void setVisualFieldLeftCodes(final CodeDTO[] visualFieldLeftCodes) {
        this.visualFieldLeftCodes = visualFieldLeftCodes;
    }

    /**
     * Gets the performed by VA.
     *
     * @return the performed by VA
     */
    public char getPerformedByVA() {
        return performedByVA;
    }

    /**
     * Gets the notes.
     *
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }
}
