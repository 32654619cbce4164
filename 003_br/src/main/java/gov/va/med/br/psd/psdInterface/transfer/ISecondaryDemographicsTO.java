package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;

import java.util.List;

/**
 * Secondary demographics of a patient: ethnicities, races and the security assignment.
 */
public interface ISecondaryDemographicsTO
{
    List getEthnicities();

    List getRaces();

    String getSecurityAssignedBy();

    String getSecuritySource();

    IVistaDate getDateTimeSecurityAssigned();

    String getPrimaryCareProvider();
}
