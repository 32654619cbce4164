package gov.va.med.br.psd.psdInterface.common;

/**
 * One MAS patient movement of the ADT data (implemented by {@link PatientMovement}); the elements
 * of the ADT group's movement list.
 */
public interface IPatientMovement
{
}
