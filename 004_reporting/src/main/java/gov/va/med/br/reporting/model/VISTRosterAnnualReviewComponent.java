package gov.va.med.br.reporting.model;

/**
 * VIST roster summary: the number of annual reviews of one type at one location.
 */
public class VISTRosterAnnualReviewComponent {
    private final String reviewType;
    private final String reviewLocation;
    private final int count;

    public VISTRosterAnnualReviewComponent(String reviewType, String reviewLocation, int count) {
        this.reviewType = reviewType;
        this.reviewLocation = reviewLocation;
        this.count = count;
    }

    public String getReviewType() { return reviewType; }
    public String getReviewLocation() { return reviewLocation; }
    public int getCount() { return count; }
}
