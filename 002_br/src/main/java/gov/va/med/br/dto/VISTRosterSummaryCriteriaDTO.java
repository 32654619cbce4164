package gov.va.med.br.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Criteria of the VIST roster summary reports: the institutions (keys), the date range and the
 * grouping ("BY_INSTITUTION", "BY_VISN" or none).
 */
public class VISTRosterSummaryCriteriaDTO extends BaseDTO {

  private List<Long> fromInstitutions = new ArrayList<>();
  private Date fromDate = null;
  private Date toDate = null;
  private String groupBy = null;

  public List<Long> getFromInstitutions() {
    return fromInstitutions;
  }

  public Date getFromDate() {
    return fromDate;
  }

  public Date getToDate() {
    return toDate;
  }

  public String getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(String groupBy) {
    this.groupBy = groupBy;
  }
}
