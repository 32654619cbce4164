package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A referral roster: the date range asked for and its referrals. The roster reports' CSV
 * export reads referralRosters as an ArrayList.
 */
public class ReferralRosterByFromInstitution {
    private Date start;
    private Date end;
    private boolean accessible;
    private final List<ReferralRoster> referralRosters = new ArrayList<ReferralRoster>();

    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public Date getEnd() { return end; }
    public void setEnd(Date end) { this.end = end; }
    public boolean getAccessible() { return accessible; }
    public void setAccessible(boolean accessible) { this.accessible = accessible; }
    public List<ReferralRoster> getReferralRosters() { return referralRosters; }
}
