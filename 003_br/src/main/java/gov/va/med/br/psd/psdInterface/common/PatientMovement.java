package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A class that represents the data in an MAS Patient Movement entry (ACTION^
 * ASIH) when movement is inpatient (INP).
 */
public class PatientMovement implements IPatientMovement, Serializable
{
    /**
     * Constructor. 
     */
    public PatientMovement()
    {
    }
    
    /**
     * Constructor.
     * @param physician Prim Attending Physician.
     * @param admitDt Admission Date/Time.
     * @param moveDt Movement Date/Time.
     * @param disDt Discharge Date/Time.
     * @param lastAdDt Last Admission Date/Time.
     * @param trType Transaction Type.
     * @param moType Movement Type (C,TN,R,T,D).
     * @param serv Prim Treating Service.
     * @param prov Prim Treating Service Provider.
     * @param specialty Prim Treating Specialty.
     * @param loc Ward Location.
     * @param bed Room-Bed.
     * @param wardLoc Lodger Ward Location.
     * @param room Lodger Room.
     * @param reqDt Inpat Request Date/Time.
     */
    public PatientMovement(String physician, IVistaDate admitDt, IVistaDate moveDt,
            IVistaDate disDt, IVistaDate lastAdDt, String trType, String moType,
            String serv, String prov, String specialty, String loc, 
            String bed, String wardLoc, String room, String reqDt)
    {

        // Note the parameter mapping: loc becomes the ward location, while wardLoc becomes the
        // lodger ward location. Likewise, bed is the room-bed and room is the lodger room. Values
        // are stored as given, so the date arguments may be null.
        _attendingPhysician = physician;
        _admissionDate = admitDt;
        _movementDate = moveDt;
        _dischargeDate = disDt;
        _lastAdmissionDate = lastAdDt;
        _transactionType = trType;
        _movementType = moType;
        _service = serv;
        _provider = prov;
        _treatingSpecialty = specialty;
        _wardLocation = loc;
        _roomBed = bed;
        _lodgerWardLoc = wardLoc;
        _lodgerRoom = room;
        _requestDate = reqDt;
    }

    /**
     * Date getters return the stored IVistaDate directly, which can be null. Unlike the text
     * getters, they do not substitute an empty value.
     */
    public IVistaDate getAdmissionDate()
    {
        return _admissionDate;
    }
    
    /** 
     * Sets the admission date/time.
     * @param date The admission date/time.
     */
    public void setAdmissionDate(IVistaDate date)
    {
        _admissionDate = date;
    }
    
    /**
     * Text getters pass each field through getNonNullString. The setters store the argument
     * unchanged.
     */
    public String getAttendingPhysician()
    {
        return StringAndListTools.getNonNullString(_attendingPhysician);
    }
    
    /**
     * Sets the attending physician for the patient movement.
     * @param physician The attending physician.
     */
    public void setAttendingPhysician(String physician)
    {
        _attendingPhysician = physician;
    }
    
    public IVistaDate getDischargeDate()
    {
        return _dischargeDate;
    }
    
    /** 
     * Sets the discharge date/time.
     * @param date The discharge date/time.
     */
    public void setDischargeDate(IVistaDate date)
    {
        _dischargeDate = date;
    }
    
    public IVistaDate getLastAdmissionDate()
    {
        return _lastAdmissionDate;
    }
    
    /** 
     * Sets last admission date/time.
     * @param date Last admission date/time.
     */
    public void setLastAdmissionDate(IVistaDate date)
    {
        _lastAdmissionDate = date;
    }
    
    public String getLodgerWardLoc()
    {
        return StringAndListTools.getNonNullString(_lodgerWardLoc);
    }

    /**
     * Sets the lodger ward location.
     * @param wardLoc The lodger ward location.
     */
    public void setLodgerWardLoc(String wardLoc)
    {
        _lodgerWardLoc = wardLoc;
    }
    
    public IVistaDate getMovementDate()
    {
        return _movementDate;
    }
    
    /** 
     * Sets the movement date/time.
     * @param date The movement date/time.
     */
    public void setMovementDate(IVistaDate date)
    {
        _movementDate = date;
    }
    
    public String getProvider()
    {
        return StringAndListTools.getNonNullString(_provider);
    }
    
    /**
     * Sets the prim treating service provider for the patient movement.
     * @param prov The prim treating service provider.
     */
    public void setProvider(String prov)
    {
        _provider = prov;
    }
    
    public String getLodgerRoom()
    {
        return StringAndListTools.getNonNullString(_lodgerRoom);
    }
    
    /**
     * Sets the lodger room.
     * @param room The lodger room.
     */
    public void setLodgerRoom(String room)
    {
        _lodgerRoom = room;
    }
    
    public String getRoomBed()
    {
        return StringAndListTools.getNonNullString(_roomBed);
    }
    
    /**
     * Sets the room-bed.
     * @param bed The room-bed.
     */
    public void setRoomBed(String bed)
    {
        _roomBed = bed;
    }
    
    public String getService()
    {
        return StringAndListTools.getNonNullString(_service);
    }
    
    /**
     * Sets the prim treating service for the patient movement.
     * @param service The prim treating service.
     */
    public void setService(String service)
    {
        _service = service;
    }
    
    public String getTransactionType()
    {
        return StringAndListTools.getNonNullString(_transactionType);
    }
    
    /**
     * Sets the transaction type (full type name) for the patient movement.
     * @param type The transaction type.
     */
    public void setTransactionType(String type)
    {
        _transactionType = type;
    }
    
    public String getMovementType()
    {
        return StringAndListTools.getNonNullString(_movementType);
    }

