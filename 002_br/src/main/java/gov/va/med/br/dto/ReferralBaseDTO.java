package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ReferralBaseDTO is the data transfer object that holds the information of a patient referral.
 * <p>
 * Dates can also be set and retrieved as Strings in the presentation format.
 */
public class ReferralBaseDTO extends BaseDTO implements Serializable {

	/*** Referral status descriptions */
	public static final String STATUS_PENDING = "Pending";
	/**
	 * These descriptions are matched with equals against each status code's description in
	 * ReferralDTO. Spelling, case and spacing must match the stored descriptions exactly; "In
	 * Review", for example, has one space and a capital R.
	 */
	public static final String STATUS_ACCEPTED = "Accepted";
	

	public static final String STATUS_IN_REVIEW = "In Review";
	public static final String STATUS_ADMITTED = "Admitted";
	public static final String STATUS_SCHEDULED = "Scheduled";
	public static final String STATUS_OFFERED = "Offered";

	public static final String STATUS_CANCELLED = "Cancelled";
	public static final String STATUS_WITHDRAWN = "Withdrawn";
	public static final String STATUS_DISCHARGED = "Discharged";
	public static final String STATUS_TRANSFERRED = "Transferred";
	public static final String STATUS_COMPLETED = "Completed";

	/*** PRIMITIVE TYPES */
	protected long key = 0;
	protected long patientKey = 0;
	protected String patientName = "";
	protected String patientSSN = "";
	protected String priorityLevel = "";
	/**
	 * Holds whatever is set. Nothing in this class derives it from createdDate.
	 */
	protected int daysFromCreateToToday = 0;

	/*** JAVA OBJECT TYPES */
	protected ReferralTypeDTO referralType = null;
	protected InstitutionDTO referredFromInstitution = null;
	protected InstitutionDTO referredToInstitution = null;
	protected CodeDTO areaInitiatingReferral = null;
	protected CodeDTO agencyType = null;
	/**
	 * Starts as an empty array, but the setter may store null. The size, display and Yes/No
	 * methods treat null the same as empty.
	 */
	protected CodeDTO[] specialCircumstance = new CodeDTO[0];
	protected String currentStatusDescription = "";
	protected Date startDate = null;
	/**
	 * The null character means unset, and getFeeBasisTrainingString reports it as "Unknown".
	 */
	protected char feeBasisTraining = '\0';
	protected Date createdDate = null;
	protected long createdBy = 0;
	protected String createByName = "";
	protected Date modifiedDate = null;
	protected long modifiedBy = 0;
	protected String modifiedByName = "";
	protected Date admitDate = null;
	protected Date dischargeDate = null;
	
	protected ReferralTypeDTO previousProgramType = null;
	protected Date previousAdmitDate = null;
	protected Date previousDischargeDate = null;
	private static final Logger log = LogManager.getLogger(ReferralBaseDTO.class);

	
	/**
	 * Default constructor
	 */
	public ReferralBaseDTO() { 
		this.key = 0;
	}

	
	/**
	 * @param key Key to set for this DTO
	 */
	public ReferralBaseDTO(long key) {
		this.key = key;
	}


	/**
	 * @param objToClone ReferralBaseDTO object to clone
	 */
	public ReferralBaseDTO(ReferralBaseDTO objToClone) {
		// This is a shallow copy. Dates, institutions, codes, types and the special circumstance
		// array are shared with objToClone, so changing a Date or an array element in one shows in
		// the other. priorityLevel and daysFromCreateToToday are not copied and keep their
		// defaults of "" and 0. Fields are read directly, so a null reference stays null here
		// instead of being created lazily.
		this.key = objToClone.key;
		this.patientKey = objToClone.patientKey;
		this.patientName = objToClone.patientName;
		this.patientSSN = objToClone.patientSSN;
		this.referralType = objToClone.referralType;
		this.referredFromInstitution = objToClone.referredFromInstitution;
		this.referredToInstitution = objToClone.referredToInstitution;
		this.areaInitiatingReferral = objToClone.areaInitiatingReferral;
		this.agencyType = objToClone.agencyType;
		this.specialCircumstance = objToClone.specialCircumstance;
		this.currentStatusDescription = objToClone.currentStatusDescription;
		this.startDate = objToClone.startDate;	
		this.feeBasisTraining = objToClone.feeBasisTraining;
		this.createdDate = objToClone.createdDate;
		this.createdBy = objToClone.createdBy;
		this.createByName = objToClone.createByName;
		this.modifiedDate = objToClone.modifiedDate;
		this.modifiedBy = objToClone.modifiedBy;
		this.modifiedByName = objToClone.modifiedByName;
		this.admitDate = objToClone.admitDate;
		this.dischargeDate = objToClone.dischargeDate;
		this.previousProgramType = objToClone.previousProgramType;
		this.previousAdmitDate = objToClone.previousAdmitDate;
		this.previousDischargeDate = objToClone.previousDischargeDate;
	}


