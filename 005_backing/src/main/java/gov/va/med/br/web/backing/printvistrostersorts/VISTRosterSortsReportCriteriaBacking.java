package gov.va.med.br.web.backing.printvistrostersorts;

import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.StateDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.VISTRosterSortsReportCriteriaDTO;
import gov.va.med.br.util.Util;
import gov.va.med.br.web.backing.printreports.security.PrintReportsSecureBaseBacking;
import gov.va.med.br.web.managedbeans.ApplicationManagedBean;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.encoder.Encode;

/***********************************************************************
 * Description: Backs the VIST roster sorts report criteria form
 ***********************************************************************/

@ManagedBean(name = "vistRosterSortsReportCriteriaBacking", eager = true)
@ViewScoped
public class VISTRosterSortsReportCriteriaBacking extends PrintReportsSecureBaseBacking {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(VISTRosterSortsReportCriteriaBacking.class);
	
	/** The app bean. */
	@ManagedProperty(value = "#{applicationBean}")
	private transient ApplicationManagedBean appBean;
	
	/** The report type. */
	@ManagedProperty(value = "#{reportType}")
	private String reportType;
	
	/** The report title. */
	@ManagedProperty(value = "#{reportTitle}")
	private String reportTitle;
	
	/** The institutions. */
	long[] institutions;
	
	/** The county to use. */
	String countyToUse;
	
	/** The city to use. */
	String cityToUse;
	
	/** The zipcode to use. */
	String zipcodeToUse;
	
	/** The selected counties. */
	String[] selectedCounties;
	
	/** The selected zipcodes. */
	String[] selectedZipcodes;
	
	/** The county to add. */
	String countyToAdd;
	
	/** The city to add. */
	String cityToAdd;
	
	/** The zipcode to add. */
	String zipcodeToAdd;
	
	/** The patient type. */
	String patientType;
	
	/** The accessible. */
	boolean accessible;
	
	/** The include diseased. */
	boolean includeDiseased;
	
	/** The disable control. */
	boolean disableControl = true;
	
	/** The added counties. */
	String[] addedCounties;
	
	/** The added cities. */
	String[] addedCities;
	
	/** The added zipcodes. */
	String[] addedZipcodes;
	
	/** The selected states. */
	private String[] selectedStates;
	
	/** The initialized. */
	private boolean initialized = false;
	
	/** The user DTO. */
	private UserDTO userDTO;
	
	/** The states. */
	private StateDTO[] states;
	
	/** The user institutions. */
	private InstitutionDTO[] userInstitutions;
	
	/** The disable county. */
	private boolean disableCounty;
	
	/** The read only county. */
	private boolean readOnlyCounty;
	
	/** The disable city. */
	private boolean disableCity;
	
	/** The read only city. */
	private boolean readOnlyCity;
	
	/** The counties. */
	private List<String> counties;
	
	/** The zipcodes. */
	private List<String> zipcodes;
	
	/** The report criteria. */
	private VISTRosterSortsReportCriteriaDTO reportCriteria;
	
	/** The start age. */
	private String startAge;
	
	/** The end age. */
	private String endAge;
	
	/** The available cities. */
	private ArrayList<String> availableCities;
	
	/** The selected cities. */
	private ArrayList<String> selectedCities;
	
	/** The start month of birth. */
	private String startMonthOfBirth;
	
	/** The end month of birth. */
	private String endMonthOfBirth;
	
    /**
     * Post-construct hook; setup is done in init().
     */
    @PostConstruct
    public void initialize() {
    	init();
    }
	
	/* (non-Javadoc)
	 * @see gov.va.med.br.web.backing.printreports.security.PrintReportsSecureBaseBacking#init()
	 */
	@Override
	public void init()
	{	
		// This runs once per view instance. Later calls keep user edits instead of resetting them.
		if(!initialized) {
			userDTO = getUserState().getUserInfo();
			userInstitutions = userDTO.getInstitutions();
			// By default only the user's current institution is selected.
			institutions = new long[] {userDTO.getInstitutionCurrent().getId()};
			// State choices are always loaded for the country code "USA".
			states = getAppBean().getStatesByCountryCode("USA");//USA ALWAYS,
			initialized = true;
			disableCounty = true;
			readOnlyCounty = true;
			disableCity = true;
			readOnlyCity = true;
			availableCities = new ArrayList<String>();
			selectedCities = new ArrayList<String>();
			counties = new ArrayList<String>();
			zipcodes = new ArrayList<String>();
			
			// The month range defaults to "1" for both ends, so the MonthOfBirth branch never sees
			// null until a setter passes one in.
			startMonthOfBirth = "1";//DEFAULT VALUE
			endMonthOfBirth = "1";//DEFAULT VALUE
			// includeDiseased is still false here, so this returns null and the result is not
			// kept.
			getFormattedDateOfDeath();
		}
	}
	
