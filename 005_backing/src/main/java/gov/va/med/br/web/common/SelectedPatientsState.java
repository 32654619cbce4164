package gov.va.med.br.web.common;

import gov.va.med.br.dto.PatientSearchResultDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The patients selected for letters and labels in this session.
 */
public class SelectedPatientsState implements Serializable
{
    private static final long serialVersionUID = 2833985419207455117L;

    private final List<PatientSearchResultDTO> patients = new ArrayList<PatientSearchResultDTO>();

    public void removeAllPatients()
    {
        patients.clear();
    }

    public void addPatients(PatientSearchResultDTO[] newPatients)
    {
        patients.addAll(Arrays.asList(newPatients));
    }

    public PatientSearchResultDTO[] getSelectedPatients()
    {
        return patients.toArray(new PatientSearchResultDTO[0]);
    }

    /**
     * @return the keys of the selected patients, in their order; the value saved as the user's
     *         current patient list preference
     */
    public ArrayList<Long> getSelectedPatientKeys()
    {
        ArrayList<Long> keys = new ArrayList<Long>();
        for (PatientSearchResultDTO patient : patients)
        {
            keys.add(patient.getPatientKey());
        }
        return keys;
    }
}
