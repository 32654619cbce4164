package gov.va.med.br.web.backing.printvistrostersorts;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dto.VISTRosterSortsReportCriteriaDTO;
import gov.va.med.br.reporting.dao.ReportDAO;
import gov.va.med.br.reporting.model.Institution;
import gov.va.med.br.reporting.model.Patient;
import gov.va.med.br.reporting.model.ReportCriteria;
import gov.va.med.br.util.Util;
import gov.va.med.br.web.backing.printreports.security.PrintReportsSecureBaseBacking;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Result page of the VIST roster sorts (every Vist_Roster_Sorts_*_Report outcome): the roster
 * of the institutions and patient type of the criteria that VISTRosterSortsReportCriteriaBacking
 * puts in the flash under "criteria", limited to the chosen counties, cities, zip codes, states,
 * ages or months of birth and ordered by that key; and the additions to it, the inactivated and
 * the deceased patients of a date range (last month up to now at first).
 */
@ManagedBean(name = "vistRosterSortsReportBacking", eager = true)
@ViewScoped
public class VISTRosterSortsReportBacking extends PrintReportsSecureBaseBacking {

	private static final long serialVersionUID = 5412367029842118301L;
	private static final Logger log = LogManager.getLogger(VISTRosterSortsReportBacking.class);

	private VISTRosterSortsReportCriteriaDTO criteria;
	private Date startDate;
	private Date endDate;
	private transient List<Institution> institutionNames;
	private transient List<Patient> roster;
	private transient List<Patient> additions;
	private transient List<Patient> inactive;
	private transient List<Patient> deceased;

	public VISTRosterSortsReportBacking() {
		criteria = (VISTRosterSortsReportCriteriaDTO) getFlash().get("criteria");
		Calendar cal = Calendar.getInstance();
		endDate = cal.getTime();
		cal.add(Calendar.MONTH, -1);
		startDate = cal.getTime();
	}

	/**
	 * Runs the report for the default date range; without criteria (the page entered directly) the
	 * page stays empty.
	 */
	@Override
	@PostConstruct
	public void init() {
		if (criteria != null) {
			btnRunClick();
		}
	}

	/**
	 * Reads the roster and the lists of the date range.
	 *
	 * @return null: the same page shows them
	 */
	public String btnRunClick() {
		if (criteria == null) {
			getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"No report criteria are available. Please select the report criteria first.", ""));
			return null;
		}
		if (endDate.before(startDate)) {
			getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"End Date must be equal to or later than Start Date.", ""));
			return null;
		}
		ReportCriteria reportCriteria = new ReportCriteria();
		reportCriteria.setInstitutionsSelections(criteria.getInstitutions());
		reportCriteria.setIncludeDeceasedPatients(criteria.isIncludeDeceased());
		reportCriteria.setStart(startDate);
		reportCriteria.setEnd(endDate);
		try {
			institutionNames = ReportDAO.getInstitutionNames(reportCriteria);
			roster = ReportDAO.getRosterPatientsWithAddress(reportCriteria, criteria.getPatientType());
			roster.removeIf(patient -> !isChosen(patient));
			roster.sort(Comparator.comparing(this::key, Comparator.nullsLast(Comparator.naturalOrder())));
			additions = ReportDAO.getAdditionsToVistRosterPatients(reportCriteria);
			inactive = ReportDAO.getInactiveVistPatients(reportCriteria);
			deceased = ReportDAO.getDeceasedPatients(reportCriteria);
		} catch (DAORetrievalException e) {
			log.error("Error retrieving the VIST roster", e);
			getFacesContext().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,
					"Error retrieving the VIST roster from the database", e.getMessage()));
		}
		return null;
	}

	/**
	 * @return the patient's value of the sort: county, city, zip code, state, age in years or
	 *         month of birth (1 to 12); null when the patient has none
	 */
	public Comparable<Object> key(Patient patient) {
		LocalDate birthDate = patient.getDateOfBirth() == null ? null
				: new java.sql.Date(patient.getDateOfBirth().getTime()).toLocalDate();
		Object key;
		switch (criteria.getReportType()) {
			case "Age":
				key = birthDate == null ? null : Period.between(birthDate, LocalDate.now()).getYears();
				break;
			case "MonthOfBirth":
				key = birthDate == null ? null : birthDate.getMonthValue();
				break;
			case "County":
				key = patient.getCounty();
				break;
			case "City":
				key = patient.getCity();
				break;
			case "Zipcode":
				key = patient.getZipcode();
				break;
			default:
				key = patient.getState();
		}
		@SuppressWarnings("unchecked")
		Comparable<Object> comparable = (Comparable<Object>) key;
		return comparable;
	}

	/**
	 * @return whether the patient's key is one the criteria choose: any for "All" or when none is
	 *         selected, else one of the selected (ignoring case); an age or month within the range
	 */
	private boolean isChosen(Patient patient) {
		Object key = key(patient);
		switch (criteria.getReportType()) {
			case "Age":
				return isWithin(key, criteria.getStartAge(), criteria.getEndAge());
			case "MonthOfBirth":
				return isWithin(key, criteria.getStartMonthOfBirth(), criteria.getEndMonthOfBirth());
			case "County":
				return isSelected(key, criteria.getCountyToChose(), criteria.getSelectedCounties());
			case "City":
				return isSelected(key, criteria.getCityToChose(), criteria.getSelectedCities());
			case "Zipcode":
				return isSelected(key, criteria.getZipcodeToChose(), criteria.getSelectedZipcodes());
			default:
				return isSelected(key, null, criteria.getSelectedStates());
		}
	}

	private static boolean isSelected(Object key, String toChose, String[] selected) {
		return "ALL".equalsIgnoreCase(toChose) || selected == null || selected.length == 0
				|| Arrays.stream(selected).anyMatch(s -> s.trim().equalsIgnoreCase((String) key));
	}

	private static boolean isWithin(Object key, String start, String end) {
		return key != null && (Util.isEmpty(start) || (Integer) key >= NumberUtils.createNumber(start.trim()).doubleValue())
				&& (Util.isEmpty(end) || (Integer) key <= NumberUtils.createNumber(end.trim()).doubleValue());
	}

	public VISTRosterSortsReportCriteriaDTO getCriteria() {
		return criteria;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<Institution> getInstitutionNames() {
		return institutionNames;
	}

	public List<Patient> getRoster() {
		return roster;
	}

	public List<Patient> getAdditions() {
		return additions;
	}

	public List<Patient> getInactive() {
		return inactive;
	}

	public List<Patient> getDeceased() {
		return deceased;
	}
}
