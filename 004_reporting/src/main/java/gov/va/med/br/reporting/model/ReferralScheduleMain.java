/*
 * Holds the date range and the accessible flag as given. It also holds one final list that starts
 * empty and is filled by adding to the list its getter returns.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The referral schedule: the date range asked for and one ReferralSchedule per referral.
 */
public class ReferralScheduleMain {
    private Date startDate;
    private Date endDate;
    private boolean accessible;
    /**
     * There is no setter, so the list cannot be replaced. ReferralSchedule rows added through
     * getReferralScheduleSub keep their insertion order.
     */
    private final List<ReferralSchedule> referralScheduleSub = new ArrayList<ReferralSchedule>();

    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public boolean getAccessible() { return accessible; }
    public void setAccessible(boolean accessible) { this.accessible = accessible; }
    public List<ReferralSchedule> getReferralScheduleSub() { return referralScheduleSub; }
}
