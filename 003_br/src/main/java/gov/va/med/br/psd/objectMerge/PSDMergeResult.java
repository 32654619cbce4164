package gov.va.med.br.psd.objectMerge;

import gov.va.med.br.dto.PatientDTO;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>This class is designed to contain the result of a merge operation to 
 * merge PatientDTO objects with PatientDemographicUpdateDTO object updates</p>
 * 
 */
public class PSDMergeResult {

	/**
	 * Array list containing the PatientDTOs that were merged
	 */
	private ArrayList mergedPatients = new ArrayList();
	/**
	 * Array list containing booleans indicating that there 
	 * were discrepancies between the local patient record
	 * and that contained in the externally entered demographic
	 * information and the local patient record has been updated.
	 */
	private ArrayList patientUpdatesNeeded = new ArrayList();
	/**
	 * ICNs of the demographic updates whose corresponding entry
	 * in the patients array was null.  These demographics are not
	 * merged.  Callers should check this list and display it to the
	 * user if it is populated.
	 */
	private ArrayList nullPatientsFound = new ArrayList();
	/**
	 * This is set to true if the patients array sent to updateDemographics
	 * was shorter than the demographicUpdates array.  In that case, only
	 * the first elements of the demographics array will be merged.  Caller
	 * should check this and display a message if appropriate
	 */
	private boolean patientArrayShorterThanDemographicsArray = false;
	
	/**
	 * <p>Add a patient to this object's merged patients array</p>
	 * <p />
	 * 
	 * @param patient The PatientDTO object that was merged
	 * @param updateNeeded Indicates whether there was an update required
	 * on the patient's local database record.
	 */
	public void addMergedPatient(PatientDTO patient, boolean updateNeeded) {
		// Merged patients and update flags are parallel lists; adding to both here keeps entry i
		// of one matching entry i of the other.
		this.mergedPatients.add(patient);
		if (updateNeeded) {
			this.patientUpdatesNeeded.add(new Boolean(true));
		} else {
			this.patientUpdatesNeeded.add(new Boolean(false));
		}
	}
	
	/**
	 * <p>Returns the patient array represented by this merge result</p>
	 * <p />
	 * 
	 * @return The PatientDTO array represented by the merge result
	 */
	public PatientDTO[] getMergedPatients() {
		// Returns a new array on each call, in add order. Positions follow the order of additions,
		// not the index in the caller's patients array, because null patients are recorded
		// elsewhere.
		return (PatientDTO[]) mergedPatients.toArray(
				new PatientDTO[this.mergedPatients.size()]);
	}
	
	/**
	 * <p>Returns the "patientUpdatesNeeded" array for this object - a boolean array indicating
	 * which merged patients had updates or not</p>
	 * <p />
	 * 
	 * @return The "patientUpdatesNeededArray"
	 */
	public boolean[] getUpdatesNeeded() {
		// Sized from the flag list, which always matches the merged patient count, so
		// updatesNeeded[i] describes getMergedPatients()[i]. An empty result gives a zero-length
		// array.
		boolean[] updatesNeeded = new boolean[patientUpdatesNeeded.size()];
		Iterator it = patientUpdatesNeeded.iterator();

		int i = 0;
		while (it.hasNext()) {
			updatesNeeded[i] = ((Boolean)it.next()).booleanValue();
			i++;
		}

		return updatesNeeded;
	}
	
	/**
	 * <p>Set to indicate that the PatientDTO array was shorter than the 
	 * PatientDemographicUpdateDTO array in the call to updateDemographics,
	 * so not all the demographic updates were merged</p>
	 * <p />
	 */
	public void setPatientArrayShorterThanDemographicsArray() {
		// One-way flag: nothing in this class clears it once set.
		this.patientArrayShorterThanDemographicsArray = true;
	}
	
	/**
	 * <p>Used to indicate whether the PatientDTO array was shorter than the 
	 * PatientDemographicUpdateDTO array in the call to updateDemographics,
	 * so not all the demographic updates were merged</p>
	 * <p />
	 * 
	 * @return true if the PatientDTO array was shorter than the 
	 * PatientDemographicUpdateDTO array in the call to updateDemographics,
	 * so not all the demographic updates were merged, or false otherwise
	 */
	public boolean wasPatientArrayShorterThanDemographicsArray() {
		return this.patientArrayShorterThanDemographicsArray;
	}
	
	/**
	 * <p>Add a PSD demographic ICN that was included in the call to update Demographics</p>
	 * <p />
	 * 
	 * @param icn The ICN of the demographic that was not merged because it corresponded
	 * to an entry in the patients array that was null
	 */
	public void addNullPatientFound(String icn) {
		// Stored as passed, duplicates included, in the order the updates were walked.
		nullPatientsFound.add(icn);
	}
	
	/**
	 * <p>Returns the array of PSD demographic ICNs that were not merged because they 
	 * corresponded with null PatientDTOs in the patients array in a call to 
	 * updateDemographics</p>
	 * <p />
	 * 
	 * @return The array of ICNs with null correlated PatientDTOs
	 */
	public String[] getNullPatientsFound() {
		// Zero-length when no null patient entries were met.
		return (String[]) nullPatientsFound.toArray(new String[nullPatientsFound.size()]);
	}
}
