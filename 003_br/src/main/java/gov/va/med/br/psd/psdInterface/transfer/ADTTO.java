/*
 * Carries one patient's admission, discharge and transfer values between layers: a producer fills
 * it through the setters, and readers see the part that IADTTO exposes through the getters. Every
 * field is set on its own, and nothing checks that the values agree with each other, for example
 * that a discharge date follows the current admission. The class is Serializable, so the
 * IVistaDate objects and list elements put into it must themselves be serializable for the object
 * to be written.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.io.Serializable;
import java.util.List;

/**
 * Admission, discharge and transfer data of a patient.
 */
public class ADTTO implements IADTTO, Serializable
{
    /**
     * Fixed at 1 so serialized copies stay readable after a recompile; change it only when the
     * field set changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The text fields start as empty strings, so a getter called before its setter returns ""
     * rather than null; a setter can still store null.
     */
    private String _service = "";
    private String _transactionType = "";
    private String _movementType = "";
    private String _wardLocation = "";
    private String _roomBed = "";
    private String _treatingSpecialty = "";
    private String _provider = "";
    private String _attendingPhysician = "";
    private String _lodgerWardLocation = "";
    private String _lodgerRoom = "";
    /**
     * The dates have no default and stay null until set, so callers of getCurrentMovement,
     * getCurrentAdmission and getDischargeDate must handle null.
     */
    private IVistaDate _currentMovement;
    private IVistaDate _currentAdmission;
    private IVistaDate _dischargeDate;
    private IVistaDate _lastAdmissionDate;
    private String _requestedDate = "";
    /**
     * Raw List holding whatever the caller passed; the reference is kept, not copied, so later
     * changes to that list show through here.
     */
    private List _patientMovements;

    public String getService()
    {
        return _service;
    }

    public void setService(String value)
    {
        _service = value;
    }

    public void setTransactionType(String value)
    {
        _transactionType = value;
    }

    public void setMovementType(String value)
    {
        _movementType = value;
    }

    public String getWardLocation()
    {
        return _wardLocation;
    }

    public void setWardLocation(String value)
    {
        _wardLocation = value;
    }

    public String getRoomBed()
    {
        return _roomBed;
    }

    public void setRoomBed(String value)
    {
        _roomBed = value;
    }

    public String getTreatingSpecialty()
    {
        return _treatingSpecialty;
    }

    public void setTreatingSpecialty(String value)
    {
        _treatingSpecialty = value;
    }

    public String getProvider()
    {
        return _provider;
    }

    public void setProvider(String value)
    {
        _provider = value;
    }

    public String getAttendingPhysician()
    {
        return _attendingPhysician;
    }

    public void setAttendingPhysician(String value)
    {
        _attendingPhysician = value;
    }

    public String getLodgerWardLocation()
    {
        return _lodgerWardLocation;
    }

    public void setLodgerWardLocation(String value)
    {
        _lodgerWardLocation = value;
    }

    public void setLodgerRoom(String value)
    {
        _lodgerRoom = value;
    }

    public IVistaDate getCurrentMovement()
    {
        return _currentMovement;
    }

    public void setCurrentMovement(IVistaDate value)
    {
        _currentMovement = value;
    }

    public IVistaDate getCurrentAdmission()
    {
        return _currentAdmission;
    }

    public void setCurrentAdmission(IVistaDate value)
    {
        _currentAdmission = value;
    }

    public IVistaDate getDischargeDate()
    {
        return _dischargeDate;
    }

    public void setDischargeDate(IVistaDate value)
    {
        _dischargeDate = value;
    }

    public void setLastAdmissionDate(IVistaDate value)
    {
        _lastAdmissionDate = value;
    }

    public void setRequestedDate(String value)
    {
        _requestedDate = value;
    }

    public void setPatientMovements(List value)
    {
        _patientMovements = value;
    }
}
