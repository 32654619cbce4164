/*
 * Bundles everything gathered for one patient into one object: the identifier and institution, one
 * group object per kind of patient data, and an error flag with its message. Unlike the group
 * interfaces, it has a setter beside each getter, so a builder can fill it one group at a time,
 * and readers must null-check each group they use.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IIdentifier;
import gov.va.med.br.psd.psdInterface.common.IInstitution;

/**
 * All patient service data of one patient: identifier, institution, the group of each requested
 * service (null when not requested or not found) and the error VistA reported, if any.
 */
public interface IPatientServiceTO
{
    /**
     * The flag and the message are set separately, and nothing in this contract keeps them
     * consistent, so set both together.
     */
    boolean hasErrorCheck();

    void setErrorCheck(boolean val);

    boolean isCommonFound();

    void setCommonFound(boolean val);

    String getErrorMessage();

    void setErrorMessage(String errorMessage);

    IIdentifier getIdentifier();

    void setIdentifier(IIdentifier ident);

    IInstitution getInstitution();

    void setInstitution(IInstitution inst);

    IPrimaryDemographicsTO getPrimaryDemographicsTO();

    void setPrimaryDemographicsTO(IPrimaryDemographicsTO to);

    ISecondaryDemographicsTO getSecondaryDemographicsTO();

    void setSecondaryDemographicsTO(ISecondaryDemographicsTO to);

    ITertiaryDemographicsTO getTertiaryDemographicsTO();

    void setTertiaryDemographicsTO(ITertiaryDemographicsTO to);

    IAddressDemographicsTO getAddressDemographicsTO();

    void setAddressDemographicsTO(IAddressDemographicsTO to);

    IContactDemographicsTO getContactDemographicsTO();

    void setContactDemographicsTO(IContactDemographicsTO to);

    IADTTO getADTTO();

    void setADTTO(IADTTO to);

    IEnrollmentEligibilityTO getEnrollmentEligibilityTO();

    void setEnrollmentEligibilityTO(IEnrollmentEligibilityTO to);

    IIncompetenceInformationTO getIncompetenceInformationTO();

    void setIncompetenceInformationTO(IIncompetenceInformationTO to);
}
