package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * VIST roster summary: VA and fee-for-service referrals of one wait list status. Each row counts
 * one program type and fee display; the section object of a key holds all its rows.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterVaFeeForServiceIns {
    private Long institutionKey;
    private String programType;
    private int programTypeCount;
    private String feeTrainingDisplay;
    private int feeTrainingDisplayCount;
    private final List<VISTRosterVaFeeForServiceIns> rows = new ArrayList<VISTRosterVaFeeForServiceIns>();

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public String getProgramType() { return programType; }
    public void setProgramType(String programType) { this.programType = programType; }
    public int getProgramTypeCount() { return programTypeCount; }
    public void setProgramTypeCount(int programTypeCount) { this.programTypeCount = programTypeCount; }
    public String getFeeTrainingDisplay() { return feeTrainingDisplay; }
    public void setFeeTrainingDisplay(String feeTrainingDisplay) { this.feeTrainingDisplay = feeTrainingDisplay; }
    public int getFeeTrainingDisplayCount() { return feeTrainingDisplayCount; }
    public void setFeeTrainingDisplayCount(int feeTrainingDisplayCount) { this.feeTrainingDisplayCount = feeTrainingDisplayCount; }
    public List<VISTRosterVaFeeForServiceIns> getRows() { return rows; }
}
