/*
 * Read-only view of a patient's enrollment and eligibility that EnrollmentEligibilityTO implements
 * and fills through its own setters; this interface declares no setters.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.util.List;

/**
 * Enrollment and eligibility of a patient: priority, service connection, rated disabilities, exposures.
 */
public interface IEnrollmentEligibilityTO
{
    String getClaimNumber();

    String getCurrentMeansTestStatus();

    String getEligibilityStatus();

    IVistaDate getEnrollmentDate();

    String getEnrollmentPriority();

    String getEnrollmentStatus();

    String getEnrollmentSubgroup();

    IVistaDate getIneligibleDate();

    String getIneligibleReason();

    List getPatientEligibilities();

    String getPeriodOfService();

    String getPrimaryEligibilityCode();

    List getRatedDisabilities();

    /**
     * A plain int rather than an object, so in EnrollmentEligibilityTO an unset value reads as 0
     * and cannot be told from a real 0.
     */
    int getServiceConnectedPercentage();

    String getSpinalCordInjuryStatus();

    String getTypeOfPatient();

    String getUnemployable();

    boolean isServiceConnected();

    boolean isVeteran();

    String getAgentOrangeExposure();

    String getIonizingRadiationExposure();

    String getEnvContaminantExposure();
}
