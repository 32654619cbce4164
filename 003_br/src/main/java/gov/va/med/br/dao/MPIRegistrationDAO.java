package gov.va.med.br.dao;

import gov.va.med.br.exception.DAOException;
import gov.va.med.br.mpi.sender.PatientRegistrar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The registration of patients with the MPI (MPI_REGISTRATION): a patient (VistA DFN at a
 * station) is recorded when its registration is requested, and marked registered when the MPI
 * has answered.
 */
public class MPIRegistrationDAO {

  private static final Logger log = LogManager.getLogger(MPIRegistrationDAO.class);

  private static final String updateRequested = "UPDATE MPI_REGISTRATION SET REGISTERED_YN = 'N',"
      + " REQUESTED_DATE = ?, REGISTERED_DATE = NULL WHERE VISTA_PATIENT_ID = ? AND STATION_NUMBER = ?";
  private static final String insertRequested = "INSERT INTO MPI_REGISTRATION (REQUESTED_DATE, VISTA_PATIENT_ID,"
      + " STATION_NUMBER, REGISTERED_YN) VALUES (?, ?, ?, 'N')";
  private static final String updateRegistered = "UPDATE MPI_REGISTRATION SET REGISTERED_YN = 'Y',"
      + " REGISTERED_DATE = ? WHERE VISTA_PATIENT_ID = ? AND STATION_NUMBER = ?";

  /**
   * Records that the patient is to be registered with the MPI, and has PatientRegistrar send the
   * MPI its query (QBP^Q22) in the background; the MPI's answer (RSP^K22) reaches the listener.
   */
  public void registerPatient(String dfn, String stationNumber) throws DAOException {
    if (execute(updateRequested, dfn, stationNumber) == 0) {
      execute(insertRequested, dfn, stationNumber);
    }
    log.info("Patient {} at station {} awaits registration with the MPI", dfn, stationNumber);
    new Thread(new PatientRegistrar(dfn, stationNumber), "PatientRegistrar").start();
  }

  /**
   * Marks the patient registered, once the MPI has answered its registration.
   */
  public void setPatientRegistered(String dfn, String stationNumber) throws DAOException {
    if (execute(updateRegistered, dfn, stationNumber) == 0) {
      throw new DAOUpdateException("No MPI registration of patient " + dfn + " at station " + stationNumber);
    }
  }

  private static int execute(String sql, String dfn, String stationNumber) throws DAOException {
    try (Connection conn = DAOUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(sql)) {
      pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      pstmt.setString(2, dfn);
      pstmt.setString(3, stationNumber);
      return pstmt.executeUpdate();
    } catch (SQLException e) {
      log.error("Unable to record the MPI registration of patient " + dfn + " at " + stationNumber, e);
      throw new DAOUpdateException("Unable to record the MPI registration.", e);
    }
  }
}
