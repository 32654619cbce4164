package gov.va.med.br.web.backing;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.PatientDAOException;
import gov.va.med.br.exception.SecurityDAOException;
import gov.va.med.br.manager.PatientManager;
import gov.va.med.br.manager.UserSecurityManager;
import gov.va.med.br.util.ApplicationProperties;
import gov.va.med.br.web.common.SelectedPatientsState;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the screens that work on the list of selected patients (letters and labels), kept in
 * the session.
 */
public abstract class PatientBaseBacking extends BaseBacking
{
    private static final long serialVersionUID = -4455094542302526049L;
    private static final Logger log = LogManager.getLogger(PatientBaseBacking.class);

    /** Session attribute holding the selected patients (a SelectedPatientsState) */
    public static final String SELECTED_PATIENTS_STATE = "SessionSelectedPatientsState";

    /**
     * @return the selected patients of this session; while there are none yet, the patient list
     *         the user saved under Current_Patient_List, which then becomes the session's (null
     *         when none is saved)
     */
    public SelectedPatientsState getSelectedPatientsState()
    {
        SelectedPatientsState selectedPatientsState = getSelectedPatientState(getSession(true));
        if (selectedPatientsState == null)
        {
            try
            {
                UserDTO user = getUserState().getUserInfo();
                @SuppressWarnings("unchecked")
                List<Long> patientKeys = (List<Long>) UserSecurityManager.getPreference(user, user,
                        ApplicationProperties.getProperty("Current_Patient_List"));
                if (patientKeys != null)
                {
                    selectedPatientsState = new SelectedPatientsState();
                    selectedPatientsState.addPatients(PatientManager.search(patientKeys.toArray(new Long[0]), user));
                    setSelectedsPatientsState(selectedPatientsState);
                }
            }
            catch (SecurityDAOException | PatientDAOException | AuditTrailException e)
            {
                log.error("Unable to read the saved patient list", e);
            }
        }
        return selectedPatientsState;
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
