package gov.va.med.br.web.util;

import gov.va.med.br.dao.DAORetrievalException;
import gov.va.med.br.dao.ValidCodesDAO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.exception.DAOConnectionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Valid code lists the screens need.
 */
public final class ValidCodesUtil
{
    private static final Logger log = LogManager.getLogger(ValidCodesUtil.class);

    private ValidCodesUtil()
    {
    }

    /**
     * @return the marital statuses (code type "marital_status"), empty when they cannot be read
     *         (logged)
     */
    public static CodeDTO[] getMaritalStatuses()
    {
        try
        {
            return new ValidCodesDAO().getByType("marital_status").getAllCodesOfType("marital_status");
        }
        catch (DAORetrievalException | DAOConnectionException e)
        {
            log.error("Unable to read the marital statuses", e);
            return new CodeDTO[0];
        }
    }
}
