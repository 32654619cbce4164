package gov.va.med.br.reporting.dao;

import gov.va.med.br.dao.AbstractBaseDAO;

/**
 * Base of ReportDAO: its static methods take their connections from the static getConnection of
 * AbstractBaseDAO (003_br), which throws DAOConnectionException when none can be had.
 */
public abstract class BaseDAO extends AbstractBaseDAO {
}
