/*
 * Patient variant that also holds its referrals in a list created empty with each instance.
 */
package gov.va.med.br.reporting.model;

import java.util.ArrayList;
import java.util.List;

public class ReferralPatient extends Patient {
    private List<Referral> referrals = new ArrayList<Referral>();

    public List<Referral> getReferrals() {
        return referrals;
    }
}
