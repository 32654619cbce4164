package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.Alias;
import gov.va.med.br.psd.psdInterface.common.IName;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates tertiary demographics data such as first/middle/last names, suffix....
 *
 */
public class TertiaryDemographicsTO implements Serializable, ITertiaryDemographicsTO {
    /**
     * The serialized form is pinned to version 1. Changing it breaks deserialization of previously
     * stored instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false. toString always prints it as "true" or "false", so false cannot be told
     * apart from never set.
     */
    private boolean _multipleBirthIndicator = false;
    /**
     * Starts null. getAliases returns this same reference, and setAliases stores the caller's list
     * without copying it.
     */
    private List _aliases = null;
    /**
     * Kept separately from the first, middle, last, prefix and suffix fields below. The setters
     * never sync the two, and only this object appears in toString.
     */
    private IName _nameComponents = null;
    private String _occupation = "";
    private String _cityOfBirth = "";
    private String _stateOfBirth = "";
    private String _whoEnteredPatientVPID = "";
    private String _whoEnteredPatient = "";
    private String _fathersName = "";
    private String _mothersName = "";
    private String _mothersMaidenName = "";
    private gov.va.med.br.psd.psdInterface.common.IVistaDate _datePatientEntered = null;
    /**
     * These name parts are stored and returned individually. toString does not print them, so they
     * show up only through their getters.
     */
    private String _lastName = "";
    private String _middleName = "";
    private String _firstName = "";
    private String _prefix = "";
    private String _suffix = "";

    /** {@inheritDoc} */
    public List getAliases() {
        return _aliases;
    }

    /** {@inheritDoc} */
    public IName getNameComponents() {
        return _nameComponents;
    }

    /** {@inheritDoc} */
    public String getOccupation() {
        return StringAndListTools.getNonNullString(_occupation);
    }

    /** {@inheritDoc} */
    public String getCityOfBirth() {
        return StringAndListTools.getNonNullString(_cityOfBirth);
    }

    /** {@inheritDoc} */
    public String getStateOfBirth() {
        return StringAndListTools.getNonNullString(_stateOfBirth);
    }

    /** {@inheritDoc} */
    public String getWhoEnteredPatientVPID() {
        return StringAndListTools.getNonNullString(_whoEnteredPatientVPID);
    }
    
    /** {@inheritDoc} */
    public String getWhoEnteredPatient() {
        return StringAndListTools.getNonNullString(_whoEnteredPatient);
    }

    /** {@inheritDoc} */
    public IVistaDate getDatePatientEntered() {
        return _datePatientEntered;
    }

    /** {@inheritDoc} */
    public String getFathersName() {
        return StringAndListTools.getNonNullString(_fathersName);
    }

    /** {@inheritDoc} */
    public String getMothersName() {
        return StringAndListTools.getNonNullString(_mothersName);
    }

    /** {@inheritDoc} */
    public String getMothersMaidenName() {
        return StringAndListTools.getNonNullString(_mothersMaidenName);
    }

    /** {@inheritDoc} */
    public boolean getMultipleBirthIndicator() {
        return _multipleBirthIndicator;
    }
    
    /**
     * Returns the first name passed through StringAndListTools.getNonNullString, like the other
     * string getters here.
     */
    public String getFirstName() {
        return StringAndListTools.getNonNullString(_firstName);
    }
    
    /**
     * Returns the middle name passed through StringAndListTools.getNonNullString.
     */
    public String getMiddleName() {
        return StringAndListTools.getNonNullString(_middleName);
    }
        
    /**
     * Returns the last name passed through StringAndListTools.getNonNullString.
     */
    public String getLastName() {
        return StringAndListTools.getNonNullString(_lastName);
    }
    
    /**
     * Returns the prefix passed through StringAndListTools.getNonNullString.
     */
    public String getPrefix() {
        return StringAndListTools.getNonNullString(_prefix);
    }
    
    /**
     * Returns the suffix passed through StringAndListTools.getNonNullString.
     */
    public String getSuffix() {
        return StringAndListTools.getNonNullString(_suffix);
    }

    /** Set the multiple birth indicator. */
    public void setMultipleBirthIndicator(boolean val) {
        _multipleBirthIndicator = val;
    }

    /** Set the list of aliases for this patient. */
    public void setAliases(List list) {
        _aliases = list;
    }

    /** Set the name (Name interface) for this patient. */
    public void setNameComponents(IName name) {
        _nameComponents = name;
    }

    /** Set the occupation for this patient. */
    public void setOccupation(String occup) {
        _occupation = occup;
    }

