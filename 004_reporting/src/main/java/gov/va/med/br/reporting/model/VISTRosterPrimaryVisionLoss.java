package gov.va.med.br.reporting.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VIST roster summary: patients by primary (or secondary) cause of vision loss, one VisionLoss
 * per description in the order the query gives them. Inactive (ICD-9) causes are flagged and
 * counted in totalIcd9.
 * Key: institution key, VISN id, or 0 for the ungrouped total.
 */
public class VISTRosterPrimaryVisionLoss {
    private Long institutionKey;
    private int total;
    private int totalIcd9;
    private final Map<String, VisionLoss> icd = new LinkedHashMap<String, VisionLoss>();

    /**
     * The count of one cause of vision loss.
     */
    public class VisionLoss {
        private String description;
        private int total;
        private boolean icd9;

        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
        public boolean isIcd9() { return icd9; }
        public void setIcd9(boolean icd9) { this.icd9 = icd9; }
    }

    public Long getInstitutionKey() { return institutionKey; }
    public void setInstitutionKey(Long institutionKey) { this.institutionKey = institutionKey; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getTotalIcd9() { return totalIcd9; }
    public void setTotalIcd9(int totalIcd9) { this.totalIcd9 = totalIcd9; }
    public Map<String, VisionLoss> getIcd() { return icd; }

    /**
     * Adds the diagnoses of a row of the summed vision loss view (one row per description) to the
     * count of that description.
     */
    public void setValueByDescription(String description, ResultSet rs) throws SQLException {
        VisionLoss vl = icd.get(description);
        if (vl == null) {
            vl = new VisionLoss();
            vl.setDescription(description);
            icd.put(description, vl);
        }
        vl.setTotal(vl.getTotal() + rs.getInt("EYE_DIAGNOSIS_TOTAL"));
    }
}
