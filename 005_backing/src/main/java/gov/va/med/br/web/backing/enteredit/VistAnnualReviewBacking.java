package gov.va.med.br.web.backing.enteredit;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.VistAnnualReviewBO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.exception.VistAnnualReviewDAOException;
import gov.va.med.br.manager.VistAnnualReviewManager;
import gov.va.med.br.web.backing.enteredit.security.VistAnnualReviewSecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;
import gov.va.med.br.web.util.PatientUtil;

import java.io.IOException;
import java.util.Date;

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
 * The back-end code for the VIST System Annual Review page. The back-end
 * code for this page subclasses VistAnnualReviewSecureBaseBacking.
 */
@ManagedBean(name = "vistAnnualReviewBacking", eager = true)
@ViewScoped
public class VistAnnualReviewBacking extends VistAnnualReviewSecureBaseBacking
{
	private static final Logger log = LogManager.getLogger(VistAnnualReviewBacking.class);
	private static final long serialVersionUID = 1843027104263130876L;
	private VistAnnualReviewDTO[] vistAnnualReviewList = null;
	private long vistAnnualReviewToRemove = 0;
	private Date newReviewDate = null;
	private long newReviewStatusKey;
	private long newReviewTypeKey;
	private long newReviewLocationKey;
	private InstitutionDTO newReviewInstitution;
	private String newEligibilityOnReviewDate = "";
	private CodeDTO[] reviewStatusCodes;
	private CodeDTO[] reviewTypeCodes;
	private CodeDTO[] reviewLocationCodes;
	private long vistAnnualReviewKeyToEdit = 0;
	private UserDTO user;
	private PatientDTO patientDTO;
	private VistAnnualReviewDTO selectedVistAnnualReview = null;
	@ManagedProperty(value = "#{applicationBean}")
	private transient ApplicationManagedBean appBean;


	/**
	 * Basic constructor for use by JSF. Gets the existing annual reviews for this patient.
	 */
	public VistAnnualReviewBacking()
	{
		// With no patient state or no patient, patientDTO stays null. reset and btnSaveClick then
		// cannot be used on this instance.
		if (getPatientState() != null)
		{
			if (getPatientState().getPatient() != null)
			{
				try{
					patientDTO = PatientUtil.serializedCopyPatientDTO(getPatientState().getPatient());
					this.user = getUserState().getUserInfo();
					// This will load the existing annual reviews, if any, for this patient.
					vistAnnualReviewList = VistAnnualReviewManager.getAll(patientDTO.getPatientKey(), user);
					// Set the default new review institution to the institution the patient was added at.
					if (patientDTO.getPatientAdded() != null)
					{
						this.newReviewInstitution = patientDTO.getPatientAdded().getInstitution();
					}
					// New reviews start with the patient's current eligibility type. reset
					// restores this same default.
					newEligibilityOnReviewDate = patientDTO.getEligibilityType();
				}catch(ClassNotFoundException | IOException | VistAnnualReviewDAOException e){
					log.error("Error instantianting the VistaAnnualReviewBacking class", e);
				}
			}
		}
	}

	/**
	 * Returns the existing annual reviews for the current patient.
	 *
	 * @return A list of all VistAnnualReviewDTO objects for the current patient,
	 *         empty if there are none.
	 */
	public VistAnnualReviewDTO[] getVistAnnualReviewList()
	{
		// The empty array is stored, so later calls return the same instance until the list is
		// replaced.
		if (vistAnnualReviewList == null)
		{
			vistAnnualReviewList = new VistAnnualReviewDTO[0];
		}

		return vistAnnualReviewList;
	}

	/**
	 * A public getter for the list of institutions the user can select from.
	 *
	 * @return Always an empty array.
	 */
	public InstitutionDTO[] getDistinctActiveBRInstitutions()
	{
		return new InstitutionDTO[0];
	}

	/**
	 * A public setter (which is purposely empty) for the institution list that
	 * the user can select from.
	 *
	 * @param input All institutions assigned to the user.
	 */
	public void setDistinctActiveBRInstitutions(InstitutionDTO[] input)
	{
		// EMPTY.
	}

