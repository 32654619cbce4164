package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;

/**
 * Base of the DAOs whose methods are all static: they take their connections from here.
 */
public abstract class AbstractBaseDAO {

  /**
   * @return a new database connection; the caller closes it
   * @throws DAOConnectionException when no connection can be had
   */
  public static Connection getConnection() throws DAOConnectionException {
    return DAOUtil.getConnection();
  }
}
