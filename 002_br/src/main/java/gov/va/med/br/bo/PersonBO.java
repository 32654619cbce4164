package gov.va.med.br.bo;

import gov.va.med.br.util.Util;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A person (patient, spouse or staff member): name, social security number, birth and death
 * dates, gender ('M', 'F' or 'U'), race and phone numbers.
 *
 * The social security number is kept as given: nine digits, possibly with letters before or after
 * them (such as the 'P' of a pseudo number). Its renderings: the whole value as given
 * (WithPrefixAndSuffix), the digits only (OnlyString), the digits as xxx-xx-xxxx (String), and
 * the letters around xxx-xx-xxxx (FormattedWithPrefixAndSuffix).
 */
public class PersonBO extends BO {

  private static final long serialVersionUID = 1L;

  private static final Logger log = LogManager.getLogger(PersonBO.class);

  /** Name format of {@link #getPersonNameDefaultFormat()}: "LAST, FIRST MIDDLE". */
  private static final String DEFAULT_NAME_FORMAT = "L, F M";

  private String prefix = "";
  private String firstName = "";
  private String middleName = "";
  private String lastName = "";
  private String suffix = "";
  private String socialSecurityNumber = "";
  private Date birthDate = null;
  private Date dateOfDeath = null;
  private char gender = 'U';
  private String race = "";
  private String phoneResidence = "";
  private String phoneOffice = "";

  public PersonBO(String firstName, String middleName, String lastName) {
    super();
    this.firstName = firstName;
    this.middleName = middleName;
    this.lastName = lastName;
  }

  public String getPrefix() {
    return prefix;
  }

  /** The prefix, suffix and race setters keep null (none, as the database gives it back) as "". */
  public void setPrefix(String prefix) {
    this.prefix = Util.nullToEmpty(prefix);
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getMiddleName() {
    return middleName;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = Util.nullToEmpty(suffix);
  }

  /**
   * @param format the 'F', 'M' and 'L' placeholders stand for first, middle and last name
   */
  public String getPersonName(String format) {
    return Util.formatName(firstName, middleName, lastName, format);
  }

  public String getPersonNameDefaultFormat() {
    return getPersonName(DEFAULT_NAME_FORMAT);
  }

  public void setSocialSecurityNumber(String socialSecurityNumber) {
    this.socialSecurityNumber = Util.nullToEmpty(socialSecurityNumber).trim();
  }

  /**
   * @param socialSecurityNumber the number as stored in a numeric column; 0 means none
   */
  public void setSocialSecurityNumber(int socialSecurityNumber) {
    this.socialSecurityNumber =
        Util.unformatSocialSecurityNumber(Util.formatSocialSecurityNumber(socialSecurityNumber));
  }

  public String getSocialSecurityNumberWithPrefixAndSuffix() {
    return socialSecurityNumber;
  }

  public String getSocialSecurityNumberOnlyString() {
    return Util.unformatSocialSecurityNumber(socialSecurityNumber);
  }

  public String getSocialSecurityNumberString() {
    return formatDigits(getSocialSecurityNumberOnlyString());
  }

  public String getSocialSecurityNumberFormattedWithPrefixAndSuffix() {
    int first = 0;
    int last = socialSecurityNumber.length();
    while (first < last && !Character.isDigit(socialSecurityNumber.charAt(first))) {
      first++;
    }
    while (last > first && !Character.isDigit(socialSecurityNumber.charAt(last - 1))) {
      last--;
    }
    return socialSecurityNumber.substring(0, first) + getSocialSecurityNumberString()
        + socialSecurityNumber.substring(last);
  }

  /** Nine digits become xxx-xx-xxxx; anything else is returned as it is. */
  private static String formatDigits(String digits) {
    if (digits.length() != 9) {
      return digits;
    }
    return digits.substring(0, 3) + "-" + digits.substring(3, 5) + "-" + digits.substring(5);
  }

  public Date getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(Date birthDate) {
    this.birthDate = birthDate;
  }

  public Date getDateOfDeath() {
    return dateOfDeath;
  }

  public void setDateOfDeath(Date dateOfDeath) {
    this.dateOfDeath = dateOfDeath;
  }

  /**
   * @return the date of death as MM/dd/yyyy, or "" when there is none
   */
  public String getDateOfDeathString() {
    return Util.formatDate(dateOfDeath, Util.DEFAULT_DATE_FORMAT);
  }

  public char getGender() {
    return gender;
  }

  public void setGender(char gender) {
    this.gender = gender;
  }

  /**
   * @return "Male", "Female" or "Unknown"
   */
  public String getGenderString() {
    try {
      return Util.getGenderString(gender);
    } catch (ParameterOutOfRangeException e) {
      log.error("Gender '" + gender + "' has no name", e);
      return "";
    }
  }

  public String getRace() {
    return race;
  }

  public void setRace(String race) {
    this.race = Util.nullToEmpty(race);
  }

  public String getPhoneResidence() {
    return phoneResidence;
  }

  public void setPhoneResidence(String phoneResidence) {
    this.phoneResidence = phoneResidence;
  }

  public String getPhoneOffice() {
    return phoneOffice;
  }

  public void setPhoneOffice(String phoneOffice) {
    this.phoneOffice = phoneOffice;
  }
}
