package gov.va.med.br.bo;

import java.util.Date;

/**
 * Who created and who last modified a record, and when. The modified date is the token that
 * updates check to detect a record changed by someone else in the meantime.
 */
public class CreateModifyBO extends BO {

  private static final long serialVersionUID = 1L;

  private String createdBy = "";
  private Date createdDate = null;
  private String modifiedBy = "";
  private Date modifiedDate = null;

  public CreateModifyBO() {
    super();
  }

  public CreateModifyBO(String createdBy, Date createdDate, String modifiedBy,
      Date modifiedDate) {
    super();
    this.createdBy = createdBy;
    this.createdDate = createdDate;
    this.modifiedBy = modifiedBy;
    this.modifiedDate = modifiedDate;
  }

  public Date getModifiedDate() {
    return modifiedDate;
  }
}