	/**
	 * Gets the key for this DTO.
	 * 
	 * @return long The key for this referral.
	 */
	public long getKey() {
		return this.key;
	}

	
	/**
	 * Sets the key for this DTO.
	 * 
	 * @param key Key to set for this DTO
	 */
	public void setKey(long key) {
		this.key = key;
	}


	/**
	 * Gets the current status description of the referral.
	 * 
	 * @return String containing the current status name of this referral.
	 * 
	 */
	public String getCurrentStatusDescription() {
		return currentStatusDescription;
	}


	/**
	 * Sets the current status description (name) of the referral.
	 * 
	 * @param currentStatusDescription String containing the current status description of this referral.
	 */
	public void setCurrentStatusDescription(String currentStatusDescription) {
		this.currentStatusDescription = currentStatusDescription;
	}


	/**
	 * Gets the patient's name.
	 * 
	 * @return String The patient's name.
	 */
	public String getPatientName() {
		return this.patientName;
	}


	/**
	 * Sets the patient's name.
	 * 
	 * @param patientName String The patient's name.
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	
	/**
	 * Gets the patient's SSN.
	 * 
	 * @return String The patient's SSN.
	 */
	public String getPatientSSN() {
		return this.patientSSN;
	}

	/**
	 * Sets the patient's SSN.
	 * 
	 * @param patientSSN String The patient's SSN.
	 */
	public void setPatientSSN(String patientSSN) {
		this.patientSSN = patientSSN;
	}


	/**
	 * Gets the referral type.
	 * 
	 * @return ReferralTypeDTO The referral type.
	 */
	public ReferralTypeDTO getReferralType() {
		// Created empty on first read and kept, so this getter never returns null. After that
		// read, the field can no longer be told apart from one that was set.
		if (referralType == null) {
			this.referralType = new ReferralTypeDTO();
		}
		return this.referralType;
	}

	
	/**
	 * Sets the referral type.
	 * 
	 * @param referralType The referral type.
	 */
	public void setReferralType(ReferralTypeDTO referralType) {
		this.referralType = referralType;
	}


	/**
	 * Gets the institution to which the patient is being referred.
	 * 
	 * @return InstitutionDTO The InstitutionDTO that the patient is being referred to.
	 */
	public InstitutionDTO getReferredToInstitution() {
		// Same lazy creation as getReferralType: returns an empty InstitutionDTO rather than null.
		if (referredToInstitution == null) {
			this.referredToInstitution = new InstitutionDTO();
		}
		return this.referredToInstitution;
	}

	public void setReferredToInstitution(InstitutionDTO referredToInstitution) {
		this.referredToInstitution = referredToInstitution;
	}

	/**
	 * Gets the institution from which the patient was referred.
	 * 
	 * @return InstitutionDTO The InstitutionDTO that the patient was referred from.
	 */
	public InstitutionDTO getReferredFromInstitution() {
		if (referredFromInstitution == null) {
			this.referredFromInstitution = new InstitutionDTO();
		}
		return this.referredFromInstitution;
	}

	
	/**
	 * Sets the institution from which the patient was referred.
	 * 
	 * @param referredFromInstitution InstitutionDTO that the patient was referred from.
	 */
	public void setReferredFromInstitution(InstitutionDTO referredFromInstitution) {
		this.referredFromInstitution = referredFromInstitution;
	}


