package gov.va.med.br.dao;

import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.exception.DAOConnectionException;
import gov.va.med.br.exception.UserException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*******************************************************************************
 *
 * BaseDAO abstract base class.
 *
 ******************************************************************************/
public abstract class BaseDAO {

  private static final Logger log = LogManager.getLogger(BaseDAO.class);

  public static final String lineSeparator = System.getProperty("line.separator");

  public abstract Connection getConnection() throws DAOConnectionException;

  /**
   * @param parentKey The primary key of the parent object (e.g., patient_key).
   * @param user The user requesting the data.
   * @throws DAOConnectionException
   */
  public BaseDTO[] getAll(long parentKey, UserDTO user)
      throws DAORetrievalException, DAOConnectionException {
    Connection conn = null;
    try {
      conn = getConnection();
      return getAll(parentKey, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.getAll: Unable to close database connection.");
      }
    }
  }

  /**
   * @param parentKey The primary key of the parent object (e.g., patient_key).
   * @param user The user requesting the data.
   * @param conn The database connection to use.
   * @throws DAORetrievalException
   */
  public abstract BaseDTO[] getAll(long parentKey, UserDTO user, Connection conn)
      throws DAORetrievalException;

  /*********************************************************************************************
   *
   * Get a specific BaseDTO.
   *
   * @param key The primary key of the object (e.g. signing_key)
   * @param user The user requesting the data.
   * @throws DAOConnectionException
   *
   *******************************************************************************************/
  public BaseDTO get(long key, UserDTO user) throws DAORetrievalException, DAOConnectionException {
    Connection conn = null;
    try {
      conn = getConnection();
      return get(key, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.get: Unable to close database connection.");
      }
    }
  }

  /*********************************************************************************************
   *
   * Get a specific BaseDTO.
   *
   * @param key The primary key of the object (e.g. signing_key)
   * @param user The user requesting the data.
   * @param conn The database connection to use.
   * @throws DAORetrievalException
   *
   *******************************************************************************************/
  public abstract BaseDTO get(long key, UserDTO user, Connection conn) throws DAORetrievalException;

  /**
   * @param searchCriteria
   * @param user
   * @return BaseDTO[]
   * @throws DAORetrievalException
   * @throws DAOConnectionException
   * @throws UserException
   */
  public BaseDTO[] search(BaseDTO searchCriteria, UserDTO user)
      throws DAORetrievalException, DAOConnectionException, UserException {
    Connection conn = null;
    try {
      conn = getConnection();
      return search(searchCriteria, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.search: Unable to close database connection.");
      }
    }
  }

  /**
   * @param searchCriteria
   * @param user
   * @param conn The database connection to use.
   * @throws DAORetrievalException
   * @throws UserException
   */
  public abstract BaseDTO[] search(BaseDTO searchCriteria, UserDTO user, Connection conn)
      throws DAORetrievalException, UserException;

  /**
   * @param dtoList
   * @param user
   * @return an array of the primary keys of the objects saved.
   * @throws DAOUpdateException
   * @throws DAOConnectionException
   * @throws UserException
   */
  public long[] save(Collection dtoList, UserDTO user)
      throws DAOUpdateException, DAOConnectionException, UserException {
    Connection conn = null;
    try {
      conn = getConnection();
      return save(dtoList, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.save: Unable to close database connection.");
      }
    }
  }

  /**
   * @param dtos
   * @param user
   * @return an array of the primary keys of the objects saved.
   * @throws DAOUpdateException
   * @throws DAOConnectionException
   * @throws UserException
   */
  public long[] save(BaseDTO[] dtos, UserDTO user)
      throws DAOUpdateException, DAOConnectionException, UserException {
    Connection conn = null;
    try {
      conn = getConnection();
      return save(dtos, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.save: Unable to close database connection.");
      }
    }
  }

  /**
   * @return the primary key of the object saved.
   */
  public long save(BaseDTO dto, UserDTO user)
      throws DAOUpdateException, DAOConnectionException, UserException {
    Connection conn = null;
    try {
      conn = getConnection();
      return save(dto, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.save: Unable to close database connection.");
      }
    }
  }

  /**
   * @param dtoList
   * @param user
   * @param conn
   * @return an array of the primary keys of the objects saved.
   * @throws DAOUpdateException
   * @throws UserException
   */
  public long[] save(Collection dtoList, UserDTO user, Connection conn)
      throws DAOUpdateException, UserException {
    long[] primaryKeys = new long[dtoList.size()];
    Iterator it = dtoList.iterator();
    int i = 0;
    while (it.hasNext()) {
      BaseDTO curDTO = (BaseDTO) it.next();
      primaryKeys[i] = save(curDTO, user, conn);
      i++;
    }
    return primaryKeys;
  }

  /**
   * @param dtos
   * @param user
   * @param conn
   * @return an array of the primary keys of the objects saved.
   * @throws DAOUpdateException
   * @throws UserException
   */
  public long[] save(BaseDTO[] dtos, UserDTO user, Connection conn)
      throws DAOUpdateException, UserException {
    long[] primaryKeys = new long[dtos.length];
    for (int i = 0; i < dtos.length; i++) {
      primaryKeys[i] = save(dtos[i], user, conn);
    }
    return primaryKeys;
  }

  /**
   * @return the primary key of the object saved.
   */
  public abstract long save(BaseDTO dto, UserDTO user, Connection conn)
      throws DAOUpdateException, UserException;

  public int remove(long key, UserDTO user) throws DAORemovalException, DAOConnectionException {
    Connection conn = null;
    try {
      conn = getConnection();
      return remove(key, user, conn);
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        log.warn("BaseDAO.remove: Unable to close database connection.");
      }
    }
  }

  public abstract int remove(long key, UserDTO user, Connection conn) throws DAORemovalException;

  protected static String formatSelectFields(String[] selectFields) {
    StringBuffer formattedSelectFields = new StringBuffer();
    for (int i = 0; i < selectFields.length - 1; i++) {
      formattedSelectFields.append(" " + selectFields[i] + ",");
    }
    formattedSelectFields.append(" " + selectFields[selectFields.length - 1] + " ");
    return formattedSelectFields.toString();
  }

  protected static String formatInsertFields(String[] insertFields) {
    return formatSelectFields(insertFields);
  }

  /**
   * @param updateFields - Each field except the last is written as "field = ?," in array
   *        order, skipping the fields whose indices are listed in primaryKeyIndexes. The
   *        last field is appended without a placeholder.
   * @return String to put inside the update statement
   * 
   */
  protected static String formatUpdateFields(String[] updateFields, int[] primaryKeyIndexes) {
    StringBuffer formattedUpdateFields = new StringBuffer();
    for (int i = 0; i < updateFields.length - 1; i++) {
      boolean currentFieldIsPrimaryKeyField = false;
      for (int j = 0; j < primaryKeyIndexes.length; j++) {
        if (i == primaryKeyIndexes[j]) {
          currentFieldIsPrimaryKeyField = true;
        }
      }
      if (!currentFieldIsPrimaryKeyField) {
        formattedUpdateFields.append(" " + updateFields[i] + " = ?,");
      }
    }
    formattedUpdateFields.append(" " + updateFields[updateFields.length - 1] + " ");
    return formattedUpdateFields.toString();
  }

  protected static String getInsertQuestionMarks(String[] insertFields) {
    StringBuffer insertQuestionMarks = new StringBuffer();
    for (int i = 0; i < insertFields.length - 1; i++) {
      insertQuestionMarks.append(" ?,");
    }
    insertQuestionMarks.append("? ");
    return insertQuestionMarks.toString();
  }

}
