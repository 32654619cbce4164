package gov.va.med.br.mpi.interfaces;

import java.util.Date;

/**
 * A patient's demographics, as the delegate answers a demographic query (QRY^A19) of the MPI; the
 * ADR^A19 reply is built from it.
 */
public interface MPIPatientDemographicResponse
{
	public String getIcn();

	public String getStationNumber();

	public Date getDateOfBirth();

	public String getFirstName();

	public String getMiddleName();

	public String getLastName();

	public char getSex();

	public char getMaritalStatus();

	public String getReligion();

	public MPIPatientDemographicResponseAddress[] getAddressList();
}
