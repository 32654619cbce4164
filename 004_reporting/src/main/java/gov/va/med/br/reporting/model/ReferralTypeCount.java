/*
 * Pairs a referral label with a long count, both set by the constructor; the fields have package
 * access, so classes in this package can change them directly.
 */
package gov.va.med.br.reporting.model;

public class ReferralTypeCount {
	String referral;
	long referralCount;

	public ReferralTypeCount(String referral, long referralCount) {
		this.referral = referral;
		this.referralCount = referralCount;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public long getReferralCount() {
		return referralCount;
	}

	public void setReferralCount(long referalCount) {
		this.referralCount = referalCount;
	}
}
