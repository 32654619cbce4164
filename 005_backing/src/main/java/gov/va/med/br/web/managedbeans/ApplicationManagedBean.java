package gov.va.med.br.web.managedbeans;

import gov.va.med.br.auditing.AuditTrailException;
import gov.va.med.br.dao.BRInstitutionDAO;
import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.ReferralStatusDAO;
import gov.va.med.br.dao.ValidCodesDAO;
import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.StateDTO;
import gov.va.med.br.dto.ValidCodesDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.InstitutionDAOException;
import gov.va.med.br.manager.ReferralManager;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists shared by all users: BR institutions, valid codes, referral status codes and types, and
 * the report sort fields. Eager, so that beans reading it from the application map find it.
 */
@ManagedBean(name = "applicationBean", eager = true)
@ApplicationScoped
public class ApplicationManagedBean
{
    private static final Logger log = LogManager.getLogger(ApplicationManagedBean.class);

    /** The code types the screens list, read once */
    private static final String[] CODE_TYPES = {"visual_acuity", "visual_field", "icd_blindness_primary_code",
            "vist_annual_review_status", "vist_annual_review_type", "vist_annual_review_location"};

    /** Report sort codes and the columns they order by */
    private static final Map<String, String> SORT_FIELDS = Map.of("STS", "REFERRAL_STATUS_DESCRIPTION",
            "PAT", "PATIENT_NAME", "TYP", "REFERRAL_TYPE_DESCRIPTION", "DTE", "CREATED_DATE_DATE");

    private ValidCodesDTO validCodes;

    public BRInstitutionDTO[] getAllBRInstitutions() throws InstitutionDAOException, AuditTrailException
    {
        try
        {
            return BRInstitutionDAO.getAllBRInstitutions(false);
        }
        catch (DAOConnectionException | SQLException e)
        {
            log.error("Unable to read the BR institutions", e);
            throw (InstitutionDAOException) new InstitutionDAOException().initCause(e);
        }
    }

    /**
     * @return the distinct institutions of the active BR institutions, null when they cannot be
     *         read (logged)
     */
    public InstitutionDTO[] getDistinctActiveBRInstitutions()
    {
        try
        {
            return BRInstitutionDAO.getAllBRDistinctInstitutions(true);
        }
        catch (DAOConnectionException | SQLException e)
        {
            log.error("Unable to read the active BR institutions", e);
            return null;
        }
    }

    /**
     * @return the valid codes of the screens' code types; a type that cannot be read stays empty
     *         (logged)
     */
    public synchronized ValidCodesDTO getValidCodes()
    {
        if (validCodes == null)
        {
            validCodes = new ValidCodesDTO();
            for (String type : CODE_TYPES)
            {
                try
                {
                    ValidCodesDTO codes = new ValidCodesDAO().getByType(type);
                    List<CodeDTO> active = Arrays.asList(codes.getAllCodesOfType(type, true));
                    for (CodeDTO code : codes.getAllCodesOfType(type))
                    {
                        validCodes.addCode(type, code, active.contains(code));
                    }
                }
                catch (DAORetrievalException | DAOConnectionException e)
                {
                    log.error("Unable to read the valid codes of type " + type, e);
                }
            }
        }
        return validCodes;
    }

    public ReferralStatusCodeDTO[] getReferralStatusCodes() throws DAORetrievalException
    {
        return new ReferralStatusDAO().getAllStatusCodes(null);
    }

    public ReferralTypeDTO[] getReferralTypes() throws DAOConnectionException, DAORetrievalException
    {
        return ReferralManager.getAllReferralTypes(null).toArray(new ReferralTypeDTO[0]);
    }

    /**
     * @param statusDescriptions status descriptions, e.g. "Pending" ({""} for none)
     * @return the keys of the status codes of these descriptions, of every service area
     */
    public long[] getStatusCodeValues(String[] statusDescriptions) throws DAORetrievalException
    {
        List<String> descriptions = Arrays.asList(statusDescriptions);
        return Arrays.stream(getReferralStatusCodes()).filter(c -> descriptions.contains(c.getDescription()))
                .mapToLong(ReferralStatusCodeDTO::getKey).toArray();
    }

    /**
     * @param code a sort code of the report criteria pages ("STS" status, "PAT" patient, "TYP"
     *        referral type, "DTE" created date)
     * @return the columns to order by; the status for an unknown code
     */
    public String getSortByFieldFromCode(String code)
    {
        return SORT_FIELDS.getOrDefault(code, SORT_FIELDS.get("STS"));
    }

    /**
     * @return the states of the country; none, as this build has no terminology source of states
     */
    public StateDTO[] getStatesByCountryCode(String countryCode)
    {
        log.debug("No states known for {}", countryCode);
        return new StateDTO[0];
    }
}