	/**
	 * Gets the start month of birth.
	 *
	 * @return the start month of birth
	 */
	public String getStartMonthOfBirth() {
		return startMonthOfBirth;
	}

	/**
	 * Sets the start month of birth.
	 *
	 * @param startMonthOfBirth the new start month of birth
	 */
	public void setStartMonthOfBirth(String startMonthOfBirth) {
		this.startMonthOfBirth = startMonthOfBirth;
	}

	/**
	 * Gets the end month of birth.
	 *
	 * @return the end month of birth
	 */
	public String getEndMonthOfBirth() {
		return endMonthOfBirth;
	}

	/**
	 * Sets the end month of birth.
	 *
	 * @param endMonthOfBirth the new end month of birth
	 */
	public void setEndMonthOfBirth(String endMonthOfBirth) {
		this.endMonthOfBirth = endMonthOfBirth;
	}

	/**
	 * Gets the available cities.
	 *
	 * @return the available cities
	 */
	public ArrayList<String> getAvailableCities() {
		return availableCities;
	}

	/**
	 * Sets the available cities.
	 *
	 * @param availableCities the new available cities
	 */
	public void setAvailableCities(ArrayList<String> availableCities) {
		this.availableCities = availableCities;
	}

	/**
	 * Gets the selected cities.
	 *
	 * @return the selected cities
	 */
	public ArrayList<String> getSelectedCities() {
		return selectedCities;
	}

	/**
	 * Sets the selected cities.
	 *
	 * @param selectedCities the new selected cities
	 */
	public void setSelectedCities(ArrayList<String> selectedCities) {
		this.selectedCities = selectedCities;
	}

	/**
	 * Gets the institutions.
	 *
	 * @return the institutions
	 */
	public long[] getInstitutions() {
		return institutions;
	}
	
	/**
	 * Gets the states.
	 *
	 * @return the states
	 */
	public StateDTO[] getStates() {
		return states;
	}

	/**
	 * Sets the states.
	 *
	 * @param states the new states
	 */
	public void setStates(StateDTO[] states) {
		this.states = states;
	}

	/**
	 * Sets the institutions.
	 *
	 * @param institutions the new institutions
	 */
	public void setInstitutions(long[] institutions) {
		this.institutions = institutions;
	}
	
	/**
	 * Gets the county to add.
	 *
	 * @return the county to add
	 */
	public String getCountyToAdd() {
		return countyToAdd;
	}
	
	/**
	 * Sets the county to add.
	 *
	 * @param countyToAdd the new county to add
	 */
	public void setCountyToAdd(String countyToAdd) {
		this.countyToAdd = countyToAdd;
	}
	
	/**
	 * Gets the county to use.
	 *
	 * @return the county to use
	 */
	public String getCountyToUse() {
		return countyToUse;
	}
	
	/**
	 * Sets the county to use.
	 *
	 * @param countyToUse the new county to use
	 */
	public void setCountyToUse(String countyToUse) {
		this.countyToUse = countyToUse;
	}
	
	/**
	 * Gets the selected counties.
	 *
	 * @return the selected counties
	 */
	public String[] getSelectedCounties() {
		return selectedCounties;
	}
	
	/**
	 * Sets the selected counties.
	 *
	 * @param selectedCounties the new selected counties
	 */
	public void setSelectedCounties(String[] selectedCounties) {
		this.selectedCounties = selectedCounties;
	}
	
	/**
	 * Gets the patient type.
	 *
	 * @return the patient type
	 */
	public String getPatientType() {
		return patientType;
	}
	
