/*
 * Holds a patient's financial details as a mutable bean made by the implicit no-arg constructor.
 * Every field starts at its declared default and is filled in afterwards through the setters.
 */
package gov.va.med.br.bo;

import gov.va.med.br.dto.CodeDTO;

/**
 * A patient's financial situation: household income, its source, benefits and the special
 * monthly compensation (SMC) rating.
 */
public class FinancialInfoBO extends BO {

  private static final long serialVersionUID = 1L;

  /**
   * A never-set income also reads as 0, so it cannot be told apart from a recorded zero.
   */
  private long annualHouseholdIncome = 0;
  private String sourceOfIncome = "";
  private String financialBenefitsText = "";
  private String paragraphLevel = "";
  /**
   * The rating starts as a new CodeDTO rather than null and has no setter, so getSmcRating never
   * returns null and any change goes through the object it returns.
   */
  private CodeDTO smcRating = new CodeDTO();

  public long getAnnualHouseholdIncome() {
    return annualHouseholdIncome;
  }

  public void setAnnualHouseholdIncome(long annualHouseholdIncome) {
    this.annualHouseholdIncome = annualHouseholdIncome;
  }

  public String getSourceOfIncome() {
    return sourceOfIncome;
  }

  public void setSourceOfIncome(String sourceOfIncome) {
    this.sourceOfIncome = sourceOfIncome;
  }

  public String getFinancialBenefitsText() {
    return financialBenefitsText;
  }

  public void setFinancialBenefitsText(String financialBenefitsText) {
    this.financialBenefitsText = financialBenefitsText;
  }

  public void setParagraphLevel(String paragraphLevel) {
    this.paragraphLevel = paragraphLevel;
  }

  public CodeDTO getSmcRating() {
    return smcRating;
  }
}
