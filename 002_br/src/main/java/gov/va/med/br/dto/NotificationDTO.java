package gov.va.med.br.dto;

import java.util.Date;

/**
 * A notification shown to a user on the index page. Stored notifications get their hyperlink
 * when they are saved; the referral summary notification links to a navigation outcome and
 * carries the referrals as its object.
 */
public class NotificationDTO extends BaseDTO {

  private long notificationKey = 0;
  private long userKey = 0;
  private String title = "";
  private String hyperLink = "";
  private String text = "";
  private String typeCode = null;
  private String priorityCode = null;
  private Date createDate = null;
  private Object object = null;

  /**
   * @param notificationKey
   * @param title
   */
  public NotificationDTO(long notificationKey, String title) {
    super();
    this.notificationKey = notificationKey;
    this.title = title;
  }

  /**
   * @param notificationKey
   * @param title
   * @param hyperLink
   */
  public NotificationDTO(long notificationKey, String title, String hyperLink) {
    this(notificationKey, title);
    this.hyperLink = hyperLink;
  }

  /**
   * @param notificationKey
   * @param title
   * @param hyperLink
   * @param text
   * @param createDate
   */
  public NotificationDTO(long notificationKey, String title, String hyperLink, String text,
      Date createDate) {
    this(notificationKey, title, hyperLink);
    this.text = text;
    this.createDate = createDate;
  }

  public long getNotificationKey() {
    return notificationKey;
  }

  public void setUserKey(long userKey) {
    this.userKey = userKey;
  }

  public String getTitle() {
    return title;
  }

  public void setHyperLink(String hyperLink) {
    this.hyperLink = hyperLink;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getTypeCode() {
    return typeCode;
  }

  public void setTypeCode(String typeCode) {
    this.typeCode = typeCode;
  }

  public String getPriorityCode() {
    return priorityCode;
  }

  public void setPriorityCode(String priorityCode) {
    this.priorityCode = priorityCode;
  }

  public Date getCreateDate() {
    return createDate;
  }

  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }

  /**
   * @param object a payload shown with the notification, e.g. a list of referrals
   */
  public void setObject(Object object) {
    this.object = object;
  }

  /**
   * @return the payload, e.g. the referrals of the referral summary (the referral list page)
   */
  public Object getObject() {
    return object;
  }
}