	/**
	 * Backing field setter for the list of existing annual reviews.
	 *
	 * @param vistAnnualReviewList The existing reviews.
	 */
	public void setVistAnnualReviewList(VistAnnualReviewDTO[] vistAnnualReviewList)
	{
		this.vistAnnualReviewList = vistAnnualReviewList;
	}

	/**
	 * Backing field getter for when the user selects to add a new annual review.
	 *
	 * @return A new review date.
	 */
	public Date getNewReviewDate()
	{
		return newReviewDate;
	}

	/**
	 * Backing setter field for when the user adds a new annual review.
	 *
	 * @param newReviewDate Date of the new review.
	 */
	public void setNewReviewDate(Date newReviewDate)
	{
		this.newReviewDate = newReviewDate;
	}

	/**
	 * Backing field getter to see if the user has added an annual review to be
	 * removed (as opposed to adding it new).
	 *
	 * @return Key of the delete review, otherwise 0.
	 */
	public long getVistAnnualReviewToRemove()
	{
		return vistAnnualReviewToRemove;
	}

	/**
	 * Backing field setter for removing an annual review.
	 *
	 * @param vistAnnualReviewToRemove Key to remove.
	 */
	public void setVistAnnualReviewToRemove(long vistAnnualReviewToRemove)
	{
		this.vistAnnualReviewToRemove = vistAnnualReviewToRemove;
	}

	/**
	 * Backing field getter for which annual review on the page is being edited.
	 *
	 * @return Key of the edited review, otherwise 0.
	 */
	public long getVistAnnualReviewKeyToEdit()
	{
		return vistAnnualReviewKeyToEdit;
	}

	/**
	 * Backing field setter for when a annual review is being edited on the
	 * screen.
	 *
	 * @param vistAnnualReviewKeyToEdit Review key.
	 */
	public void setVistAnnualReviewKeyToEdit(long vistAnnualReviewKeyToEdit)
	{
		this.vistAnnualReviewKeyToEdit = vistAnnualReviewKeyToEdit;
	}

	/**
	 * Tells whether an existing annual review is selected for editing.
	 *
	 * @return True if a review is being edited, false when a new one is being added
	 */
	public boolean isEditMode()
	{
		return (selectedVistAnnualReview != null) ? true : false;
	}

	/**
	 * Gets the number of annual reviews (may be zero)
	 *
	 * @return Number of annual review objects on the facelet (may be zero if number unknown)
	 */
	public int getVistAnnualReviewCount()
	{
		// This counts without creating the empty array the list getter would.
		if (vistAnnualReviewList == null)
		{
			return 0;
		}

		return vistAnnualReviewList.length;
	}

	public String getNewEligibilityOnReviewDate() {
		return newEligibilityOnReviewDate;
	}

	public void setNewEligibilityOnReviewDate(String newEligibilityOnReviewDate) {
		this.newEligibilityOnReviewDate = newEligibilityOnReviewDate;
	}

	/**
	 * Resets the class back to no active anual reviews or any being edit.
	 */
	public void reset()
	{
		vistAnnualReviewToRemove = 0;
		newReviewDate = null;
		newReviewStatusKey = 0;
		newReviewTypeKey = 0;
		newReviewLocationKey = 0;
		newReviewInstitution = null;
		vistAnnualReviewKeyToEdit = 0;
		selectedVistAnnualReview = null;
		// This takes the eligibility from patientDTO again; all other fields go back to 0 or null.
		newEligibilityOnReviewDate = patientDTO.getEligibilityType();

	}

