/*
 * Carries one patient's enrollment and eligibility values: a producer sets each field through its
 * setter, and readers get them through the IEnrollmentEligibilityTO getters. The fields are
 * independent, and nothing here derives one from another or checks that they agree, so
 * isServiceConnected and getServiceConnectedPercentage can disagree if they are set that way.
 * Defaults differ by type: text starts as "", dates and lists as null, flags as false and the
 * percentage as 0. Because the class is Serializable, the list elements and IVistaDate values put
 * into it must be serializable as well.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.io.Serializable;
import java.util.List;

/**
 * Enrollment and eligibility data of a patient.
 */
public class EnrollmentEligibilityTO implements IEnrollmentEligibilityTO, Serializable
{
    /**
     * Kept at 1 so serialized copies still read after a recompile with a compatible field set.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Raw lists with no element type enforced; they stay null until set and are stored by
     * reference, so the caller's later edits show through.
     */
    private List _patientEligibilities;
    private List _ratedDisabilities;
    /**
     * Text fields start as "", so unset values read as empty, not null; a setter may still store
     * null, which the getters then return.
     */
    private String _enrollmentStatus = "";
    private String _enrollmentPriority = "";
    private String _enrollmentSubgroup = "";
    private String _currentMeansTestStatus = "";
    /**
     * Dates stay null until set, so readers of getIneligibleDate and getEnrollmentDate must handle
     * null.
     */
    private IVistaDate _ineligibleDate;
    /**
     * Defaults to false, so an object whose setter was never called reports not service connected.
     */
    private boolean _serviceConnected;
    /**
     * Defaults to 0, which cannot be told apart from a stored 0; the setter keeps any int it is
     * given.
     */
    private int _serviceConnectedPercentage;
    private String _unemployable = "";
    private String _ineligibleReason = "";
    private String _primaryEligibilityCode = "";
    private String _claimNumber = "";
    private String _periodOfService = "";
    private String _eligibilityStatus = "";
    private String _typeOfPatient = "";
    /**
     * Defaults to false until setVeteran is called.
     */
    private boolean _veteran;
    private IVistaDate _enrollmentDate;
    private String _spinalCordInjuryStatus = "";
    private String _agentOrangeExposure = "";
    private String _ionizingRadiationExposure = "";
    private String _envContaminantExposure = "";
    private boolean _combatServiceIndicated;
    private String _militarySexualTrauma = "";
    private String _headNeckCancer = "";

    /**
     * Returns the stored list itself, not a copy, so changes made by the reader alter this
     * object's data too.
     */
    public List getPatientEligibilities()
    {
        return _patientEligibilities;
    }

    public void setPatientEligibilities(List value)
    {
        _patientEligibilities = value;
    }

    public List getRatedDisabilities()
    {
        return _ratedDisabilities;
    }

    public void setRatedDisabilities(List value)
    {
        _ratedDisabilities = value;
    }

    /**
     * Returns "" when no status was set, and null only if null was passed to the setter.
     */
    public String getEnrollmentStatus()
    {
        return _enrollmentStatus;
    }

    public void setEnrollmentStatus(String value)
    {
        _enrollmentStatus = value;
    }

    public String getEnrollmentPriority()
    {
        return _enrollmentPriority;
    }

    public void setEnrollmentPriority(String value)
    {
        _enrollmentPriority = value;
    }

    public String getEnrollmentSubgroup()
    {
        return _enrollmentSubgroup;
    }

    public void setEnrollmentSubgroup(String value)
    {
        _enrollmentSubgroup = value;
    }

    public String getCurrentMeansTestStatus()
    {
        return _currentMeansTestStatus;
    }

    public void setCurrentMeansTestStatus(String value)
    {
        _currentMeansTestStatus = value;
    }

    public IVistaDate getIneligibleDate()
    {
        return _ineligibleDate;
    }

    public void setIneligibleDate(IVistaDate value)
    {
        _ineligibleDate = value;
    }

    public boolean isServiceConnected()
    {
        return _serviceConnected;
    }

    public void setServiceConnected(boolean value)
    {
        _serviceConnected = value;
    }

    public int getServiceConnectedPercentage()
    {
        return _serviceConnectedPercentage;
    }

    public void setServiceConnectedPercentage(int value)
    {
        _serviceConnectedPercentage = value;
    }

    public String getUnemployable()
    {
        return _unemployable;
    }

    public void setUnemployable(String value)
    {
        _unemployable = value;
    }

    public String getIneligibleReason()
    {
        return _ineligibleReason;
    }

    public void setIneligibleReason(String value)
    {
        _ineligibleReason = value;
    }

    public String getPrimaryEligibilityCode()
    {
        return _primaryEligibilityCode;
    }

    public void setPrimaryEligibilityCode(String value)
    {
        _primaryEligibilityCode = value;
    }

    public String getClaimNumber()
    {
        return _claimNumber;
    }

    public void setClaimNumber(String value)
    {
        _claimNumber = value;
    }

    public String getPeriodOfService()
    {
        return _periodOfService;
    }

    public void setPeriodOfService(String value)
    {
        _periodOfService = value;
    }

    public String getEligibilityStatus()
    {
        return _eligibilityStatus;
    }

    public void setEligibilityStatus(String value)
    {
        _eligibilityStatus = value;
    }

    public String getTypeOfPatient()
    {
        return _typeOfPatient;
    }

    public void setTypeOfPatient(String value)
    {
        _typeOfPatient = value;
    }

    public boolean isVeteran()
    {
        return _veteran;
    }

    public void setVeteran(boolean value)
    {
        _veteran = value;
    }

    public IVistaDate getEnrollmentDate()
    {
        return _enrollmentDate;
    }

    public void setEnrollmentDate(IVistaDate value)
    {
        _enrollmentDate = value;
    }

    public String getSpinalCordInjuryStatus()
    {
        return _spinalCordInjuryStatus;
    }

    public void setSpinalCordInjuryStatus(String value)
    {
        _spinalCordInjuryStatus = value;
    }

    public String getAgentOrangeExposure()
    {
        return _agentOrangeExposure;
    }

    public void setAgentOrangeExposure(String value)
    {
        _agentOrangeExposure = value;
    }

    public String getIonizingRadiationExposure()
    {
        return _ionizingRadiationExposure;
    }

    public void setIonizingRadiationExposure(String value)
    {
        _ionizingRadiationExposure = value;
    }

    public String getEnvContaminantExposure()
    {
        return _envContaminantExposure;
    }

    public void setEnvContaminantExposure(String value)
    {
        _envContaminantExposure = value;
    }

    public void setCombatServiceIndicated(boolean value)
    {
        _combatServiceIndicated = value;
    }

    public void setMilitarySexualTrauma(String value)
    {
        _militarySexualTrauma = value;
    }

    public void setHeadNeckCancer(String value)
    {
        _headNeckCancer = value;
    }
}
