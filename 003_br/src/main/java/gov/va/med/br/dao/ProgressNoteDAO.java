/*
 * Each method returns a fixed value and touches no data source: both record getters return an
 * empty string, and addProgressNote returns false.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.EncounterDTO;

public class ProgressNoteDAO {

	public ProgressNoteDAO(){

	}
	
	public String getNewProgressNoteRecord(){
		return "";
	}
	
	public Boolean addProgressNote(EncounterDTO encounter, String progressNoteRecordNumber){
		return false;
	}
	
	public void disposeOfProgressNoteRecordNumber(){
	
		
	}
	
	public String getProgressNote(String progressNoteRecordNumber){
		return "";
	}
}
