package gov.va.med.br.dto;

import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A staff user of the application. The key comes only from the constructor. A new user already
 * holds an empty person, an empty address and an empty current institution, so callers can write
 * into them at once. Users sort by last name, then first name, as the staff queries order them.
 */
public class UserDTO extends BaseDTO implements Comparable<Object> {

  private static final long serialVersionUID = 1L;

  private long userKey = 0;
  private String userVPID = "";
  private String duzCode = "";
  private PersonBO userInfo = new PersonBO("", "", "");
  private AddressDTO addressInfo = new AddressDTO();
  private String statusCode = "";
  private String ftePercentage = "";
  private String title = "";
  private String vaTitle = "";
  private Date activationDate = null;
  private Date deactivationDate = null;
  private CreateModifyBO createModify = null;
  /** RoleDTO elements. */
  private ArrayList roles = new ArrayList();
  /** BRInstitutionDTO elements, in the order the staff institution query returns them. */
  private ArrayList brInstitutions = new ArrayList();
  /** The institution (division) the user works in for this session. */
  private InstitutionDTO institutionCurrent = new InstitutionDTO();

  public UserDTO() {
    super();
  }

  public UserDTO(long userKey) {
    super();
    this.userKey = userKey;
  }

  public long getUserKey() {
    return userKey;
  }

  public String getUserVPID() {
    return userVPID;
  }

  public void setUserVPID(String userVPID) {
    this.userVPID = userVPID;
  }

  public String getDuzCode() {
    return duzCode;
  }

  public void setDuzCode(String duzCode) {
    this.duzCode = duzCode;
  }

  public PersonBO getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(PersonBO userInfo) {
    this.userInfo = userInfo;
  }

  public AddressDTO getAddressInfo() {
    return addressInfo;
  }

  public String getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(String statusCode) {
    this.statusCode = statusCode;
  }

  public String getFtePercentage() {
    return ftePercentage;
  }

  public void setFtePercentage(String ftePercentage) {
    this.ftePercentage = ftePercentage;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getVaTitle() {
    return vaTitle;
  }

  public void setVaTitle(String vaTitle) {
    this.vaTitle = vaTitle;
  }

  public Date getActivationDate() {
    return activationDate;
  }

  public void setActivationDate(Date activationDate) {
    this.activationDate = activationDate;
  }

  public Date getDeactivationDate() {
    return deactivationDate;
  }

  public void setDeactivationDate(Date deactivationDate) {
    this.deactivationDate = deactivationDate;
  }

  public CreateModifyBO getCreateModify() {
    return createModify;
  }

  public void setCreateModify(CreateModifyBO createModify) {
    this.createModify = createModify;
  }

  public ArrayList getRoles() {
    return roles;
  }

  public void addRole(RoleDTO role) {
    roles.add(role);
  }

  public ArrayList getBrInstitutions() {
    return brInstitutions;
  }

  public void setBrInstitutions(ArrayList brInstitutions) {
    this.brInstitutions = brInstitutions;
  }

  /**
   * @return the distinct institutions of the user's BR institutions, in their order
   */
  public InstitutionDTO[] getInstitutions() {
    Set<InstitutionDTO> institutions = new LinkedHashSet<InstitutionDTO>();
    for (Object brInstitution : brInstitutions) {
      institutions.add(((BRInstitutionDTO) brInstitution).getInstitution());
    }
    return institutions.toArray(new InstitutionDTO[0]);
  }

  /**
   * @return the distinct service areas of the user's BR institutions, in their order
   */
  public CodeDTO[] getServiceAreas() {
    Set<CodeDTO> serviceAreas = new LinkedHashSet<CodeDTO>();
    for (Object brInstitution : brInstitutions) {
      serviceAreas.add(((BRInstitutionDTO) brInstitution).getServiceArea());
    }
    return serviceAreas.toArray(new CodeDTO[0]);
  }

  public InstitutionDTO getInstitutionCurrent() {
    return institutionCurrent;
  }

  public void setInstitutionCurrent(InstitutionDTO institutionCurrent) {
    this.institutionCurrent = institutionCurrent;
  }

  @Override
  public int compareTo(Object obj) {
    PersonBO other = ((UserDTO) obj).getUserInfo();
    int result = Util.nullToEmpty(userInfo.getLastName()).compareTo(Util.nullToEmpty(other.getLastName()));
    if (result == 0) {
      result = Util.nullToEmpty(userInfo.getFirstName()).compareTo(Util.nullToEmpty(other.getFirstName()));
    }
    return result;
  }
}
