package gov.va.med.br.mpi.interfaces;

import java.util.Date;

/**
 * Identifies a patient in a message exchanged with the Master Patient Index: the ICN, and the
 * VistA DFN at a station. The inbound handlers create it through MPIDelegate.createPatientIdentifier.
 */
public interface MPIPatientIdentifier
{
	public String getIcn();

	public String getDfn();

	public String getStationNumber();

	public Date getDateOfBirth();

	public String getSsn();
}
