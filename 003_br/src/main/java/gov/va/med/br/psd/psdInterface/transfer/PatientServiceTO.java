/*
 * Holds one patient's record as separately settable parts: identifier, institution, primary,
 * secondary and tertiary demographics, address and contact demographics,
 * admission-discharge-transfer data, enrollment/eligibility and incompetence information. It also
 * carries two status flags and an error message. Each getter and setter only reads or writes its
 * own field, so a part never set stays null and callers must null-check what they get back. No
 * call order is required; toString reads every field when it is called and lists only the parts
 * present. Because the class is Serializable and its fields are not transient, every part assigned
 * must itself be serializable for the whole object to serialize.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IIdentifier;
import gov.va.med.br.psd.psdInterface.common.IInstitution;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This  class encapsulates all demographic and admission, discharge and transfer data
 * about a single patient.
 */
public class PatientServiceTO implements Serializable, IPatientServiceTO {
    /**
     * Fixed at 1, so Java serialization accepts a stream written by any build of this class that
     * carries the same ID.
     */
    private static final long serialVersionUID = 1L;

    private static Logger _logger = LogManager.getLogger(PatientServiceTO.class);

    /**
     * Both flags start false and change only through their setters; nothing in this class reads
     * them apart from their getters.
     */
    private boolean _commonFound = false;
    private boolean _errorCheck = false;

    /**
     * Starts as the empty string, so toString leaves out the error section until a non-empty
     * message is set; a null stored through the setter is skipped there as well.
     */
    private String _errorMessage = "";

    /**
     * Identifier and institution print first in toString with no leading space, while every part
     * below prints with one leading space.
     */
    private gov.va.med.br.psd.psdInterface.common.IIdentifier _identifier = null;
    private gov.va.med.br.psd.psdInterface.common.IInstitution _institution = null;
    /**
     * Each part starts null and stays null until its setter runs; no default object is ever
     * created.
     */
    private IPrimaryDemographicsTO _primaryDemographicsTO = null;
    private ISecondaryDemographicsTO _secondaryDemographicsTO = null;
    private ITertiaryDemographicsTO _tertiaryDemographicsTO = null;
    private IAddressDemographicsTO _addressDemographicsTO = null;
    private IContactDemographicsTO _contactDemographicsTO = null;
    private gov.va.med.br.psd.psdInterface.transfer.IADTTO _adtTO = null;
    private IEnrollmentEligibilityTO _enrollmentEligibilityTO = null;
    private IIncompetenceInformationTO _incompetenceInformationTO = null;

    /** {@inheritDoc} */
    public boolean hasErrorCheck() {
        return _errorCheck;
    }

    /** {@inheritDoc} */
    public void setErrorCheck(boolean val) {
        _errorCheck = val;
    }

    /** {@inheritDoc} */
    public boolean isCommonFound() {
        return _commonFound;
    }

    /** {@inheritDoc} */
    public void setCommonFound(boolean val) {
        _commonFound = val;
    }

    /** {@inheritDoc} */
    public String getErrorMessage() {
        // Only this getter routes its field through StringAndListTools.getNonNullString; the
        // object getters in this class return their fields exactly as stored.
        return StringAndListTools.getNonNullString(_errorMessage);
    }

    /** {@inheritDoc} */
    public void setErrorMessage(String errorMessage){
        // Stores the argument as given, including null or the empty string.
        _errorMessage = errorMessage;
    }
    
    /** {@inheritDoc} */
    public gov.va.med.br.psd.psdInterface.common.IIdentifier getIdentifier() {
        return _identifier;
    }

    /** {@inheritDoc} */
    public void setIdentifier(gov.va.med.br.psd.psdInterface.common.IIdentifier ident) {
        // Setters keep the caller's reference, so later changes made through that object are seen
        // through this one too.
        _identifier = ident;
    }

    /** {@inheritDoc} */
    public gov.va.med.br.psd.psdInterface.common.IInstitution getInstitution() {
        return _institution;
    }

    /** {@inheritDoc} */
    public void setInstitution(gov.va.med.br.psd.psdInterface.common.IInstitution inst) {
        _institution = inst;
    }

    /** {@inheritDoc} */
    public IPrimaryDemographicsTO getPrimaryDemographicsTO() {
        return _primaryDemographicsTO;
    }

    /** {@inheritDoc} */
    public void setPrimaryDemographicsTO(IPrimaryDemographicsTO to) {
        _primaryDemographicsTO = to;
    }

    /** {@inheritDoc} */
    public ISecondaryDemographicsTO getSecondaryDemographicsTO() {
        return _secondaryDemographicsTO;
    }

