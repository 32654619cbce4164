package gov.va.med.br.psl.patient.manager;

import gov.va.med.br.psl.patient.dao.PatientListDAO;
import gov.va.med.br.psl.patient.exception.PLDAOException;
import gov.va.med.br.psl.patient.transfer.PLUSearchRequest;
import gov.va.med.br.psl.patient.transfer.PatientListVO;
import gov.va.med.br.psl.patient.transfer.UserBean;

/**
 * Patient lookup (PSL) entry point for the screens: searches the VistA of the user's division.
 */
public class PSLManager
{
    private PSLManager()
    {
    }

    /**
     * @return the patients matching the request's search value, at most its maximum, searched as
     *         the user (security type, credential, division, site of interest)
     */
    public static PatientListVO getPatientList(UserBean user, PLUSearchRequest request) throws PLDAOException
    {
        return new PatientListDAO().getPatientList(null, request.getSearchValue(), null, null, null, null,
            user.getSecurityType(), user.getUserCredential(), null, null, null, user.getDivisionIdentifier(),
            user.getSiteIdentifier(), null, request.getMaxPatients(), null);
    }
}