    /**
     * Sets the movement type code (C,TN,R,T,D) for the patient movement.
     * @param type The movement type code.
     */
    public void setMovementType(String type)
    {
        _movementType = type;
    }
    
    public String getTreatingSpecialty()
    {
        return StringAndListTools.getNonNullString(_treatingSpecialty);
    }
    
    /**
     * Sets the prim treating specialty for the patient movement.
     * @param specialty The prim treating specialty.
     */
    public void setTreatingSpecialty(String specialty)
    {
        _treatingSpecialty = specialty;
    }
    
    public String getWardLocation()
    {
        return StringAndListTools.getNonNullString(_wardLocation);
    }
    
    /**
     * Sets the ward location.
     * @param location The ward location.
     */
    public void setWardLocation(String location)
    {
        _wardLocation = location;
    }
    
    /**
     * The request date is kept as plain text rather than an IVistaDate, and it starts as null.
     */
    public String getRequestDate()
    {
        return StringAndListTools.getNonNullString(_requestDate);
    }

    public void setRequestDate(String date)
    {
        _requestDate = date;
    }

    /**
     * @return The string representation of this object.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Text fields are compared with "" and printed only when non-empty. Date fields are
        // printed through getLegacyDate only when non-null.
        StringBuffer sb = new StringBuffer();
        if(_attendingPhysician != null && !_attendingPhysician.equals(""))
        {
            sb.append(" Attending Physician: ");
            sb.append(_attendingPhysician);
            sb.append("\n");
        }
        if(_admissionDate != null)
        {
            sb.append(" Admission Date: ");
            sb.append(_admissionDate.getLegacyDate());
            sb.append("\n");
        }
        // This line reads through getMovementDate, so a subclass overriding that getter changes
        // what is printed. The other dates read their fields directly.
        if(getMovementDate() != null)
        {
            sb.append(" Movement Date: ");
            sb.append(getMovementDate().getLegacyDate());
            sb.append("\n");
        }
        if(_dischargeDate != null)
        {
            sb.append(" Discharge Date: ");
            sb.append(_dischargeDate.getLegacyDate());
            sb.append("\n");
        }
        if(_lastAdmissionDate != null)
        {
            sb.append(" Last Admission Date: ");
            sb.append(_lastAdmissionDate.getLegacyDate());
            sb.append("\n");
        }
        if(_transactionType != null && !_transactionType.equals(""))
        {
            sb.append(" Transaction Type: ");
            sb.append(_transactionType);
            sb.append("\n");
        }
        if(_movementType != null && !_movementType.equals(""))
        {
            sb.append(" Movement Type: ");
            sb.append(_movementType);
            sb.append("\n");
        }
        if(_service != null && !_service.equals(""))
        {
            sb.append(" Service: ");
            sb.append(_service);
            sb.append("\n");
        }
        if(_provider != null && !_provider.equals(""))
        {
            sb.append(" Provider: ");
            sb.append(_provider);
            sb.append("\n");
        }
        if(_treatingSpecialty != null && !_treatingSpecialty.equals(""))
        {
            sb.append(" Treating Specialty: ");
            sb.append(_treatingSpecialty);
            sb.append("\n");
        }
        if(_wardLocation != null && !_wardLocation.equals(""))
        {
            sb.append(" Ward Location: ");
            sb.append(_wardLocation);
            sb.append("\n");
        }
        if(_roomBed != null && !_roomBed.equals(""))
        {
            sb.append(" Room Bed: ");
            sb.append(_roomBed);
            sb.append("\n");
        }
        if (_lodgerWardLoc != null && !_lodgerWardLoc.equals(""))
        {
            sb.append(" Lodger Ward Location: ");
            sb.append(_lodgerWardLoc);
            sb.append("\n");
        }
        if (_lodgerRoom != null && !_lodgerRoom.equals(""))
        {
            sb.append(" Lodger Room: ");
            sb.append(_lodgerRoom);
            sb.append("\n");
        }
        // The request date defaults to null, unlike the other text fields.
        if (_requestDate != null && !_requestDate.equals(""))
        {
            sb.append(" Request Date: ");
            sb.append(_requestDate);
            sb.append("\n");
        }
        return sb.toString();
    }
    
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    /** Logger. */
    private static final Logger _logger = Logger.getLogger(PatientMovement.class);
    
    /**
     * Dates start as null and are printed only once they are set.
     */
    private IVistaDate _movementDate = null;//date when patient moved (sl0 legacy)
    private IVistaDate _admissionDate = null;//sl0 admission date
    private IVistaDate _dischargeDate = null;//sl1 discharge
    private IVistaDate _lastAdmissionDate = null;//sl1 last adm date
    private String _requestDate = null;
    /**
     * Text fields start as "". An instance built with the no-argument constructor therefore prints
     * only the fields set later.
     */
    private String _wardLocation = "";//	sl0 ward location
    private String _service = "";//sl0 primary treating service
    private String _roomBed = "";            // 	sl0 room-bed
    private String _treatingSpecialty = "";//sl0 prim treating spec
    private String _provider = "";//sl0 sl1 prim treating serv prov
    private String _attendingPhysician = "";//sl0 prim attending physician

    //From SL1, any Inpats request
    private String _transactionType = "";//sl1 transaction type (want fully qualif type)
    /**
     * This holds the short movement code, while the transaction type holds the full type name.
     */
    private String _movementType = "";//sl1 movement type (C,TN,R,T,D)
    
    //****for future handling
    private String _lodgerWardLoc = "";//sl1 lodger ward location
    private String _lodgerRoom = "";    //sl1 lodger room
}
