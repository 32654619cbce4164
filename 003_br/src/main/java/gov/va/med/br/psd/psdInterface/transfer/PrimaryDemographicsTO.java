package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;

import java.io.Serializable;

/**
 * This class encapsulates primary demographic data such as Gender, Age, Marital Status....
 */
public class PrimaryDemographicsTO implements Serializable, IPrimaryDemographicsTO {

    /**
     * The serialized form is pinned to version 1. Changing it breaks deserialization of instances
     * stored with the old value.
     */
    private static final long serialVersionUID = 1L;

    private String _securityLevel = "";
    private String _gender = "";
    /**
     * Defaults to 0, and toString always prints the age. An age that was never set therefore reads
     * the same as an explicit 0.
     */
    private int _age = 0;
    private String _maritalStatus = "";
    private String _religiousPref = "";
    private String _remarks = "";
    private String _deathEnteredByVPID = "";
    private String _deathEnteredBy = "";
    /**
     * Stays null until set. toString omits the date-of-death line while it is null.
     */
    private IVistaDate _dateOfDeath = null;

    /** {@inheritDoc} */
    public String getSecurityLevel() {
        return StringAndListTools.getNonNullString(_securityLevel);
    }

    /** {@inheritDoc} */
    public String getGender() {
        return StringAndListTools.getNonNullString(_gender);
    }

    /** {@inheritDoc} */
    public int getAge() {
        return _age;
    }

    /** {@inheritDoc} */
    public String getRemarks() {
        return StringAndListTools.getNonNullString(_remarks);
    }

    /** {@inheritDoc} */
    public IVistaDate getDateOfDeath() {
        return _dateOfDeath;
    }

    /** {@inheritDoc} */
    public String getDeathEnteredByVPID() {
        return StringAndListTools.getNonNullString(_deathEnteredByVPID);
    }

    /** {@inheritDoc} */
    public String getDeathEnteredBy() {
        return StringAndListTools.getNonNullString(_deathEnteredBy);
    }

    /** {@inheritDoc} */
    public String getMaritalStatus() {
        return StringAndListTools.getNonNullString(_maritalStatus);
    }

    /** {@inheritDoc} */
    public String getReligiousPref() {
        return StringAndListTools.getNonNullString(_religiousPref);
    }

    /** Set the security level for this patient. */
    public void setSecurityLevel(String sl) {
        _securityLevel = sl;
    }

    /** Set the gender for this patient. */
    public void setGender(String gender) {
        _gender = gender;
    }

    /** Set the age for this patient. */
    public void setAge(int age) {
        _age = age;
    }

    /** Set the remarks for this patient. */
    public void setRemarks(String remarks) {
        _remarks = remarks;
    }

    /** Set the date of death for this patient. */
    public void setDateOfDeath(IVistaDate dod) {
        _dateOfDeath = dod;
    }

    /** Set the user id of the person who entered the death of this patient. */
    public void setDeathEnteredByVPID(String vpid) {
        _deathEnteredByVPID = vpid;
    }

    /** Set the name of who entered the date of death for this patient. */
    public void setDeathEnteredBy(String name) {
        _deathEnteredBy = name;
    }

    /** Set the marital status for this patient. */
    public void setMaritalStatus(String ms) {
        _maritalStatus = ms;
    }

    /** Set the religious preference for this patient. */
    public void setReligiousPref(String rp) {
        _religiousPref = rp;
    }

    /**
     * Return a printable string representation of this class.
     * @return returned string
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PrimaryDemographicsTO Object ");
        sb.append("\n");
        if ( ! "".equals(_securityLevel)) {
            sb.append(" Security Level: ");
            sb.append(_securityLevel);
            sb.append("\n");
        }
        if ( ! "".equals(_gender)) {
            sb.append(" Gender: ");
            sb.append(_gender);
            sb.append("\n");
        }
        // Printed unconditionally, so the output always contains an " Age: " line, for example "
        // Age: 0".
        sb.append(" Age: ");
        sb.append(_age);
        sb.append("\n");
        if ( ! "".equals(_maritalStatus)) {
            sb.append(" Marital Status: ");
            sb.append(_maritalStatus);
            sb.append("\n");
        }
        if ( ! "".equals(_religiousPref)) {
            sb.append(" Religious Preference: ");
            sb.append(_religiousPref);
            sb.append("\n");
        }
        if ( _dateOfDeath != null ) {
            sb.append(" Date of Death: ");
            sb.append(_dateOfDeath.toString());
            sb.append("\n");
        }
        if ( ! "".equals(_deathEnteredByVPID) ) {
            sb.append(" Death Entered by VPID: ");
            sb.append(_deathEnteredByVPID);
            sb.append("\n");
        }
        if ( ! "".equals(_deathEnteredBy) ) {
            sb.append(" Death Entered by: ");
            sb.append(_deathEnteredBy);
            sb.append("\n");
        }
        if ( ! "".equals(_remarks) ) {
            sb.append(" Remarks: ");
            sb.append(_remarks);
            sb.append("\n");
        }
        return sb.toString();
    }
}