	/**
	 * Gets the patientKey for this referral.
	 * 
	 * @return long patient key
	 */
	public long getPatientKey() {
		return this.patientKey;
	}


	/**
	 * Sets the patientKey for this referral.
	 * 
	 */
	public void setPatientKey(long patientKey) {
		this.patientKey = patientKey;
	}
	

	/**
	 * Get the area initiating the referral
	 * @return CodeDTO area initiating referral
	 */
	public CodeDTO getAreaInitiatingReferral() {
		if (areaInitiatingReferral == null) {
			this.areaInitiatingReferral = new CodeDTO();
		}
		return areaInitiatingReferral;
	}
	public void setAreaInitiatingReferral(CodeDTO areaInitiatingReferral) {
		this.areaInitiatingReferral = areaInitiatingReferral;
	}

	/**
	 * Get the agency type
	 * @return agencyType
	 */
	public CodeDTO getAgencyType() {
		if (agencyType == null) {
			this.agencyType = new CodeDTO();
		}
		return agencyType;
	}

	/**
	 * Set the agencyType
	 * @param agencyType type of agency
	 */
	public void setAgencyType(CodeDTO agencyType) {
		this.agencyType = agencyType;
	}


	// DATES
	/**
	 * Gets the start date.
	 * 
	 * @return the start date.
	 */
	public Date getStartDate() {
		return startDate;
	}
	
	/**
	 * Sets the start date.
	 * 
	 * @param startDate the startDate to set.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	/**
	 * Gets the start date in the MM/dd/yyyy format.
	 * 
	 * @return the startDate in the MM/dd/yyyy format.
	 * @see Util
	 */
	public String getStartDateString() {
		// The pattern is month first and carries no time of day, so the hours and minutes of
		// startDate are not shown.
		return Util.formatDate(startDate, "MM/dd/yyyy");
	}


	/**
	 * Sets the start date from the MM/dd/yyyy format.
	 * 
	 * @param dateString the startDate in the MM/dd/yyyy format.
	 * @see Util
	 */
	public void setStartDateString(String dateString) {
		try {
			// On a parse failure the error is logged and startDate keeps its previous value. The
			// exception does not reach the caller.
			this.startDate = Util.parseDate(dateString, "MM/dd/yyyy");
		} catch (ParseException e) {
			log.error("Unable to parse date from string: {}", dateString, e);
		}
	}


	/**
	 * Get fee basis training indicator
	 * @return feeBasisTraining 
	 */
	public char getFeeBasisTraining() {
		return feeBasisTraining;
	}

	
	/**
	 * Get fee basis training indicator
	 * @return feeBasisTrainingString 
	 * @see getFeeBasisTraining
	 */
	public String getFeeBasisTrainingString()
	{
		// Accepts either case. Any other character, including the unset default, gives "Unknown".
		if ( feeBasisTraining == 'Y' || feeBasisTraining == 'y')
		{
			return "Yes";
		}
		else if ( feeBasisTraining == 'N' || feeBasisTraining == 'n')
		{
			return "No";
		}
		else
		{
			return "Unknown";
		}
	}


	/**
	 * Set fee basis training indicator
	 * @param feeBasisTraining 
	 */
	public void setFeeBasisTraining(char feeBasisTraining) {
		this.feeBasisTraining = feeBasisTraining;
	}


	/**
	 * Get created date
	 * @return createdDate Created date
	 */
	public Date getCreatedDate() {
		return createdDate;
	}


	/**
	 * Set created date
	 * @param createdDate Created date
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}


	/**
	 * Set created date from a string
	 * @param dateString Created date String
	 */
	public void setCreatedDateString(String dateString) {
		try {
			// Same pattern and failure handling as setStartDateString: a bad string leaves
			// createdDate unchanged.
			this.createdDate = Util.parseDate(dateString, "MM/dd/yyyy");
		} catch (ParseException e) {
			log.error("Unable to parse date from string: {}", dateString, e);
		}
	}

