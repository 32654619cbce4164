/*
 * A plain mutable bean, serialisable through BaseDTO. Its eight text fields start as empty strings
 * and its three dates start as null, so a fresh record shows blanks until it is filled through the
 * setters. The setters store whatever they are given, null included, with no check or conversion.
 */
package gov.va.med.br.dto;

import java.util.Date;

/**
 * An admission/discharge/transfer record of a patient, filled from the patient service data.
 */
public class AdtDTO extends BaseDTO {

  /**
   * Java refuses to deserialise a copy whose serialVersionUID differs from this one, so changing
   * it makes copies written before the change unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The empty-string defaults keep the getters from returning null for a new record; a setter call
   * with null takes that guarantee away.
   */
  private String patientIcn = "";
  private String service = "";
  private String roomBed = "";
  private String treatingSpecialty = "";
  private String provider = "";
  private String attendingPhysician = "";
  private String wardLocation = "";
  private String lodgerWardLocation = "";
  /**
   * The three dates stay null until set, so callers must test for null before formatting or
   * comparing them.
   */
  private Date currentMovementDate = null;
  private Date dischargeDate = null;
  private Date admissionDate = null;

  public AdtDTO() {
    super();
  }

  public String getPatientIcn() {
    return patientIcn;
  }

  public void setPatientIcn(String patientIcn) {
    this.patientIcn = patientIcn;
  }

  public String getService() {
    return service;
  }

  public void setService(String service) {
    this.service = service;
  }

  public String getRoomBed() {
    return roomBed;
  }

  public void setRoomBed(String roomBed) {
    this.roomBed = roomBed;
  }

  public String getTreatingSpecialty() {
    return treatingSpecialty;
  }

  public void setTreatingSpecialty(String treatingSpecialty) {
    this.treatingSpecialty = treatingSpecialty;
  }

  public String getProvider() {
    return provider;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public String getAttendingPhysician() {
    return attendingPhysician;
  }

  public void setAttendingPhysician(String attendingPhysician) {
    this.attendingPhysician = attendingPhysician;
  }

  public String getWardLocation() {
    return wardLocation;
  }

  public void setWardLocation(String wardLocation) {
    this.wardLocation = wardLocation;
  }

  public String getLodgerWardLocation() {
    return lodgerWardLocation;
  }

  public void setLodgerWardLocation(String lodgerWardLocation) {
    this.lodgerWardLocation = lodgerWardLocation;
  }

  public Date getCurrentMovementDate() {
    return currentMovementDate;
  }

  /**
   * The caller's Date object is kept, not copied, so changing that object later also changes this
   * record.
   */
  public void setCurrentMovementDate(Date currentMovementDate) {
    this.currentMovementDate = currentMovementDate;
  }

  public Date getDischargeDate() {
    return dischargeDate;
  }

  public void setDischargeDate(Date dischargeDate) {
    this.dischargeDate = dischargeDate;
  }

  public Date getAdmissionDate() {
    return admissionDate;
  }

  public void setAdmissionDate(Date admissionDate) {
    this.admissionDate = admissionDate;
  }
}