	/**
	 * Sets the patient type.
	 *
	 * @param patientType the new patient type
	 */
	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}
	
	/**
	 * Gets the selected states.
	 *
	 * @return the selected states
	 */
	public String[] getSelectedStates() {
		return selectedStates;
	}

	/**
	 * Sets the selected states.
	 *
	 * @param states the new selected states
	 */
	public void setSelectedStates(String[] states) {
		this.selectedStates = states;
	}
	
	/**
	 * Checks if is accessible.
	 *
	 * @return true, if is accessible
	 */
	public boolean isAccessible() {
		return accessible;
	}
	
	/**
	 * Sets the accessible.
	 *
	 * @param accessible the new accessible
	 */
	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}
	
	/**
	 * Checks if is include diseased.
	 *
	 * @return true, if is include diseased
	 */
	public boolean isIncludeDiseased() {
		return includeDiseased;
	}
	
	/**
	 * Sets the include diseased.
	 *
	 * @param deseased the new include diseased
	 */
	public void setIncludeDiseased(boolean deseased) {
		this.includeDiseased = deseased;
	}
	
	/**
	 * Gets the user institutions.
	 *
	 * @return the user institutions
	 */
	public InstitutionDTO[] getUserInstitutions() {
		return this.userInstitutions;
	}
	
	/**
	 * Sets the user institutions.
	 *
	 * @param insitutions the new user institutions
	 */
	public void setUserInstitutions(InstitutionDTO[] insitutions) {
		this.userInstitutions = insitutions;
	}
	
	/**
	 * Gets the app bean.
	 *
	 * @return the app bean
	 */
	public ApplicationManagedBean getAppBean() {
		// The field is transient, so it is null after the view-scoped bean is deserialized; it is
		// then looked up again by the name "applicationBean" in the application map.
		if (appBean == null) {
			// get the app bean
			appBean = (ApplicationManagedBean) getExternalContext().getApplicationMap().get("applicationBean");
		}
		return appBean;
	}
	
	/**
	 * Sets the app bean.
	 *
	 * @param bean the new app bean
	 */
	public void setAppBean(ApplicationManagedBean bean) {
		this.appBean = bean;
	}
	
	/**
	 * Gets the report type.
	 *
	 * @return the report type
	 */
	public String getReportType() {
		// The page sees HTML-encoded text. Code in this class reads the raw field instead.
		return Encode.forHtmlContent(reportType);
	}
	
	/**
	 * Sets the report type.
	 *
	 * @param reportType the new report type
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
	
	/**
	 * Checks if is disable county.
	 *
	 * @return true, if is disable county
	 */
	public boolean isDisableCounty() {
		return disableCounty;
	}
	
	/**
	 * Sets the disable county.
	 *
	 * @param disableCounty the new disable county
	 */
	public void setDisableCounty(boolean disableCounty) {
		this.disableCounty = disableCounty;
	}
	
	/**
	 * Checks if is read only county.
	 *
	 * @return true, if is read only county
	 */
	public boolean isReadOnlyCounty() {
		return readOnlyCounty;
	}
	
	/**
	 * Checks if is disable control.
	 *
	 * @return true, if is disable control
	 */
	public boolean isDisableControl() {
		return disableControl;
	}
	
	/**
	 * Sets the disable control.
	 *
	 * @param disableControl the new disable control
	 */
	public void setDisableControl(boolean disableControl) {
		this.disableControl = disableControl;
	}
	
	/**
	 * Sets the read only county.
	 *
	 * @param readonlyCounty the new read only county
	 */
	public void setReadOnlyCounty(boolean readonlyCounty) {
		this.readOnlyCounty = readonlyCounty;
	}
	
	/**
	 * Gets the added counties.
	 *
	 * @return the added counties
	 */
	public String[] getAddedCounties() {
		return addedCounties;
	}
	
	/**
	 * Sets the added counties.
	 *
	 * @param addedCounties the new added counties
	 */
	public void setAddedCounties(String[] addedCounties) {
		this.addedCounties = addedCounties;
	}

	
	/**
	 * Gets the zipcode to use.
	 *
	 * @return the zipcode to use
	 */
	public String getZipcodeToUse() {
		return zipcodeToUse;
	}

	/**
	 * Sets the zipcode to use.
	 *
	 * @param zipcodeToUse the new zipcode to use
	 */
	public void setZipcodeToUse(String zipcodeToUse) {
		this.zipcodeToUse = zipcodeToUse;
	}

	/**
	 * Gets the selected zipcodes.
	 *
	 * @return the selected zipcodes
	 */
	public String[] getSelectedZipcodes() {
		return selectedZipcodes;
	}

	/**
	 * Sets the selected zipcodes.
	 *
	 * @param selectedZipcodes the new selected zipcodes
	 */
	public void setSelectedZipcodes(String[] selectedZipcodes) {
		this.selectedZipcodes = selectedZipcodes;
	}

	/**
	 * Gets the zipcode to add.
	 *
	 * @return the zipcode to add
	 */
	public String getZipcodeToAdd() {
		return zipcodeToAdd;
	}

	/**
	 * Sets the zipcode to add.
	 *
	 * @param zipcodeToAdd the new zipcode to add
	 */
	public void setZipcodeToAdd(String zipcodeToAdd) {
		this.zipcodeToAdd = zipcodeToAdd;
	}

	/**
	 * Gets the added zipcodes.
	 *
	 * @return the added zipcodes
	 */
	public String[] getAddedZipcodes() {
		return addedZipcodes;
	}

	/**
	 * Sets the added zipcodes.
	 *
	 * @param addedZipcodes the new added zipcodes
	 */
	public void setAddedZipcodes(String[] addedZipcodes) {
		this.addedZipcodes = addedZipcodes;
	}

	/**
	 * Gets the zipcodes.
	 *
	 * @return the zipcodes
	 */
	public List<String> getZipcodes() {
		return zipcodes;
	}

	/**
	 * Sets the zipcodes.
	 *
	 * @param zipcodes the new zipcodes
	 */
	public void setZipcodes(List<String> zipcodes) {
		this.zipcodes = zipcodes;
	}

	/**
	 * On county select.
	 *
	 * @param event the event
	 */
	public void onCountySelect(AjaxBehaviorEvent event) {
		// "ALL" is matched without regard to case. It clears every added county and disables the
		// add control; any other value enables it.
		String value = (String) ((UIOutput)event.getSource()).getValue();
		if(value != null && value.equalsIgnoreCase("ALL")) {
			countyToAdd = "";
			selectedCounties = new String[0];
			countyToAdd = "";
			counties = new ArrayList<String>();
			disableControl = true;
		} else {
			disableControl = false;
		}
	}
	
	/**
	 * On add county.
	 *
	 * @param event the event
	 */
	public void onAddCounty(AjaxBehaviorEvent event) {
		UIComponent component  = (UIComponent) event.getSource();
		// The text is read from the component's value attribute, not from countyToAdd. A null
		// value would throw on trim.
		String value = (String) ((UIComponent)component.findComponent("countyToAddTxt")).getAttributes().get("value");
		// Entries are trimmed and upper-cased before the duplicate check, so "Cook " and "COOK"
		// count as the same county.
		if(value.trim().length() > 0 && !counties.contains(value.trim().toUpperCase())) {
			counties.add(value.trim().toUpperCase());
			// Both arrays are rebuilt from the list on every add, so they always mirror it in
			// order. The list component is updated directly so the new entry shows right away.
			selectedCounties = new String[counties.size()];
			addedCounties = new String[counties.size()];
			selectedCounties = counties.toArray(selectedCounties);
			addedCounties = counties.toArray(addedCounties);
			((UIComponent)component.findComponent("selectedCounties")).getAttributes().put("value", selectedCounties);
			setCountyToAdd("");
		}
	}

	/**
	 * On city select.
	 *
	 * @param event the event
	 */
	public void onCitySelect(AjaxBehaviorEvent event) {
		String value = (String) ((UIOutput)event.getSource()).getValue();
		// The add control is disabled only for "ALL"; a null value enables it.
		disableControl = value != null && value.equalsIgnoreCase("ALL");
	}
	
	/**
	 * On add city.
	 *
	 * @param event the event
	 */
	public void onAddCity(AjaxBehaviorEvent event) {
		UIComponent component  = (UIComponent) event.getSource();
		// The value is trimmed and upper-cased before the empty and duplicate checks. A null value
		// throws.
		String value = ((String) ((UIComponent)component.findComponent("cityToAddTxt")).getAttributes().get("value")).trim().toUpperCase();
		// Cities go only into the available list; choosing them into selectedCities is left to the
		// page.
		if(!value.isEmpty() && !availableCities.contains(value)) {
			availableCities.add(value);
		} 
	}
	

	/**
	 * Btn submit click.
	 *
	 * @return the string
	 */
	public String btnSubmitClick() {
		
		// A new criteria object is created on every submit, so no value from an earlier submit
		// stays on it.
		reportCriteria = new VISTRosterSortsReportCriteriaDTO();
		
		//general report sort validation
		if(reportType.equalsIgnoreCase("County")) {
			// Choosing "ALL" only fills the bean's own array; in this branch the criteria's
			// selected counties are not set. Comparisons use the raw reportType field, which must
			// be non-null; the getter returns the HTML-encoded form.
			if(countyToUse != null && countyToUse.equalsIgnoreCase("ALL")){
				selectedCounties = new String[1];
				selectedCounties[0] = "ALL";
			} else {
				//No ALL entered
				if(selectedCounties == null || selectedCounties.length == 0) {
					FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "If you choose SELECTED counties, you must add at least one county to the list", "If you choose SELECTED counties, you must add at least one county to the list"));
					// A null outcome keeps the user on this view so the error message is shown.
					return null;
				} else {
					//If ALL is inserted inside this array pass an empty array, so backend knows it is ALL
					String selectedCountiesValue = getSelectedCounties()[0];
					if(selectedCountiesValue.equalsIgnoreCase("ALL")) {
						reportCriteria.setSelectedCounties(new String[0]);
					} else {
						reportCriteria.setSelectedCounties(getSelectedCounties());
					}
				}
			}
		}
		
		if(reportType.equalsIgnoreCase("City")) {
			// Cities are sent only when at least one is selected. Otherwise the criteria's
			// selected cities stay unset.
			if(!selectedCities.isEmpty()){
				reportCriteria.setSelectedCities(selectedCities.toArray(new String[0]));
			}
		}
		
		if(reportType.equalsIgnoreCase("MonthOfBirth")) {
			// Each bound of the month range is set only when it is not empty. An empty bound
			// stays unset on the criteria.
			if(!endMonthOfBirth.isEmpty()) {
				reportCriteria.setEndMonthOfBirth(endMonthOfBirth);
			}
			
			if(!startMonthOfBirth.isEmpty()) {
				reportCriteria.setStartMonthOfBirth(startMonthOfBirth);
			}
		}
		
		if(reportType.equalsIgnoreCase("Zipcode")) {
			// "ALL" fills only the bean's array here. The criteria's selected zip codes are not
			// set in this branch.
			if(zipcodeToUse != null && zipcodeToUse.equalsIgnoreCase("ALL")){
				selectedZipcodes = new String[1];
				selectedZipcodes[0] = "ALL";
			} else {
				//No ALL entered
				if(selectedZipcodes == null || selectedZipcodes.length == 0) {
					FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "If you choose selected option, you must add at least one zip Code to the list", "If you choose selected option, you must add at least one zip Code to the list"));
					return null;
				} else {
					//If ALL is inserted inside this array pass an empty array, so backend knows it is ALL
					String selectedZipcodesValue = getSelectedZipcodes()[0];
					// Only the first entry is checked for "ALL", as for counties. A match sends an
					// empty array, meaning all zip codes.
					if(selectedZipcodesValue.equalsIgnoreCase("ALL")) {
						reportCriteria.setSelectedZipcodes(new String[0]);
					} else {
						reportCriteria.setSelectedZipcodes(getSelectedZipcodes());
					}
				}
			}
		}
		
		if(reportType.equalsIgnoreCase("Age")) {
			// startAge and endAge must be non-null here. A blank field leaves the criteria value
			// unset, which validateInputData then rejects.
			if(!startAge.isEmpty()) {
				reportCriteria.setStartAge(startAge);
			}
			
			if(!endAge.isEmpty()) {
				reportCriteria.setEndAge(endAge);
			}
			
			// Only the Age report is validated. A failure leaves the criteria partly filled, but
			// it is not placed in the flash.
			if(!validateInputData(reportCriteria)) {
				return null;
			}
		}
		
		//common report criteria
		reportCriteria.setReportType(reportType);
		reportCriteria.setReportTitle(reportTitle);
		reportCriteria.setInstitutions(institutions);
		reportCriteria.setPatientType(patientType);
		reportCriteria.setCountyToChose(countyToUse);
		reportCriteria.setCityToChose(cityToUse);
		// States are sent only for the State report; every other type gets null, whatever is still
		// selected.
		reportCriteria.setSelectedStates(reportType.equalsIgnoreCase("State") ? selectedStates : null);
		reportCriteria.setAccessible(accessible);
		reportCriteria.setIncludeDeceased(includeDiseased);
		reportCriteria.setZipcodeToChose(zipcodeToUse);
		// This is null unless deceased patients are included.
		reportCriteria.setDod(this.getFormattedDateOfDeath());
		
		// The criteria is handed to the next view through the flash scope under the key
		// "criteria", so it survives the navigation below.
		getFlash().put("criteria", reportCriteria);
		
		// The outcome is built from the raw report type. For example, "County" gives
		// "Vist_Roster_Sorts_County_Report", so a navigation rule must exist for each type.
		return "Vist_Roster_Sorts_" + reportType + "_Report";
	}

	/**
	 * Btn reset click.
	 *
	 * @return the string
	 */
	public String btnResetClick() {
		// Reset returns both county and zip code to "ALL" mode and disables the add control,
		// matching what onCountySelect and onZipcodeSelect do for "ALL".
		setCountyToUse("ALL");
		setCountyToAdd("");
		setSelectedCounties(new String[0]);
		setSelectedStates(new String[0]);
		setAddedCounties(new String[0]);
		setAddedCities(new String[0]);
		setPatientType("");
		setIncludeDiseased(false);
		setAccessible(false);
		setCountyToAdd("");
		setCityToAdd("");
		counties = new ArrayList<String>();
		availableCities = new ArrayList<String>();
		selectedCities = new ArrayList<String>();
		disableControl = true;
		
		//reset zipcode
		setZipcodeToUse("ALL");
		setZipcodeToAdd("");
		setSelectedZipcodes(new String[0]);
		setAddedZipcodes(new String[0]);
		setZipcodeToAdd("");
		zipcodes = new ArrayList<String>();
		
		// The month range goes back to the same "1" defaults that init sets.
		this.startMonthOfBirth = "1";
		this.endMonthOfBirth = "1";
		
		this.startAge = "";
		this.endAge = "";
		// A null outcome re-renders the same view with the cleared values.
		return null;
	}
	
	/**
	 * On zipcode select.
	 *
	 * @param event the event
	 */
	public void onZipcodeSelect(AjaxBehaviorEvent event) {
		String value = (String) ((UIOutput)event.getSource()).getValue();
		// "ALL" is matched without regard to case. It clears the added zip codes and disables the
		// add control.
		if(value != null && value.equalsIgnoreCase("ALL")) {
			zipcodeToAdd = "";
			selectedZipcodes = new String[0];
			zipcodeToAdd = "";
			zipcodes = new ArrayList<String>();
			disableControl = true;
		} else {
			disableControl = false;
		}
	}
	
	/**
	  * On add zipcode.
	  *
	  * @param event the event
	  */
	 public void onAddZipcode(AjaxBehaviorEvent event) {
		UIComponent component  = (UIComponent) event.getSource();
		String value = (String) ((UIComponent)component.findComponent("zipcodeToAddTxt")).getAttributes().get("value");
		// Zip codes are trimmed and upper-cased before the duplicate check. The value is read from
		// the "zipcodeToAddTxt" component, and a null value would throw.
		if(value.trim().length() > 0 && !zipcodes.contains(value.trim().toUpperCase())) {
			zipcodes.add(value.trim().toUpperCase());
			selectedZipcodes = new String[zipcodes.size()];
			addedZipcodes = new String[zipcodes.size()];
			selectedZipcodes = zipcodes.toArray(selectedZipcodes);
			addedZipcodes = zipcodes.toArray(addedZipcodes);
			((UIComponent)component.findComponent("selectedZipcodes")).getAttributes().put("value", selectedZipcodes);
			setZipcodeToAdd("");
		}
	}
	
	/**
	 * Validate input data.
	 *
	 * @param criteria the criteria
	 * @return true if valid; false otherwise.
	 */
	public boolean validateInputData(VISTRosterSortsReportCriteriaDTO criteria) {
		// Messages are added to the current FacesContext, so this must run inside a JSF request or
		// it throws.
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null) {
			throw new IllegalStateException("Could not get current FacesContext instance");
		}
		// NumberUtils.isNumber accepts any valid Java number literal, such as "2.5" or "1e2", not
		// only digits. The blank check comes first, so an empty age skips this test.
		if (criteria != null && criteria.getStartAge() != null && criteria.getStartAge().length() > 0
			&& !NumberUtils.isNumber(criteria.getStartAge())) {
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Start Age must contain only numbers", ""));
			return false;
		}
		
		if (criteria != null && criteria.getEndAge() != null && criteria.getEndAge().length() > 0
			&& !NumberUtils.isNumber(criteria.getEndAge())) {
			fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "End Age must contain only numbers", ""));
			return false;
		}
		
		// A null age means no value reached the criteria, because btnSubmitClick skips empty
		// strings. The format checks above run first, and only the first failure is reported.
		if (criteria != null) {
			if (criteria.getStartAge() == null) {
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Start Age must enter numbers", ""));
				return false;
			}
			
			if (criteria.getEndAge() == null) {
				fc.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "End Age must enter numbers", ""));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the city to use.
	 *
	 * @return the city to use
	 */
	public String getCityToUse() {
		return cityToUse;
	}
	
	/**
	 * Sets the city to use.
	 *
	 * @param cityToUse the new city to use
	 */
	public void setCityToUse(String cityToUse) {
		this.cityToUse = cityToUse;
	}
	
	/**
	 * Gets the city to add.
	 *
	 * @return the city to add
	 */
	public String getCityToAdd() {
		return cityToAdd;
	}
	
	/**
	 * Sets the city to add.
	 *
	 * @param cityToAdd the new city to add
	 */
	public void setCityToAdd(String cityToAdd) {
		this.cityToAdd = cityToAdd;
	}
	
	/**
	 * Gets the added cities.
	 *
	 * @return the added cities
	 */
	public String[] getAddedCities() {
		return addedCities;
	}

	/**
	 * Sets the added cities.
	 *
	 * @param addedCities the new added cities
	 */
	public void setAddedCities(String[] addedCities) {
		this.addedCities = addedCities;
	}

	/**
	 * Checks if is disable city.
	 *
	 * @return true, if is disable city
	 */
	public boolean isDisableCity() {
		return disableCity;
	}
	
	/**
	 * Sets the disable city.
	 *
	 * @param disableCity the new disable city
	 */
	public void setDisableCity(boolean disableCity) {
		this.disableCity = disableCity;
	}
	
	/**
	 * Checks if is read only city.
	 *
	 * @return true, if is read only city
	 */
	public boolean isReadOnlyCity() {
		return readOnlyCity;
	}
	
	/**
	 * Sets the read only city.
	 *
	 * @param readOnlyCity the new read only city
	 */
	public void setReadOnlyCity(boolean readOnlyCity) {
		this.readOnlyCity = readOnlyCity;
	}

	/**
	 * Gets the report title.
	 *
	 * @return the report title
	 */
	public String getReportTitle() {
		// The title is HTML-encoded for display. btnSubmitClick passes the raw field to the
		// criteria.
		return Encode.forHtmlContent(reportTitle);
	}

	/**
	 * Sets the report title.
	 *
	 * @param reportTitle the new report title
	 */
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/**
	 * Gets the start age.
	 *
	 * @return the start age
	 */
	public String getStartAge() {
		return startAge;
	}

	/**
	 * Sets the start age.
	 *
	 * @param startAge the new start age
	 */
	public void setStartAge(String startAge) {
		this.startAge = startAge;
	}

	/**
	 * Gets the end age.
	 *
	 * @return the end age
	 */
	public String getEndAge() {
		return endAge;
	}

	/**
	 * Sets the end age.
	 *
	 * @param endAge the new end age
	 */
	public void setEndAge(String endAge) {
		this.endAge = endAge;
	}
	
	/**
	 * Gets the date of death formatted as MM/dd/yyyy when deceased patients are included.
	 *
	 * @return the formatted date of death, or null
	 */
	public String getFormattedDateOfDeath() {
		String dateOfDeath = null;
		
		// A date is produced only when deceased patients are included and user info is present;
		// otherwise this returns null.
		if (this.includeDiseased && userDTO != null && userDTO.getUserInfo() != null) {
			// Month and day are zero-padded, so the seventh of March gives "03/07" followed by the
			// four-digit year.
			dateOfDeath = Util.formatDate(userDTO.getUserInfo().getDateOfDeath(), "MM/dd/yyyy");
		}
		
		return dateOfDeath;
	}
}
