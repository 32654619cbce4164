package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.PatientMovement;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data object for the admission, discharge and transfer data: DataSet "ADT" with the attributes
 * Service, TransactionType, MovementType, WardLocation, RoomBed, TreatingSpecialty, Provider,
 * AttendingPhysician, LodgerWardLocation, LodgerRoom, CurrentMovement, CurrentAdmission,
 * DischargeDate, LastAdmissionDate and RequestedDate, and one row per MAS movement,
 * {@code <PatientMovement Row="n" .../>} with the same attributes (dates: AdmissionDate,
 * MovementDate, DischargeDate, LastAdmissionDate, RequestDate).
 */
public class QueryADTDAO extends PatientServiceDAO
{
    private Element _dataSet = null;

    public void parseXMLDocument(Document patientXML, IPatientServiceTO psto) throws PatientServiceException
    {
        _dataSet = getDataSet(patientXML, psto, "ADT");
    }

    public String getService()
    {
        return getValue(_dataSet, "Service");
    }

    public String getTransactionType()
    {
        return getValue(_dataSet, "TransactionType");
    }

    public String getMovementType()
    {
        return getValue(_dataSet, "MovementType");
    }

    public String getWardLocation()
    {
        return getValue(_dataSet, "WardLocation");
    }

    public String getRoomBed()
    {
        return getValue(_dataSet, "RoomBed");
    }

    public String getTreatingSpecialty()
    {
        return getValue(_dataSet, "TreatingSpecialty");
    }

    public String getProvider()
    {
        return getValue(_dataSet, "Provider");
    }

    public String getAttendingPhysician()
    {
        return getValue(_dataSet, "AttendingPhysician");
    }

    public String getLodgerWardLocation()
    {
        return getValue(_dataSet, "LodgerWardLocation");
    }

    public String getLodgerRoom()
    {
        return getValue(_dataSet, "LodgerRoom");
    }

    public IVistaDate getCurrentMovement()
    {
        return getDate(_dataSet, "CurrentMovement");
    }

    public IVistaDate getCurrentAdmission()
    {
        return getDate(_dataSet, "CurrentAdmission");
    }

    public IVistaDate getDischargeDate()
    {
        return getDate(_dataSet, "DischargeDate");
    }

    public IVistaDate getLastAdmissionDate()
    {
        return getDate(_dataSet, "LastAdmissionDate");
    }

    /** @return the inpatient request date as VistA gave it */
    public String getRequestedDate()
    {
        return getValue(_dataSet, "RequestedDate");
    }

    /** @return the movements (PatientMovement), or null when the document reported an error */
    public List getPatientMovements()
    {
        if ( _dataSet == null )
        {
            return null;
        }
        List list = new ArrayList();
        for (Element m : getRows(_dataSet, "PatientMovement"))
        {
            list.add(new PatientMovement(getValue(m, "AttendingPhysician"), getDate(m, "AdmissionDate"),
                getDate(m, "MovementDate"), getDate(m, "DischargeDate"), getDate(m, "LastAdmissionDate"),
                getValue(m, "TransactionType"), getValue(m, "MovementType"), getValue(m, "Service"),
                getValue(m, "Provider"), getValue(m, "TreatingSpecialty"), getValue(m, "WardLocation"),
                getValue(m, "RoomBed"), getValue(m, "LodgerWardLocation"), getValue(m, "LodgerRoom"),
                getValue(m, "RequestDate")));
        }
        return list;
    }
}
