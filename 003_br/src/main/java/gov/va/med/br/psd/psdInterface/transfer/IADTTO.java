package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

/**
 * Admission, discharge and transfer data of a patient: where the patient is now.
 */
public interface IADTTO
{
    String getService();

    String getWardLocation();

    String getRoomBed();

    String getTreatingSpecialty();

    String getProvider();

    String getAttendingPhysician();

    String getLodgerWardLocation();

    IVistaDate getCurrentMovement();

    IVistaDate getDischargeDate();

    IVistaDate getCurrentAdmission();
}
