package gov.va.med.br.dto;

import gov.va.med.term.access.readonly.ReadonlyInstitution;

/**
 * The application's view of an institution (station): a serialisable wrapper around a read-only
 * terminology institution. While no institution is wrapped, the getters return an id of 0 and
 * empty strings. Two DTOs are equal when their institution ids match.
 */
public class InstitutionDTO extends BaseDTO {

  private static final long serialVersionUID = 1L;

  private ReadonlyInstitution institution = null;

  public InstitutionDTO() {
    super();
  }

  public InstitutionDTO(ReadonlyInstitution institution) {
    super();
    this.institution = institution;
  }

  public ReadonlyInstitution getInstitution() {
    return institution;
  }

  public Long getId() {
    if (institution == null) return 0L;
    return institution.getId();
  }

  /**
   * @return the institution id as text, the form InstitutionDAO.getInstitutionByKey takes
   */
  public String getKeyString() {
    if (institution == null) return "";
    return String.valueOf(getId());
  }

  public String getName() {
    if (institution == null) return "";
    return institution.getName();
  }

  public String getStationNumber() {
    if (institution == null) return "";
    return institution.getStationNumber();
  }

  /**
   * @return "name (stationNumber)", without the station part when the name already contains it
   */
  public String getDisplayText() {
    StringBuilder text = new StringBuilder();
    if (institution != null && institution.getName() != null) {
      text.append(institution.getName());
      String station = "(" + institution.getStationNumber() + ")";
      if (institution.getStationNumber() != null && text.indexOf(station) < 0) {
        text.append(' ').append(station);
      }
    }
    return text.toString();
  }

  @Override
  public int hashCode() {
    long id = getId();
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    return getId().equals(((InstitutionDTO) obj).getId());
  }
}
