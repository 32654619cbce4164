package gov.va.med.br.mpi.test.delegate;

import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;

/**
 * A patient identifier that also carries the name and sex, for TestMPIPatientDemographicResponse.
 */
public interface TestMPIPatientIdentifier extends MPIPatientIdentifier
{
    public String getFirstName();

    public String getMiddleName();

    public String getLastName();

    public char getSex();
}
