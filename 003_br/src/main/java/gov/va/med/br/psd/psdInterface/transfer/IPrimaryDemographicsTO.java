package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

/**
 * Primary demographics of a patient: gender, age, marital status, security level, death.
 */
public interface IPrimaryDemographicsTO
{
    String getSecurityLevel();

    String getGender();

    int getAge();

    String getRemarks();

    IVistaDate getDateOfDeath();

    String getDeathEnteredByVPID();

    String getDeathEnteredBy();

    String getMaritalStatus();

    String getReligiousPref();
}
