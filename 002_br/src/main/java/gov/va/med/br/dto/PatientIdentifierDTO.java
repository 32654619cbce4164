package gov.va.med.br.dto;

import gov.va.med.br.mpi.interfaces.MPIPatientIdentifier;

import java.util.Date;

/**
 * Identifies a patient in a message exchanged with the Master Patient Index.
 */
public class PatientIdentifierDTO extends BaseDTO implements MPIPatientIdentifier {

  private String icn = null;
  private String dfn = null;
  private String stationNumber = null;
  private Date dateOfBirth = null;
  private String ssn = null;

  /**
   * @param icn
   * @param dfn
   * @param stationNumber
   * @param dateOfBirth
   * @param ssn
   */
  public PatientIdentifierDTO(String icn, String dfn, String stationNumber, Date dateOfBirth,
      String ssn) {
    super();
    this.icn = icn;
    this.dfn = dfn;
    this.stationNumber = stationNumber;
    this.dateOfBirth = dateOfBirth;
    this.ssn = ssn;
  }

  public String getIcn() {
    return icn;
  }

  public String getDfn() {
    return dfn;
  }

  public String getStationNumber() {
    return stationNumber;
  }

  public Date getDateOfBirth() {
    return dateOfBirth;
  }

  public String getSsn() {
    return ssn;
  }
}
