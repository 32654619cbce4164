/*
 * Patient variant holding VIST reviews in a list that callers fill through getVISTReviews.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

public class VISTReviewPatient extends Patient {
    private List<VISTReview> reviews = new ArrayList<VISTReview>();

    public List<VISTReview> getVISTReviews() {
        return reviews;
    }
}
