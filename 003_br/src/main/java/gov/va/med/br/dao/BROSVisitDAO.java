/*
 * Supplies a DAO for visits whose only working member is getConnection. Every data method, the
 * reads as well as save and remove, logs an error and throws the matching DAO exception naming the
 * method. A call through BaseDAO's overloads without a connection therefore opens a connection,
 * fails inside the abstract method, and still closes the connection in BaseDAO's finally block.
 */
package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;

import java.sql.Connection;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*******************************************************************************
 *
 * BROSVisitDAO
 *
 ******************************************************************************/

public class BROSVisitDAO extends BaseDatedDAO {

  /**
   * Prefixes each method name in the exception messages, for example "BROSVisitDAO.get not
   * implemented."
   */
  private final static String className = "BROSVisitDAO";
  private static final Logger log = LogManager.getLogger(BROSVisitDAO.class);

  /*=======================================================================+
   |                    BaseDAO Abstract Methods.                          |
   +=======================================================================*/

  @Override
  public Connection getConnection() throws DAOConnectionException {
    // The only member that does real work; it hands back a connection from DAOUtil that the caller
    // must close.
    return DAOUtil.getConnection();
  }

  /*
   * Not implemented; always throws.
   */
  @Override
  public BaseDTO[] getAll(long parentKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = className + ".getAll";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

  /**
   * Not implemented; always throws.
   */
  @Override
  public BaseDTO get(long key, UserDTO user, Connection conn) throws DAORetrievalException {
    String func = className + ".get";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

  /**
   * Not implemented; always throws.
   */
  @Override
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = className + ".search";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

  /**
   * Not implemented; always throws.
   */
  @Override
  public long save(BaseDTO dto, UserDTO user, Connection conn) throws DAOUpdateException {
    String func = className + ".save";
    log.error("not implemented.");
    throw new DAOUpdateException(func + " not implemented.");
  }

  /**
   * Like the other data methods, it logs and always throws, so no visit is ever deleted through
   * this class.
   */
  @Override
  public int remove(long key, UserDTO user, Connection conn) throws DAORemovalException {
    String func = className + ".remove";
    log.error("not implemented.");
    throw new DAORemovalException(func + " not implemented.");
  }

  /**
   * Not implemented; always throws.
   */
  @Override
  public BaseDTO getLatest(long parentKey, UserDTO user, Connection conn)
      throws DAORetrievalException {
    String func = className + ".getLatest";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

  /**
   * Not implemented; always throws.
   */
  @Override
  public BaseDTO[] getByDateRange(long parentKey, Date startDate, Date endDate, UserDTO user,
      Connection conn) throws DAORetrievalException {
    String func = className + ".getByDateRange";
    log.error("not implemented.");
    throw new DAORetrievalException(func + " not implemented.");
  }

}