    /** {@inheritDoc} */
    public void setSecondaryDemographicsTO(ISecondaryDemographicsTO to) {
        _secondaryDemographicsTO = to;
    }

    /** {@inheritDoc} */
    public ITertiaryDemographicsTO getTertiaryDemographicsTO() {
        return _tertiaryDemographicsTO;
    }

    /** {@inheritDoc} */
    public void setTertiaryDemographicsTO(ITertiaryDemographicsTO to) {
        _tertiaryDemographicsTO = to;
    }

    /** {@inheritDoc} */
    public IAddressDemographicsTO getAddressDemographicsTO() {
        return _addressDemographicsTO;
    }

    /** {@inheritDoc} */
    public void setAddressDemographicsTO(IAddressDemographicsTO to) {
        _addressDemographicsTO = to;
    }

    /** {@inheritDoc} */
    public IContactDemographicsTO getContactDemographicsTO() {
        return _contactDemographicsTO;
    }

    /** {@inheritDoc} */
    public void setContactDemographicsTO(IContactDemographicsTO to) {
        _contactDemographicsTO = to;
    }

    /** {@inheritDoc} */
    public IADTTO getADTTO() {
        return _adtTO;
    }

    /** {@inheritDoc} */
    public void setADTTO(IADTTO to) {
        _adtTO = to;
    }

    /** {@inheritDoc} */
    public IEnrollmentEligibilityTO getEnrollmentEligibilityTO() {
        return _enrollmentEligibilityTO;
    }

    /** {@inheritDoc} */
    public void setEnrollmentEligibilityTO(IEnrollmentEligibilityTO to) {
        _enrollmentEligibilityTO = to;
    }

    /** {@inheritDoc} */
    public IIncompetenceInformationTO getIncompetenceInformationTO() {
        return _incompetenceInformationTO;
    }
    
    /** {@inheritDoc} */
    public void setIncompetenceInformationTO(IIncompetenceInformationTO to) {
        _incompetenceInformationTO = to;
    }

    /**
     * Return a printable string of this object.
     * @return  Return the String
     */
    public String toString() {
        // Sections are appended in a fixed order, each only when its field is non-null, and most
        // end with a newline. For example, with only identifier and ADT set the result is
        // "Identifier: …\n Admission, Discharge, Transfer: …\n".
        StringBuffer sb = new StringBuffer();
        if ( _identifier != null ) {
            sb.append("Identifier: ");
            sb.append(_identifier.toString());
            sb.append("\n");
        }
        if ( _institution != null) {
            sb.append("Institution: ");
            sb.append(_institution.toString());
            sb.append("\n");
        }
        if ( _primaryDemographicsTO != null) {
            sb.append(" PrimaryDemographics: ");
            sb.append(_primaryDemographicsTO.toString());
            sb.append("\n");
        }
        if ( _secondaryDemographicsTO != null) {
            sb.append(" SecondaryDemographics: ");
            sb.append(_secondaryDemographicsTO.toString());
            sb.append("\n");
        }
        if ( _tertiaryDemographicsTO != null) {
            sb.append(" TertiaryDemographics: ");
            sb.append(_tertiaryDemographicsTO.toString());
            sb.append("\n");
        }
        if ( _addressDemographicsTO != null ) {
            sb.append(" AddressDemographics: ");
            sb.append(_addressDemographicsTO.toString());
            sb.append("\n");
        }
        if ( _contactDemographicsTO != null ) {
            sb.append(" ContactDemographics: ");
            sb.append(_contactDemographicsTO.toString());
            sb.append("\n");
        }
        if ( _adtTO != null ) {
            sb.append(" Admission, Discharge, Transfer: ");
            sb.append(_adtTO.toString());
            sb.append("\n");
        }
        if ( _enrollmentEligibilityTO != null ) {
            sb.append(" Enrollment/Eligibility: ");
            sb.append(_enrollmentEligibilityTO.toString());
            sb.append("\n");
        }
        // This section gets no trailing newline, so a following error message lands on the same
        // line, as in " Incompetence Information: X Error Message: Y".
        if ( _incompetenceInformationTO != null ) {
            sb.append(" Incompetence Information: ");
            sb.append(_incompetenceInformationTO.toString());
        }
        // Both null and the empty string skip this section. The message is the last thing printed
        // and has no newline after it.
        if ( _errorMessage != null && ! _errorMessage.equals("") ) {
            sb.append(" Error Message: ");
            sb.append(_errorMessage);
        }
        // With nothing set and the message still empty, this returns "".
        return sb.toString();
    }
}
