package gov.va.med.br.psd.psdInterface.common;

/**
 * The patient a patient service request is about (implemented by {@link PatientId}).
 */
public interface IPatientId
{
    String getICN();
}
