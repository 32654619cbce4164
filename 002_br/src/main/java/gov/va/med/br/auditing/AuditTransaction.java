package gov.va.med.br.auditing;

import gov.va.med.br.dto.UserDTO;

/**
 * One audit entry: who did what, where, how many records, how long it took and whether it
 * worked. Built with {@link #builder()}; values left unset are empty (0 for the numbers).
 */
public class AuditTransaction {

  private final UserDTO userDTO;
  private final String division;
  private final String stationNumber;
  private final String clinicName;
  private final String transType;
  private final int numRecords;
  private final long runtime;
  private final String successful;
  private final String patient;
  private final String text;

  private AuditTransaction(Builder builder) {
    this.userDTO = builder.userDTO;
    this.division = builder.division;
    this.stationNumber = builder.stationNumber;
    this.clinicName = builder.clinicName;
    this.transType = builder.transType;
    this.numRecords = builder.numRecords;
    this.runtime = builder.runtime;
    this.successful = builder.successful;
    this.patient = builder.patient;
    this.text = builder.text;
  }

  public static Builder builder() {
    return new Builder();
  }

  public UserDTO getUserDTO() {
    return userDTO;
  }

  public String getDivision() {
    return division;
  }

  public String getStationNumber() {
    return stationNumber;
  }

  public String getClinicName() {
    return clinicName;
  }

  public String getTransType() {
    return transType;
  }

  public int getNumRecords() {
    return numRecords;
  }

  /**
   * @return the run time in milliseconds
   */
  public long getRuntime() {
    return runtime;
  }

  /**
   * @return the success flag as given ("true"/"false" from a boolean, or the caller's own text)
   */
  public String getSuccessful() {
    return successful;
  }

  public String getPatient() {
    return patient;
  }

  public String getText() {
    return text;
  }

  /**
   * Collects the values of an entry; each build() makes a new, unchangeable AuditTransaction, so
   * the builder can go on being changed after one was built.
   */
  public static class Builder {

    private UserDTO userDTO = null;
    private String division = "";
    private String stationNumber = "";
    private String clinicName = "";
    private String transType = "";
    private int numRecords = 0;
    private long runtime = 0;
    private String successful = "";
    private String patient = "";
    private String text = "";

    public Builder withUserDTO(UserDTO userDTO) {
      this.userDTO = userDTO;
      return this;
    }

    public Builder withDivision(String division) {
      this.division = division;
      return this;
    }

    public Builder withStationNumber(String stationNumber) {
      this.stationNumber = stationNumber;
      return this;
    }

    public Builder withClinicName(String clinicName) {
      this.clinicName = clinicName;
      return this;
    }

    public Builder withTransType(String transType) {
      this.transType = transType;
      return this;
    }

    public Builder withNumRecords(int numRecords) {
      this.numRecords = numRecords;
      return this;
    }

    public Builder withRuntime(long runtime) {
      this.runtime = runtime;
      return this;
    }

    public Builder withSuccessful(boolean successful) {
      this.successful = String.valueOf(successful);
      return this;
    }

    public Builder withSuccessful(String successful) {
      this.successful = successful;
      return this;
    }

    public Builder withPatient(String patient) {
      this.patient = patient;
      return this;
    }

    public Builder withText(String text) {
      this.text = text;
      return this;
    }

    public AuditTransaction build() {
      return new AuditTransaction(this);
    }
  }
}
