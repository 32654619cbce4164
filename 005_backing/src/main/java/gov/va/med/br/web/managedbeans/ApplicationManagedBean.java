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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists shared by all users: BR institutions, valid codes, service areas, states, referral status
 * codes and types, and the report sort fields. Eager, so that beans reading it from the
 * application map find it.
 */
@ManagedBean(name = "applicationBean", eager = true)
@ApplicationScoped
public class ApplicationManagedBean
{
    private static final Logger log = LogManager.getLogger(ApplicationManagedBean.class);

    /** The code types the screens list, read once */
    private static final String[] CODE_TYPES = {"visual_acuity", "visual_field", "icd_blindness_primary_code",
            "vist_annual_review_status", "vist_annual_review_type", "vist_annual_review_location", "service_area",
            "state"};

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

    /**
     * @return the active service areas (the initiating areas of the report criteria)
     */
    public CodeDTO[] getServiceAreas()
    {
        return getValidCodes().getAllCodesOfType("service_area", true);
    }

    /**
     * @return one status code per status description, by description: every service area has the
     *         same statuses under its own keys
     */
    public ReferralStatusCodeDTO[] getReferralStatusCodes() throws DAORetrievalException
    {
        Map<String, ReferralStatusCodeDTO> byDescription = new LinkedHashMap<>();
        for (ReferralStatusCodeDTO code : new ReferralStatusDAO().getAllStatusCodes(null))
        {
            byDescription.putIfAbsent(code.getDescription(), code);
        }
        return byDescription.values().toArray(new ReferralStatusCodeDTO[0]);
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
        return Arrays.stream(new ReferralStatusDAO().getAllStatusCodes(null))
                .filter(c -> descriptions.contains(c.getDescription()))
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
     * @return the sort codes by label, in the order the criteria pages offer them
     */
    public Map<String, String> getSortFields()
    {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Status", "STS");
        fields.put("Patient", "PAT");
        fields.put("Referral type", "TYP");
        fields.put("Created date", "DTE");
        return fields;
    }

    /**
     * @return the states of the country by name: the valid codes of type "state" (postal
     *         abbreviation and name), which are those of the USA, the only country asked for
     */
    public StateDTO[] getStatesByCountryCode(String countryCode)
    {
        return Arrays.stream(getValidCodes().getAllCodesOfType("state", true))
                .map(c -> new StateDTO(c.getDescription(), c.getCode())).toArray(StateDTO[]::new);
    }
}
