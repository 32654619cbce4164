package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * VIST roster summary: the counted lines of one section (priority level, period of service,
 * eligibility type) of one institution or VISN, and their total.
 */
public class VISTRosterRows {
    private final List<VISTRosterRow> rows = new ArrayList<VISTRosterRow>();
    private int total;

    public List<VISTRosterRow> getRows() { return rows; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
