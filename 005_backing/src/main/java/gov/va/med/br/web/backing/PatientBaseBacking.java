package gov.va.med.br.web.backing;

import gov.va.med.br.web.common.SelectedPatientsState;

import javax.servlet.http.HttpSession;

/**
 * Base of the screens that work on the list of selected patients (letters and labels), kept in
 * the session.
 */
public abstract class PatientBaseBacking extends BaseBacking
{
    private static final long serialVersionUID = -4455094542302526049L;

    /** Session attribute holding the selected patients (a SelectedPatientsState) */
    public static final String SELECTED_PATIENTS_STATE = "SessionSelectedPatientsState";

    public SelectedPatientsState getSelectedPatientsState()
    {
        return getSelectedPatientState(getSession(true));
    }

    /**
     * @return the selected patients of this session, or null when there are none yet
     */
    public SelectedPatientsState getSelectedPatientState(HttpSession session)
    {
        return (SelectedPatientsState) session.getAttribute(SELECTED_PATIENTS_STATE);
    }

    public void setSelectedsPatientsState(SelectedPatientsState selectedPatientsState)
    {
        getSession(true).setAttribute(SELECTED_PATIENTS_STATE, selectedPatientsState);
    }
}