    /** Set the city of birth for this patient. */
    public void setCityOfBirth(String city) {
        _cityOfBirth = city;
    }

    /** Set the state of birth for this patient. */
    public void setStateOfBirth(String state) {
        _stateOfBirth = state;
    }

    /** Set the user id of the person who entered the patient. */
    public void setWhoEnteredPatientVPID(String vpid) {
        _whoEnteredPatientVPID = vpid;
    }
    
    /** Set the name of the user who entered the patient. */
    public void setWhoEnteredPatient(String name) {
        _whoEnteredPatient = name;
    }

    /** Set the father's name for this patient. */
    public void setFathersName(String name) {
        _fathersName = name;
    }

    /** Set the mother's name for this patient. */
    public void setMothersName(String name) {
        _mothersName = name;
    }

    /** Set the mother's maiden name for this patient. */
    public void setMothersMaidenName(String name) {
        _mothersMaidenName = name;
    }

    /** Set the date/time the patient was added. */
    public void setDatePatientEntered(IVistaDate dt) {
        _datePatientEntered = dt;
    }
    
    /** Set the first name of this patient. */
    public void setFirstName(String firstName) {
        _firstName = firstName;
    }
    
    /** Set the middle name of this patient. */
    public void setMiddleName(String middleName) {
        _middleName = middleName;
    }
    
    /** Set the  last name of this patient. */
    public void setLastName(String lastName) {
        _lastName = lastName;
    }
    
    /** Set the prefix for this patient. */
    public void setPrefix(String prefix) {
        _prefix = prefix;
    }
    
    /** Set the suffix for this patient. */
    public void setSuffix(String suffix) {
        _suffix = suffix;
    }

    /**
     * Return a printable string representation of this class.
     * @return of this class
     */
    public String toString() {
        Alias[] aliasArr = null;
        StringBuffer sb = new StringBuffer();
        sb.append("TertiaryDemographicsTO Object ");
        sb.append("\n");
        if ( _nameComponents != null) {
            sb.append(" Name: ");
            sb.append(_nameComponents.toString());
            sb.append("\n");
        }
        // Works on a copy of the stored list. toArray into Alias[] throws ArrayStoreException if
        // any element is not an Alias.
        List temp = getAliases() != null ? new ArrayList(getAliases()) : null;
        if ( temp != null ) {
            aliasArr = (Alias[]) (Alias[]) temp.toArray(new Alias[temp.size()]);
        }
        sb.append("Alias: ");
        sb.append("\n");
        if ( aliasArr != null ) {
            // Each alias takes two lines: its name, then its SSN value.
            for (int i = 0; i < aliasArr.length; i++) {
                sb.append(aliasArr[i].getAliasName());
                sb.append("\n");
                sb.append(aliasArr[i].getAliasSSN());
                sb.append("\n");
            }
        }
        if ( ! "".equals(_occupation) ) {
            sb.append(" Occupation: ");
            sb.append(_occupation);
            sb.append("\n");
        }
        if ( ! "".equals(_cityOfBirth)) {
            sb.append(" City of Birth: ");
            sb.append(_cityOfBirth);
            sb.append("\n");
        }
        if ( ! "".equals(_stateOfBirth)) {
            sb.append(" State of Birth: ");
            sb.append(_stateOfBirth);
            sb.append("\n");
        }
        if ( ! "".equals(_whoEnteredPatientVPID)) {
            sb.append(" Who Entered Patient VPID: ");
            sb.append(_whoEnteredPatientVPID);
            sb.append("\n");
        }
        if ( ! "".equals(_whoEnteredPatient)) {
            sb.append(" Who Entered Patient: ");
            sb.append(_whoEnteredPatient);
            sb.append("\n");
        }
        if ( _datePatientEntered != null) {
            sb.append(" Date Patient Entered: ");
            sb.append(_datePatientEntered.toString());
            sb.append("\n");
        }
        if ( ! "".equals(_fathersName) ) {
            sb.append(" Father's Name: ");
            sb.append(_fathersName);
            sb.append("\n");
        }
        if ( ! "".equals(_mothersName)) {
            sb.append(" Mother's Name: ");
            sb.append(_mothersName);
            sb.append("\n");
        }
        if ( ! "".equals(_mothersMaidenName)) {
            sb.append(" Mother's Maiden Name: ");
            sb.append(_mothersMaidenName);
            sb.append("\n");
        }
        // Always written last, for example " Multiple Birth Indicator: false".
        sb.append(" Multiple Birth Indicator: ");
        sb.append(_multipleBirthIndicator);
        sb.append("\n");
        return sb.toString();
    }
}