	/**
	 * Get created date as string
	 * @return createdDate Created date String
	 */
	public String getCreatedDateString() {
		return Util.formatDate(createdDate, "MM/dd/yyyy");
	}


	/**
	 * Get created by
	 * @return createdBy Created by
	 */
	public long getCreatedBy() {
		return createdBy;
	}


	/**
	 * Set created by
	 * @param createdBy Created by
	 */
	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}


	/**
	 * Return created by name
	 * @return createByName Created by name
	 */
	public String getCreateByName() {
		return createByName;
	}


	/**
	 * Set created by name
	 * @param createByName Created by name
	 */
	public void setCreateByName(String createByName) {
		this.createByName = createByName;
	}

	
	/**
	 * Gets the arrays of special circumstances
	 * @return CodeDTO[]
	 */
	public CodeDTO[] getSpecialCircumstance() {
		return specialCircumstance;
	}

	
	/**
	 * Sets the array of specialCircumstance
	 * @param specialCircumstance
	 */
	public void setSpecialCircumstance(CodeDTO[] specialCircumstance) {
		this.specialCircumstance = specialCircumstance;
	}

	
	/**
	 * Get the size of the special circumstances array
	 * @return int size of the array
	 */
	public int getSpecialCircumstanceSize() {
		// Null and empty both give 0; otherwise the result is the array length.
		if (specialCircumstance != null ) {
			if (specialCircumstance.length > 0) {
				return specialCircumstance.length;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	

	/**
	 * Get a string to display the special circumstances
	 * @return String comma delimited with spaces
	 */
	public String getSpecialCircumstancesDisplayString() {
		// Null or empty gives "None". Otherwise descriptions are joined in array order with ", ",
		// so three entries give "A, B, C". Every element must be non-null, or getDescription
		// throws.
		StringBuffer circumstances = new StringBuffer();
		if (specialCircumstance != null ) {
			if (specialCircumstance.length > 0) {
				for (int i = 0; i < specialCircumstance.length; i++) {
					if (i != 0) {
						circumstances.append(", ");
					}
					circumstances.append(specialCircumstance[i].getDescription());
				}
			} else {
				circumstances.append("None");
			}
		} else {
			circumstances.append("None");
		}
		return circumstances.toString();
	}


	/**
	 * Get special circumstance indicator
	 * @return String
	 */
	public String getHasSpecialCircumstance() {
		// Gives "Yes" only when the array holds at least one entry, so a null array gives "No".
		String response = "No";
		if (specialCircumstance != null ) {
				if (specialCircumstance.length > 0) {
					response = "Yes";
				}
		} 
		return response;
	}
	// Dates

	
	/**
	 * Returns the admitDate.
	 * @return Date admitDate
	 */
	public Date getAdmitDate() {
		return admitDate;
	}


	/**
	 * Returns the admitDate.
	 * @return String admitDate as a string.
	 */
	public String getAdmitDateString() {
		return Util.formatDate(admitDate, "MM/dd/yyyy");
	}


	/**
	 * Sets the admitDate.
	 * @param admitDate The admitDate to set
	 */
	public void setAdmitDate(Date admitDate) {
		this.admitDate = admitDate;
	}

	
	/**
	 * Returns the dischargeDate.
	 * @return Date dischargeDate
	 */
	public Date getDischargeDate() {
		return dischargeDate;
	}


	/**
	 * Returns the dischargeDate.
	 * @return String dischargeDate as a string.
	 */
	public String getDischargeDateString() {
		return Util.formatDate(dischargeDate, "MM/dd/yyyy");
	}

	
	/**
	 * Sets the dischargeDate.
	 * @param dischargeDate The dischargeDate to set
	 */
	public void setDischargeDate(Date dischargeDate) {
		this.dischargeDate = dischargeDate;
	}

	/**
	 * Returns the previous admit date.
	 * @return Date previousAdmitDate
	 */
	public Date getPreviousAdmitDate() {
		return previousAdmitDate;
	}


	/**
	 * Returns the previous admit date.
	 * @return String previousAdmitDate as a string.
	 */
	public String getPreviousAdmitDateString() {
		return Util.formatDate(previousAdmitDate, "MM/dd/yyyy");
	}


	/**
	 * Sets the previousAdmitDate.
	 * @param previousAdmitDate The previousAdmitDate to set
	 */
	public void setPreviousAdmitDate(Date previousAdmitDate) {
		this.previousAdmitDate = previousAdmitDate;
	}

	
	/**
	 * Returns the previous discharge date.
	 * @return Date previousDischargeDate
	 */
	public Date getPreviousDischargeDate() {
		return previousDischargeDate;
	}


	/**
	 * Returns the previousDischargeDate.
	 * @return String previousDischargeDate as a string.
	 */
	public String getPreviousDischargeDateString() {
		return Util.formatDate(previousDischargeDate, "MM/dd/yyyy");
	}

	
	/**
	 * Sets the previousDischargeDate.
	 * @param previousDischargeDate The previousDischargeDate to set
	 */
	public void setPreviousDischargeDate(Date previousDischargeDate) {
		this.previousDischargeDate = previousDischargeDate;
	}


	/**
	 * @return the previousProgramType
	 */
	public ReferralTypeDTO getPreviousProgramType() {
		if (previousProgramType == null) {
			this.previousProgramType = new ReferralTypeDTO();
		}
		return previousProgramType;
	}


	/**
	 * @param previousProgramType the previousProgramType to set
	 */
	public void setPreviousProgramType(ReferralTypeDTO previousProgramType) {
		this.previousProgramType = previousProgramType;
	}

   /**
    * Returns the modifiedBy.
    * @return long modifiedBy
    */
   public long getModifiedBy() {
	   return modifiedBy;
   }


   /**
    * Sets the modifiedBy.
    * @param modifiedBy The modifiedBy to set
    */
   public void setModifiedBy(long modifiedBy) {
	   this.modifiedBy = modifiedBy;
   }


   /**
    * Returns the modifiedDate.
    * @return Date modifiedDate
    */
   public Date getModifiedDate() {
	   return modifiedDate;
   }


   /**
    * Sets the modifiedDate.
    * @param modifiedDate The modifiedDate to set
    */
   public void setModifiedDate(Date modifiedDate) {
	   this.modifiedDate = modifiedDate;
   }
   
   
   /**
    * Returns the modifiedDate as a String in the MM/dd/yyyy format
    * @return Date as a String
    * @see Util
    */
   public String getModifiedDateString() {
	   return Util.formatDate(modifiedDate, "MM/dd/yyyy");
   }
   
   
   /**
    * Returns the modifiedDate as a String in the MM/dd/yyyy HH:mm:ss z format
    * @return Date as a String
    * @see Util
    */
   public String getModifiedDateTimeString() {
	   // Unlike the other date strings, this one keeps the time on a 24-hour clock plus the time
	   // zone.
	   return Util.formatDate(modifiedDate, "MM/dd/yyyy HH:mm:ss z");
   }


   /**
    * Returns the modifiedByName.
    * @return String modifiedByName
    */
   public String getModifiedByName() {
	   return modifiedByName;
   }


   /**
    * Sets the modifiedByName.
    * @param modifiedByName The modifiedByName to set
    */
   public void setModifiedByName(String modifiedByName) {
	   this.modifiedByName = modifiedByName;
   }
   
	/**
	 * @return the daysFromCreateToToday
	 */
	public int getDaysFromCreateToToday() {
		return daysFromCreateToToday;
	}


	/**
	 * @param daysFromCreateToToday The daysFromCreateToToday to set.
	 */
	public void setDaysFromCreateToToday(int daysFromCreateToToday) {
		this.daysFromCreateToToday = daysFromCreateToToday;
	}

	/**
	 * @return the priorityLevel
	 */
	public String getPriorityLevel() {
		return priorityLevel;
	}


	/**
	 * @param priorityLevel The priority level to set
	 */
	public void setPriorityLevel(String priorityLevel) {
		this.priorityLevel = priorityLevel;
	}
	
}
