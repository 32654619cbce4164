/*
 * Extends the referral record with a list of status entries, a separately held current status, the
 * patient and free-text notes. Statuses are appended in call order through setStatuses or
 * addStatus, and each is stamped with the referral key as it stands at that moment;
 * setStatusesReferralKey restamps them all if the key changes later. The lookup methods copy the
 * list into an array and scan it, matching each status code description against the status names
 * declared in ReferralBaseDTO, so list order decides which match is "first" or "last".
 */
package gov.va.med.br.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReferralDTO extends ReferralBaseDTO implements Serializable {

	private PatientDTO patientDTO = null;
	/**
	 * Created lazily by each accessor that touches it, so a null here reads as an empty list.
	 */
	private ArrayList statuses = null;
	/**
	 * Held apart from the statuses list; setting one does not change the other.
	 */
	private ReferralStatusDTO currentStatus = new ReferralStatusDTO();
	private String referralNotes = null;

	private static final Logger log = LogManager.getLogger(ReferralDTO.class);

	public ReferralDTO()
	{
		super();

	}

	public ReferralDTO(long key) {
		super(key);
	}

	/**
	 * Copies only the base referral fields; statuses, patient and notes keep their defaults.
	 */
	public ReferralDTO(ReferralBaseDTO baseDTO) {
		super(baseDTO);
	}

	/**
	 * Returns a new array on each call, so changes to the array do not reach the list.
	 */
	public ReferralStatusDTO[] getCurrentStatusArray() {
		if ( statuses == null ) {
			statuses = new ArrayList();
		}
		return (ReferralStatusDTO[]) (ReferralStatusDTO[]) statuses.toArray(new ReferralStatusDTO[statuses.size()]);
	}

	public void setCurrentStatus(ReferralStatusDTO currentStatus) {
		this.currentStatus = currentStatus;
	}

	public ArrayList getCurrentStatuses() {
		if ( statuses == null ) {
			statuses = new ArrayList();
		}
		return statuses;
	}

	public ReferralStatusDTO getCurrentStatus() {
		if ( currentStatus == null ) {
			currentStatus = new ReferralStatusDTO();
		}
		return this.currentStatus;
	}

	/**
	 * Appends rather than replaces, so calling it twice keeps both sets of statuses.
	 */
	public void setStatuses(ReferralStatusDTO[] statusArray) {
		if ( statuses == null ) {
			statuses = new ArrayList();
		}

		for ( int i = 0; i < statusArray.length; i++ ) {
			// The key copied is this.key at call time, so a key assigned afterwards needs
			// setStatusesReferralKey to reach these entries.
			statusArray[i].setReferralKey(this.key);
			statuses.add(statusArray[i]);
		}
	}

	public void addStatus(ReferralStatusDTO newStatus) {

		if ( statuses == null ) {
			statuses = new ArrayList();
		}
		newStatus.setReferralKey(this.key);
		statuses.add(newStatus);

	}

	// Sets this referral's key on every status.
	public void setStatusesReferralKey() {
		Iterator it = getCurrentStatuses().iterator();
		while (it.hasNext()) {
			ReferralStatusDTO currentStatus = (ReferralStatusDTO) it.next();
			currentStatus.setReferralKey(this.getKey());
		}
	}

	public ReferralStatusDTO getFirstOfferedStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_OFFERED);
	}

	/**
	 * Example: for statuses Offered(N), Offered(Y), Offered(Y), this returns the second entry
	 * while getFirstOfferedStatus returns the first. Only an uppercase 'Y' counts as accepted.
	 */
	public ReferralStatusDTO getFirstOfferAcceptedStatus() {
		ReferralStatusDTO firstOfferedStatus = null;
		ReferralStatusDTO[] stats = getCurrentStatusArray();
		for ( int i = 0; i < stats.length; i++ ) {
			if ( stats[i].getStatusCode().getDescription().equals(ReferralBaseDTO.STATUS_OFFERED)
					&& stats[i].getAcceptedYN() == 'Y' ) {
				firstOfferedStatus = stats[i];
				break;
			}
		}
		return firstOfferedStatus;

	}

	public ReferralStatusDTO getLastScheduledAcceptedStatus() {
		ReferralStatusDTO lastScheduledAcceptedStatus = null;
		ReferralStatusDTO[] stats = getCurrentStatusArray();
		// Walks backward so that the match nearest the end of the list, the most recently added,
		// wins.
		for ( int i = stats.length-1; i >= 0; i-- ) {
			if ( stats[i].getStatusCode().getDescription().equals(ReferralBaseDTO.STATUS_SCHEDULED)
					&& stats[i].getAcceptedYN() == 'Y' ) {
				lastScheduledAcceptedStatus = stats[i];
				break;
			}
		}
		return lastScheduledAcceptedStatus;
	}


	public ReferralStatusDTO getReviewAcceptedStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_ACCEPTED);
	}

	public ReferralStatusDTO getReviewCompletedStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_COMPLETED);
	}

	public ReferralStatusDTO getInReviewStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_IN_REVIEW);
	}

	public ReferralStatusDTO getCancelledStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_CANCELLED);
	}

	public ReferralStatusDTO getWithdrawnStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_WITHDRAWN);
	}

	public ReferralStatusDTO getDischargedStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_DISCHARGED);
	}

	public ReferralStatusDTO getTransferredStatus() {
		return getStatusOfType(ReferralBaseDTO.STATUS_TRANSFERRED);
	}

	// Returns the first status whose description matches, or null if there is none.
	public ReferralStatusDTO getStatusOfType(String statusType) {
		ReferralStatusDTO referralStatus = null;
		ReferralStatusDTO[] stats = getCurrentStatusArray();
		for ( int i = 0; i < stats.length; i++ ) {
			// The comparison is exact and case sensitive, so "in review" would not match
			// STATUS_IN_REVIEW.
			if ( stats[i].getStatusCode().getDescription().equals(statusType) ) {
				referralStatus = stats[i];
				break;
			}
		}
		return referralStatus;
	}

	/**
	 * @return the patientDTO
	 */
	public PatientDTO getPatientDTO() {
		return patientDTO;
	}

	/**
	 * @param patientDTO the patientDTO to set
	 */
	public void setPatientDTO(PatientDTO patientDTO) {
		this.patientDTO = patientDTO;
	}

	public void setReferralNotes(String notes) {
		referralNotes = notes;
	}

	public String getReferralNotes() {
		// Null notes come back as an empty string, so callers need no null check.
		if ( referralNotes == null ) {
			return "";
		}
		return referralNotes;
	}

}
