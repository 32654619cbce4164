/*
 * Builds a flat summary of one referral for a wait-list listing: patient name and SSN, status and
 * program descriptions, institutions, milestone dates and admission counters. The referral
 * constructor copies these values, and where several status records could supply a date it picks
 * one by a fixed order. The getDays methods compute elapsed-day figures from pairs of the stored
 * dates, and the String getters format single dates as MM/dd/yyyy through Util. Values are only
 * copied, so setters can later overwrite any field, and the derived figures always reflect the
 * current fields rather than the source referral.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WaitListSummaryDTO extends BaseDTO 
{
	/**
	 * Summary row id; the referral constructor leaves it at 0, so only the id constructor or setId
	 * gives it a value.
	 */
	private long id = 0L;
	/**
	 * Key of the source referral, kept separate from id.
	 */
	private long referralKey = 0L;
    private String patientName = "";
    private String ssn = "";
    private String appStatus = "";
    private String programType = "";
    private String previousProgramType = "";
    private String reasonNotAdmitted = "";
    /**
     * Only the setter fills this; the getter turns a null here into "".
     */
    private String specialCircumstanceList = "";
    /**
     * The referral constructor fills this with the referred-to institution's id, the same
     * institution it stores as servicingInstitution.
     */
    private long regionId = 0L;
    private InstitutionDTO servicingInstitution = null; 
    private InstitutionDTO requestingInstitution = null; 

    /**
     * Milestone dates, all null until set; each getDays method reads two of them and each String
     * getter formats one.
     */
    private Date dateAppReceived = null;
    private Date dateAppStarted = null;
    private Date dateAppReviewComplete = null;
    private Date dateFirstOfferedAdmit = null;
    private Date dateScheduled = null;
    private Date dateAdmit = null;
    private Date dateDischarge = null; 
    private Date datePreviousAdmit = null;
    private Date datePreviousDischarge = null;
    
    /**
     * Admission counters that the referral constructor never touches; only their setters change
     * them.
     */
    private long admitRegular = 0L;
    private long admitCAT = 0L;
    private long admitDual = 0L;
    private long admitOther = 0L;
    
	/**
	 * Audit fields, also left at their defaults by the referral constructor.
	 */
	private Date createdDate = null;
	private long createdBy = 0;
	private String createByName = "";
    private Date modifiedDate = null;
	private long modifiedBy = 0;
	private String modifiedByName = "";


    /**
     * Used only for debug traces of the status and dates the referral constructor picks.
     */
    private static final Logger log =
        LogManager.getLogger(WaitListSummaryDTO.class);

	/**
	 * All other fields keep their initializers: empty strings, zeros and nulls.
	 */
	public WaitListSummaryDTO(long id)
	{
		this.id = id;
	}
	
	/**
	 * Chains to the id constructor with 0, so a null referral gives an all-default summary. Apart
	 * from the institution and optional status checks, it reads the patient info, referral type,
	 * current status with its code and change reason, and previous program type without null
	 * checks, so each of these must be present or a NullPointerException is thrown.
	 */
	public WaitListSummaryDTO(ReferralDTO referral)
	{
		this(0L);
		if (referral != null)
		{
			this.referralKey = referral.getKey();
			this.setPatientName(referral.getPatientDTO().getPatientInfo().getPersonName("L, F"));
			this.setSsn(referral.getPatientDTO().getPatientInfo().getSocialSecurityNumberOnlyString());

			// Region and servicing institution both come from the referred-to institution; when it
			// is null they keep 0 and null.
			if (referral.getReferredToInstitution() != null)
			{
				this.setRegionId(referral.getReferredToInstitution().getId());
				this.setServicingInstitution(referral.getReferredToInstitution());
			}
			
			if (referral.getReferredFromInstitution() != null)
			{
				this.setRequestingInstitution(referral.getReferredFromInstitution());
			}
			
			this.setProgramType(referral.getReferralType().getDescription());
			
			// Received is the referral's creation date, while started is its separate start date.
			this.setDateAppReceived(referral.getCreatedDate());
			this.setDateAppStarted(referral.getStartDate());
			
			String currentStatusDesc = 
				referral.getCurrentStatus().getStatusCode().getDescription();
			log.debug("referral status = {}", currentStatusDesc);
			this.setAppStatus(currentStatusDesc);

			Date applicationReviewedDate = null;
			if (	(referral.getInReviewStatus() != null) 
				)
			{
				applicationReviewedDate = referral.getInReviewStatus().getOpenDate();
				log.debug("applicationReviewedDate date = {}", applicationReviewedDate);
			}
			
			Date reviewCompletedDate = null;
			if (referral.getReviewCompletedStatus() != null)
			{
				reviewCompletedDate = referral.getReviewCompletedStatus().getOpenDate();
			}
			
			// without a review completed status, use the cancelled or withdrawn date
			if ((referral.getReviewCompletedStatus() == null) &&
				(referral.getCancelledStatus() != null))
			{
				reviewCompletedDate = referral.getCancelledStatus().getOpenDate();
			}
			// This check runs after the cancelled check, so when there is no review-completed
			// status but both cancelled and withdrawn statuses exist, the withdrawn open date
			// overwrites the cancelled one.
			if ((referral.getReviewCompletedStatus() == null) &&
				(referral.getWithdrawnStatus() != null))
			{
				reviewCompletedDate = referral.getWithdrawnStatus().getOpenDate();
			}
			
			// The guard leaves the field null when none of the three statuses exists, which
			// matches its default.
			if (reviewCompletedDate != null)
			{
				this.setDateAppReviewComplete(reviewCompletedDate);
			}

			// Unlike review completion, which uses a status open date, this takes the offered
			// admit date stored on the first offered status.
			Date firstOfferDate = null;
			if (referral.getFirstOfferedStatus() != null)
			{
				firstOfferDate = referral.getFirstOfferedStatus().getOfferedAdmitDate();
				log.debug("referral first offer date = {}", firstOfferDate);
				this.setDateFirstOfferedAdmit(firstOfferDate);
				log.debug("reviewCompletedDate = {}", reviewCompletedDate);
				log.debug("firstOfferDate = {}", firstOfferDate);
			}
			
			// The scheduled date starts as the first accepted offer's admit date, and both the
			// status and its date must be non-null. If the later scheduled-accepted status lacks a
			// date, this value stands; if neither has one, dateScheduled stays null.
			if (	(referral.getFirstOfferAcceptedStatus() != null) &&
					((referral.getFirstOfferAcceptedStatus().getOfferedAdmitDate() != null))
				)
			{
				this.setDateScheduled(referral.getFirstOfferAcceptedStatus().getOfferedAdmitDate());
			}
			
			// override if there is a scheduled-accepted
			if (	(referral.getLastScheduledAcceptedStatus() != null) &&
					((referral.getLastScheduledAcceptedStatus().getOfferedAdmitDate() != null))
				)
			{
				this.setDateScheduled(referral.getLastScheduledAcceptedStatus().getOfferedAdmitDate());
			}
			
			// Admit and discharge are copied even when null. The previous dates below are set only
			// when present; the result is the same because those fields start null.
			this.setDateAdmit(referral.getAdmitDate());
			
			this.setDateDischarge(referral.getDischargeDate());
			
			// previous admit/discharge
			if (referral.getPreviousAdmitDate() != null)
			{
				this.setDatePreviousAdmit(referral.getPreviousAdmitDate());
			}
			
			if (referral.getPreviousDischargeDate() != null)
			{
				this.setDatePreviousDischarge(referral.getPreviousDischargeDate());
			}	
			
			this.setPreviousProgramType(referral.getPreviousProgramType().getDescription());
			// The reason comes from the current status's change reason whatever that status is, so
			// it is filled for admitted referrals too.
			this.setReasonNotAdmitted(referral.getCurrentStatus().getStatusChangeReason().getDescription());
		}
	}
	
    //***************************** getters/setters ********************************
    
    public long getAdmitCAT()
    {
        return admitCAT;
    }
    public void setAdmitCAT(long admitCAT)
    {
        this.admitCAT = admitCAT;
    }
    public long getAdmitDual()
    {
        return admitDual;
    }
    public void setAdmitDual(long admitDual)
    {
        this.admitDual = admitDual;
    }
    public long getAdmitOther()
    {
        return admitOther;
    }
    public void setAdmitOther(long admitOther)
    {
        this.admitOther = admitOther;
    }
    public long getAdmitRegular()
    {
        return admitRegular;
    }
    public void setAdmitRegular(long admitRegular)
    {
        this.admitRegular = admitRegular;
    }
	public String getAppStatus() {
		return appStatus;
	}
	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}
    public String getCreateByName()
    {
        return createByName;
    }
    public void setCreateByName(String createByName)
    {
        this.createByName = createByName;
    }
    public long getCreatedBy()
    {
        return createdBy;
    }
    public void setCreatedBy(long createdBy)
    {
        this.createdBy = createdBy;
    }
    public Date getCreatedDate()
    {
        return createdDate;
    }
    /**
     * Each String date getter passes its field with the MM/dd/yyyy pattern to Util.formatDate;
     * Util alone decides the output for a null date.
     */
    public String getCreatedDateString()
    {
        return Util.formatDate(createdDate, "MM/dd/yyyy");
    }
    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }
    public long getModifiedBy()
    {
        return modifiedBy;
    }
    public void setModifiedBy(long modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }
    public String getModifiedByName()
    {
        return modifiedByName;
    }
    public void setModifiedByName(String modifiedByName)
    {
        this.modifiedByName = modifiedByName;
    }
    public Date getModifiedDate()
    {
        return modifiedDate;
    }
    public String getModifiedDateString()
    {
        return Util.formatDate(modifiedDate, "MM/dd/yyyy");
    }
    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }
	public Date getDateScheduled() {
		return dateScheduled;
	}
    public String getDateScheduledString()
    {
        return Util.formatDate(dateScheduled, "MM/dd/yyyy");
    }
	public void setDateScheduled(Date dateScheduled) {
		this.dateScheduled = dateScheduled;
	}
	public Date getDateAdmit() {
		return dateAdmit;
	}
    public String getDateAdmitString()
    {
        return Util.formatDate(dateAdmit, "MM/dd/yyyy");
    }
	public void setDateAdmit(Date dateAdmit) {
		this.dateAdmit = dateAdmit;
	}
	
	public Date getDateAppReceived() {
		return dateAppReceived;
	}
	public String getDateAppReceivedString()
    {
        return Util.formatDate(dateAppReceived, "MM/dd/yyyy");
    }
	public void setDateAppReceived(Date dateAppReceived) {
		this.dateAppReceived = dateAppReceived;
	}
	public Date getDateAppReviewComplete() {
		return dateAppReviewComplete;
	}
    public String getDateAppReviewCompleteString()
    {
        return Util.formatDate(dateAppReviewComplete, "MM/dd/yyyy");
    }
	public void setDateAppReviewComplete(Date dateAppReviewComplete) {
		this.dateAppReviewComplete = dateAppReviewComplete;
	}
	public Date getDateDischarge() {
		return dateDischarge;
	}
    public String getDateDischargeString()
    {
        return Util.formatDate(dateDischarge, "MM/dd/yyyy");
    }
	public void setDateDischarge(Date dateDischarge) {
		this.dateDischarge = dateDischarge;
	}
	
	
	public Date getDateFirstOfferedAdmit() {
		return dateFirstOfferedAdmit;
	}
    public String getDateFirstOfferedAdmitString()
    {
        return Util.formatDate(dateFirstOfferedAdmit, "MM/dd/yyyy");
    }
	public void setDateFirstOfferedAdmit(Date dateFirstOfferAdmit) {
		this.dateFirstOfferedAdmit = dateFirstOfferAdmit;
	}
	
	public Date getDatePreviousAdmit() {
		return datePreviousAdmit;
	}
    public String getDatePreviousAdmitString()
    {
        return Util.formatDate(datePreviousAdmit, "MM/dd/yyyy");
    }
	public void setDatePreviousAdmit(Date datePreviousAdmit) {
		this.datePreviousAdmit = datePreviousAdmit;
	}
	public Date getDatePreviousDischarge() {
		return datePreviousDischarge;
	}
	
    public String getDatePreviousDischargeString()
    {
        return Util.formatDate(datePreviousDischarge, "MM/dd/yyyy");
    }
	
	public void setDatePreviousDischarge(Date datePreviousDischarge) {
		this.datePreviousDischarge = datePreviousDischarge;
	}
    public Date getDateAppStarted() {
		return dateAppStarted;
	}
	public String getDateAppStartedString()
    {
        return Util.formatDate(dateAppStarted, "MM/dd/yyyy");
    }
	public void setDateAppStarted(Date dateAppStarted) {
		this.dateAppStarted = dateAppStarted;
	}
	
	/**
	 * Returns null unless both received and admit dates are set. Otherwise it wraps
	 * Util.getDifferenceInDays with the earlier milestone as the first argument, as every getDays
	 * method here does.
	 */
	public Long getDaysAppReceivedToAdmit()
	{
		Long daysAppReceivedToAdmit = null;
		
		if ((dateAppReceived != null) && (dateAdmit != null))
		{
			daysAppReceivedToAdmit = new Long(Util.getDifferenceInDays(dateAppReceived, dateAdmit));
		}
		
		return daysAppReceivedToAdmit;
	}

	/**
	 * Received date to first offered admit date; null if either is missing.
	 */
	public Long getDaysAppReceivedToOffer()
	{
		Long daysAppReceivedToOffer = null;
		
		if ((dateAppReceived != null) && (dateFirstOfferedAdmit != null))
		{
			daysAppReceivedToOffer = new Long(Util.getDifferenceInDays(dateAppReceived, dateFirstOfferedAdmit));
		}
		
		return daysAppReceivedToOffer;
	}

	/**
	 * Received date to review completion, which may be a cancelled or withdrawn date as chosen in
	 * the constructor.
	 */
	public Long getDaysAppReceivedToReview()
	{
		Long daysAppReceivedToReview = null;
		
		if ((dateAppReceived != null) && (dateAppReviewComplete != null))
		{
			daysAppReceivedToReview = new Long(Util.getDifferenceInDays(dateAppReceived, dateAppReviewComplete));
		}
		
		return daysAppReceivedToReview;
	}

	/**
	 * Bed days of care are counted from admit to discharge and stay null while the stay is open,
	 * that is, while there is no discharge date.
	 */
	public Long getDaysBedDaysCare()
	{
		Long daysBedDaysCare = null;
		
		if ((dateAdmit != null) && (dateDischarge != null))
		{
			daysBedDaysCare = new Long(Util.getDifferenceInDays(dateAdmit, dateDischarge));
		}
		
		return daysBedDaysCare;
	}

	/**
	 * First offered admit date to actual admit date.
	 */
	public Long getDaysOfferedToAdmit()
	{
		Long daysOfferedToAdmit = null;
		
		if ((dateFirstOfferedAdmit != null) && (dateAdmit != null))
		{
			daysOfferedToAdmit = new Long(Util.getDifferenceInDays(dateFirstOfferedAdmit, dateAdmit));
		}
		
		return daysOfferedToAdmit;
	}
	
	/**
	 * Review completion to first offered admit date; both come from separate status records, so
	 * either may be missing.
	 */
	public Long getDaysReviewedToOffer()
	{
		Long daysReviewedToOffer = null;
		
		if ((dateAppReviewComplete != null) && (dateFirstOfferedAdmit != null))
		{
			daysReviewedToOffer = new Long(Util.getDifferenceInDays(dateAppReviewComplete, dateFirstOfferedAdmit));
		}
		
		return daysReviewedToOffer;
	}

	/**
	 * Counts from the previous discharge to this application's start date, not to its received
	 * date.
	 */
	public Long getDaysTotalSinceLastDischarge()
	{
		Long daysTotalSinceLastDischarge = null;
		
		if ((datePreviousDischarge != null) && (dateAppStarted != null))
		{
			daysTotalSinceLastDischarge = new Long(Util.getDifferenceInDays(datePreviousDischarge, dateAppStarted));
		}
		
		return daysTotalSinceLastDischarge;
	}

	/**
	 * Same as getDaysAppReceivedToOffer, but it starts at the start date instead of the creation
	 * date.
	 */
	public Long getDaysAppStartToOffer()
	{
		Long daysAppStartToOffer = null;
		
		if ((dateAppStarted != null) && (dateFirstOfferedAdmit != null))
		{
			daysAppStartToOffer = new Long(Util.getDifferenceInDays(dateAppStarted, dateFirstOfferedAdmit));
		}
		
		return daysAppStartToOffer;
	}
	
	/**
	 * Start date to discharge, spanning the whole application and stay.
	 */
	public Long getDaysAppStartedToDischarge()
	{
		Long daysAppStartedToDischarge = null;
		
		if ((dateAppStarted != null) && (dateDischarge != null))
		{
			daysAppStartedToDischarge = new Long(Util.getDifferenceInDays(dateAppStarted, dateDischarge));
		}
		
		return daysAppStartedToDischarge;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getReasonNotAdmitted() {
		return reasonNotAdmitted;
	}

	public void setReasonNotAdmitted(String reasonNotAdmitted) {
		this.reasonNotAdmitted = reasonNotAdmitted;
	}

	public long getRegionId() {
		return regionId;
	}

	public void setRegionId(long regionId) {
		this.regionId = regionId;
	}

	public InstitutionDTO getServicingInstitution() {
		return servicingInstitution;
	}

	public void setServicingInstitution(InstitutionDTO servicingInstitution) {
		this.servicingInstitution = servicingInstitution;
	}

	public InstitutionDTO getRequestingInstitution() {
		return requestingInstitution;
	}

	public void setRequestingInstitution(InstitutionDTO requestingInstitution) {
		this.requestingInstitution = requestingInstitution;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public long getReferralKey() {
		return referralKey;
	}

	public void setReferralKey(long referralKey) {
		this.referralKey = referralKey;
	}

	public String getPreviousProgramType() {
		return previousProgramType;
	}

	public void setPreviousProgramType(String previousProgramType) {
		this.previousProgramType = previousProgramType;
	}

	/**
	 * Stores "" in place of null before returning, so this getter never returns null even after
	 * setSpecialCircumstanceList(null), and a read can change the field.
	 */
	public String getSpecialCircumstanceList() 
	{
		if (specialCircumstanceList == null)
		{
			specialCircumstanceList = "";
		}
		return specialCircumstanceList;
	}

	/**
	 * Accepts null; the getter replaces it on the next read.
	 */
	public void setSpecialCircumstanceList(String specialCircumstanceList) {
		this.specialCircumstanceList = specialCircumstanceList;
	}
	
}
