package gov.va.med.br.mpi.interfaces;

/**
 * One address of a patient in the answer (ADR^A19) to a demographic query of the MPI.
 */
public interface MPIPatientDemographicResponseAddress
{
	public String getAddressLine1();

	public String getAddressLine2();

	public String getAddressLine3();

	public String getCity();

	public String getState();

	public String getZip();
}