	/**
	 * Determines if the status selection is disabled on the screen when the
	 * user is adding data.
	 *
	 * @return True if the property should not be available to user or false
	 *         otherwise
	 */
	public boolean disabledStatuses()
	{
		// Status stays enabled while no status is chosen (key 0) or the chosen one is COMPLETE. If
		// no COMPLETE code exists its key is 0, so any chosen status disables it.
		if (newReviewStatusKey != 0)
		{
			if (newReviewStatusKey != getStatusCodeKeyForDescription("COMPLETE"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Change event handler needed to interact with the user interface when
	 * the status code is changed. Needed to reset the other fields that are
	 * dependent on status when it is not complete.
	 */
	public void statusCodeEventChange()
	{
		// Set to not applicable for the "other" fields when if it is
		// not complete.
		if (newReviewStatusKey != getStatusCodeKeyForDescription("COMPLETE"))
		{
			// This also runs when no status is chosen, because 0 never equals a real COMPLETE key.
			// If a NOT APPLICABLE code is missing, the key becomes 0, which matches no entry.
			newReviewTypeKey = getReviewCodeKeyForDescription("NOT APPLICABLE");
			newReviewLocationKey = getLocationCodeKeyForDescription("NOT APPLICABLE");
		}

		// These ids must match the component ids in the facelet, or the cleared type and location
		// fields are not redrawn.
		PrimeFaces.current().ajax().update("typeId", "locationId");
	}

	/**
	 * Gets the key for the description of a status code that is NOT nullable.
	 *
	 * @param description
	 *            Text to search and match for
	 * @return Matching key (only valid when keys are > 0), an invalid key (0) if not found
	 */
	private long getStatusCodeKeyForDescription(String description)
	{
		// This returns the first match, or 0 when nothing matches. Callers treat 0 as "no key", so
		// a code stored with key 0 cannot be told apart from a miss.
		for (int i = 0; i < getVistAnnualReviewStatusValues().length; i++)
		{
			if (getVistAnnualReviewStatusValues()[i].getDescription().equalsIgnoreCase(description))
			{
				return getVistAnnualReviewStatusValues()[i].getKey();
			}
		}

		return 0;
	}

	/**
	 * Gets the key for the description of a location code that is NOT nullable.
	 *
	 * @param description
	 *            Text to search for and match for
	 * @return Matching key (only valid when keys are > 0), an invalid key (0) if not found
	 */
	private long getLocationCodeKeyForDescription(String description)
	{
		for (int i = 0; i < getVistAnnualReviewLocationValues().length; i++)
		{
			if (getVistAnnualReviewLocationValues()[i].getDescription().equalsIgnoreCase(description))
			{
				return getVistAnnualReviewLocationValues()[i].getKey();
			}
		}

		return 0;
	}

	/**
	 * Gets the key for the description of a review code that is NOT nullable.
	 *
	 * @param description
	 *            Text to search for and match for
	 * @return Matching key (only valid when keys are > 0), an invalid key (0) if not found
	 */
	private long getReviewCodeKeyForDescription(String description)
	{
		for (int i = 0; i < getVistAnnualReviewTypeValues().length; i++)
		{
			// This compare is case-sensitive, unlike the status and location lookups. The type
			// description must match the argument exactly.
			if (getVistAnnualReviewTypeValues()[i].getDescription().equals(description))
			{
				return getVistAnnualReviewTypeValues()[i].getKey();
			}
		}

		return 0;
	}

	/**
	 * Returns the CodeDTO object for the given key.
	 *
	 * @param key  Key to search for.
	 * @return The matching code, otherwise null.
	 */
	private CodeDTO getStatusCodeForKey(long key)
	{
		for (int i = 0; i < getVistAnnualReviewStatusValues().length; i++)
		{
			if (getVistAnnualReviewStatusValues()[i].getKey() == key)
			{
				return getVistAnnualReviewStatusValues()[i];
			}
		}

		return null;
	}

	/**
	 * Returns the CodeDTO object for the given key.
	 *
	 * @param key  Key to search for.
	 * @return The matching code, otherwise null.
	 */
	private CodeDTO getLocationCodeForKey(long key)
	{
		for (int i = 0; i < getVistAnnualReviewLocationValues().length; i++)
		{
			if (getVistAnnualReviewLocationValues()[i].getKey() == key)
			{
				return getVistAnnualReviewLocationValues()[i];
			}
		}

		return null;
	}

	/**
	 * Returns the CodeDTO object for the given key.
	 *
	 * @param key Key to search for.
	 * @return The matching code, otherwise null.
	 */
	private CodeDTO getTypeCodeForKey(long key)
	{
		for (int i = 0; i < getVistAnnualReviewTypeValues().length; i++)
		{
			if (getVistAnnualReviewTypeValues()[i].getKey() == key)
			{
				return getVistAnnualReviewTypeValues()[i];
			}
		}

		return null;
	}

	/**
	 * Called when the user is editing one of the reviews.
	 *
	 * @param rowIndex The index in the existing reviews list.
	 */
	public void editReview(int rowIndex)
	{
		// rowIndex indexes the list as last loaded or set. An index outside it throws before any
		// field is changed.
		setNewReviewDate(vistAnnualReviewList[rowIndex].getVistAnnualReview().getReviewDate());
		setNewReviewStatusKey(vistAnnualReviewList[rowIndex].getVistAnnualReview().getStatusCode().getKey());
		setNewReviewTypeKey(vistAnnualReviewList[rowIndex].getVistAnnualReview().getTypeCode().getKey());
		setNewReviewLocationKey(vistAnnualReviewList[rowIndex].getVistAnnualReview().getLocationCode().getKey());
		setNewReviewInstitution(vistAnnualReviewList[rowIndex].getPatientDivision().getInstitution());
		setNewEligibilityOnReviewDate(vistAnnualReviewList[rowIndex].getVistAnnualReview().getEligibilityOnReviewDate());

		// Setting the selection is what switches isEditMode to true. The fields above only prefill
		// the form.
		selectedVistAnnualReview = vistAnnualReviewList[rowIndex];

		// Focus (more like select for keyboard input) in the institution combo box.
		PrimeFaces.current().executeScript("focusInInstitutionComboBox();");
	}

	/**
	 * A navigation method that is called when the user is done with the current patient.
	 *
	 * @return A constant that is used for navigaton rules
	 */
	public String btnOkClick()
	{
		return "Vist_Annual_Review_View";
	}

	/**
	 * Called from the facelet method that has the navigation rules into the
	 * search page.
	 *
	 * @return One of the values of the navigation result (not empty or null)
	 */
	public String btnSearchClick()
	{
		return "Home_Index";
	}

	/**
	 * A public getter for the formatted date of death for access from the
	 * patient search page.
	 *
	 * @return Always "No Data"
	 */
	public String getFormattedDateOfDeath()
	{
		return "No Data";
	}

	/**
	 * Returns the valid current valid patient status codes in the VIST Annual
	 * Review objects so that an selection can be populated for the patient.
	 *
	 * @return All valid status codes
	 */
	public CodeDTO[] getVistAnnualReviewStatusValues()
	{
		// The code list is loaded once per view and cached. Codes changed later are not seen until
		// a new view is built.
		if (reviewStatusCodes == null)
		{
			reviewStatusCodes = getAppBean().getValidCodes().getAllCodesOfType("vist_annual_review_status");
		}
		return reviewStatusCodes;
	}

	/**
	 * Returns the current valid patient review type values so the facelet can
	 * display all possible selections or values for the patient's review type.
	 *
	 * @return All valid code objects found for a patient's review type
	 */
	public CodeDTO[] getVistAnnualReviewTypeValues()
	{
		if (reviewTypeCodes == null)
		{
			reviewTypeCodes = getAppBean().getValidCodes().getAllCodesOfType("vist_annual_review_type");
		}
		return reviewTypeCodes;
	}

	/**
	 * Returns the current valid patient review location values so the facelet can display all
	 * possible selections or values for the patient's review location.
	 *
	 * @return All valid code objects found for a patient's review location
	 */
	public CodeDTO[] getVistAnnualReviewLocationValues()
	{
		if (reviewLocationCodes == null)
		{
			reviewLocationCodes = getAppBean().getValidCodes().getAllCodesOfType("vist_annual_review_location");
		}
		return reviewLocationCodes;
	}

	/**
	 * Called when the user has entered the VIST annual review data and wishes to save it.
	 *
	 * @param event The "save" event that indicates the user wishes to save the current data.
	 */
	public void btnSaveClick(ActionEvent event)
	{
		// A key of 0, or one not in the cached code lists, gives a null code here, and that null
		// is passed on to the save.
		CodeDTO statusCode = getStatusCodeForKey(getNewReviewStatusKey());
		CodeDTO typeCode = getTypeCodeForKey(getNewReviewTypeKey());
		CodeDTO locationCode = getLocationCodeForKey(getNewReviewLocationKey());

		if (this.isEditMode())
		{
			selectedVistAnnualReview.getVistAnnualReview().setReviewDate(getNewReviewDate());
			selectedVistAnnualReview.getVistAnnualReview().setStatusCode(statusCode);
			selectedVistAnnualReview.getVistAnnualReview().setTypeCode(typeCode);
			selectedVistAnnualReview.getVistAnnualReview().setLocationCode(locationCode);
			selectedVistAnnualReview.getPatientDivision().setInstitution(this.getNewReviewInstitution());
			selectedVistAnnualReview.getVistAnnualReview().setEligibilityOnReviewDate(getNewEligibilityOnReviewDate());
		}
		else
		{
			PatientDivisionDTO patientDivisionDTO = new PatientDivisionDTO();
			patientDivisionDTO.setInstitution(this.getNewReviewInstitution());
			VistAnnualReviewBO annualReviewBO = new VistAnnualReviewBO(getNewReviewDate(),statusCode, typeCode, locationCode, getNewEligibilityOnReviewDate());
			// A new review is built with key 0 and an empty CreateModifyBO. The patient key goes
			// on the division afterwards because the division DTO is created without one.
			selectedVistAnnualReview = new VistAnnualReviewDTO(0, annualReviewBO, patientDivisionDTO, new CreateModifyBO());
			selectedVistAnnualReview.getPatientDivision().setPatientKey(patientDTO.getPatientKey());
		}

		FacesContext facesContext = this.getFacesContext();
		try{
			// In edit mode the fields above were written into an element of vistAnnualReviewList
			// itself, so the table shows them even if this save fails. In add mode
			// selectedVistAnnualReview is now set, so if this save fails a retry takes the edit
			// branch and updates this same DTO instead of building a second one. The manager
			// returns key 0 when it had no transaction to save in: then nothing was saved.
			if (VistAnnualReviewManager.save(selectedVistAnnualReview, user)[0] == 0)
			{
				throw new VistAnnualReviewDAOException("Unable to create transaction", null);
			}

			// Get the annual review records that should now include the one saved above.
			vistAnnualReviewList = VistAnnualReviewManager.getAll(patientDTO.getPatientKey(), this.user);
			// Reset has to follow the reload. Clearing selectedVistAnnualReview makes the next
			// save an add rather than another edit of this record. It needs patientDTO and leaves
			// the institution empty, unlike the constructor's default. On failure it is skipped,
			// so the entered values stay for a retry.
			this.reset();

			facesContext.addMessage(
					null,
					new FacesMessage(FacesMessage.SEVERITY_INFO,
						"The annual review was saved.",  ""));
		}catch(VistAnnualReviewDAOException e){
			log.error("Error saving patient's annual review data.", e);
			facesContext.addMessage(
					null,
					new FacesMessage(FacesMessage.SEVERITY_ERROR,
						"Error saving patient's annual review data.", e.getMessage()));
		}
	}

	/**
	 * Returns the application scope bean. If it was not injected, it is looked up
	 * in the application map and stored locally.
	 *
	 * @return The application scope bean.
	 */
	public ApplicationManagedBean getAppBean()
	{
		if (appBean == null)
		{
			// appBean is transient, so it is null again after the view state is deserialized. It
			// is then fetched from the application map under the same name used by the
			// @ManagedProperty expression.
			appBean = (ApplicationManagedBean) this.getExternalContext().getApplicationMap().get("applicationBean");
		}
		return appBean;
	}

	/**
	 * Setter used by JSF to inject the application scope bean.
	 *
	 * @param bean The application scope bean
	 */
	public void setAppBean(ApplicationManagedBean bean)
	{
		this.appBean = bean;
	}

	public long getNewReviewStatusKey() {
		return newReviewStatusKey;
	}

	public void setNewReviewStatusKey(long newReviewStatus) {
		this.newReviewStatusKey = newReviewStatus;
	}

	public long getNewReviewTypeKey() {
		return newReviewTypeKey;
	}

	public void setNewReviewTypeKey(long newReviewType) {
		this.newReviewTypeKey = newReviewType;
	}

	public long getNewReviewLocationKey() {
		return newReviewLocationKey;
	}

	public void setNewReviewLocationKey(long newReviewLocation) {
		this.newReviewLocationKey = newReviewLocation;
	}

	public InstitutionDTO getNewReviewInstitution() {
		return newReviewInstitution;
	}

	public void setNewReviewInstitution(InstitutionDTO newReviewInstitution) {
		this.newReviewInstitution = newReviewInstitution;
	}

	public UserDTO getUser() {
		return user;
	}

	public void setUser(UserDTO user) {
		this.user = user;
	}

}
