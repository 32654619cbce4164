/*
 * Read-only view of a patient's tertiary demographics; it declares getters only, with the
 * structured name as IName and the entry date as IVistaDate.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IName;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.util.List;

/**
 * Tertiary demographics of a patient: name parts, aliases, birth place and family names.
 */
public interface ITertiaryDemographicsTO
{
    /**
     * Raw list; this interface does not fix its element type.
     */
    List getAliases();

    IName getNameComponents();

    String getOccupation();

    String getCityOfBirth();

    String getStateOfBirth();

    String getWhoEnteredPatientVPID();

    String getWhoEnteredPatient();

    IVistaDate getDatePatientEntered();

    String getFathersName();

    String getMothersName();

    String getMothersMaidenName();

    boolean getMultipleBirthIndicator();
}
