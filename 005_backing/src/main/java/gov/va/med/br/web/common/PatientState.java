package gov.va.med.br.web.common;

import gov.va.med.br.dto.PatientDTO;

import java.io.Serializable;

/**
 * The current patient of the session, kept as "SessionPatientState".
 */
public class PatientState implements Serializable
{
    private static final long serialVersionUID = 4410218925519806314L;

    private PatientDTO patient;

    public PatientDTO getPatient()
    {
        return patient;
    }

    public void setPatient(PatientDTO patient)
    {
        this.patient = patient;
    }

    /**
     * @return the patient's key, 0 while there is no patient or it is not stored yet
     */
    public long getPatientKey()
    {
        return patient == null ? 0 : patient.getPatientKey();
    }
}
