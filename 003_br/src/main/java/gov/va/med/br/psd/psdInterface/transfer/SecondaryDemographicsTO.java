/*
 * Holds a patient's ethnicity and race lists, who assigned the security level and its source, when
 * it was assigned, and the primary care provider. Setters store references as given. Only the two
 * security strings pass through StringAndListTools.getNonNullString on the way out; the lists, the
 * date and the provider return exactly as stored, so they may be null. toString copies each list
 * and converts it to an Ethnicity[] or Race[] array, so any list set here must hold only elements
 * of that type.
 */
package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.Ethnicity;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.Race;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class encapsulates secondary demographics such as Ethnicity and Race.
 */
public class SecondaryDemographicsTO implements Serializable, ISecondaryDemographicsTO {
    private static final long serialVersionUID = 1L;

    /**
     * Both lists start null and are kept by reference, so this object and the caller share one
     * list.
     */
    private List _ethnicities = null;
    private List _races = null;
    private String _securityAssignedBy = "";
    private String _securitySource = "";
    private IVistaDate _dateTimeSecurityAssigned = null;
    private String _primaryCareProvider = "";

    /** {@inheritDoc} */
    public List getEthnicities() {
        return _ethnicities;
    }

    /** {@inheritDoc} */
    public List getRaces() {
        return _races;
    }

    /** {@inheritDoc} */
    public String getSecurityAssignedBy() {
        return StringAndListTools.getNonNullString(_securityAssignedBy);
    }

    /** {@inheritDoc} */
    public String getSecuritySource() {
        return StringAndListTools.getNonNullString(_securitySource);
    }

    /** {@inheritDoc} */
    public IVistaDate getDateTimeSecurityAssigned() {
        return _dateTimeSecurityAssigned;
    }

    /** {@inheritDoc} */
    public String getPrimaryCareProvider() {
        // Unlike the two security getters, this returns the raw field, which is null if null was
        // set.
        return _primaryCareProvider;
    }

    /** Set the list of ethnicities for this patient. */
    public void setEthnicities(List list) {
        _ethnicities = list;
    }

    /** Set the list of races for this patient. */
    public void setRaces(List list) {
        _races = list;
    }

    /** Set user id of the person who assigned the security level. */
    public void setSecurityAssignedBy(String val) {
        _securityAssignedBy = val;
    }

    /** Set the source of security for this patient. */
    public void setSecuritySource(String source) {
        _securitySource = source;
    }

    /** Set the date and time of the security assignment. */
    public void setDateTimeSecurityAssigned(IVistaDate dt) {
        _dateTimeSecurityAssigned = dt;
    }

    /** Set the assigned primary care provider for this patient. */
    public void setPrimaryCareProvider(String prov) {
        _primaryCareProvider = prov;
    }

    /**
     * Return a printable string of this object.
     * @return      Returns a String
     */
    public String toString() {
        // These arrays stay null when the matching list is null, and then only the list headers
        // are printed.
        Ethnicity[] ethnicArr = null;
        Race[] raceArr = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SecondaryDemographicsTO Object ");
        sb.append("\n");
        // Each scalar section needs its field to be both non-null and non-empty.
        if ( _securitySource != null && ! _securitySource.equals("")) {
            sb.append(" Security Source: ");
            sb.append(_securitySource);
            sb.append("\n");
        }
        if ( _securityAssignedBy != null && ! _securityAssignedBy.equals("")) {
            sb.append(" Security Assigned by: ");
            sb.append(_securityAssignedBy);
            sb.append("\n");
        }
        if ( _primaryCareProvider != null && ! _primaryCareProvider.equals("")) {
            sb.append(" Primary Care Provider: ");
            sb.append(_primaryCareProvider);
            sb.append("\n");
        }
        if ( _dateTimeSecurityAssigned != null) {
            sb.append(" Date/Time Security Assigned: ");
            sb.append(_dateTimeSecurityAssigned.toString());
            sb.append("\n");
        }
        // Copies the list before calling toArray, so the stored list is never modified. toArray
        // into an Ethnicity[] throws ArrayStoreException if any element is not an Ethnicity.
        List temp = getEthnicities() != null ? new ArrayList(getEthnicities()) : null;
        if ( temp != null ) {
            ethnicArr = (Ethnicity[]) (Ethnicity[]) temp.toArray(new Ethnicity[temp.size()]);
        }
        // The header is always printed, even for a null or empty list, and unlike the scalar
        // labels it has no leading space.
        sb.append( "Ethnicity: ");
        sb.append("\n");
        if ( ethnicArr != null ) {
            // Each element adds two lines, its ethnicity and then its method of collection; two
            // elements give four lines after the header. A null element throws
            // NullPointerException here.
            for ( int i = 0; i < ethnicArr.length; i++) {
                sb.append(ethnicArr[i].getEthnicity());
                sb.append("\n");
                sb.append(ethnicArr[i].getMethodOfCollection());
                sb.append("\n");
            }
        }
        // clear empties only the copy, never the stored list, before temp is reused for races.
        if ( temp != null ) {
            temp.clear();
        }
        temp = getRaces() != null ? new ArrayList(getRaces()) : null;
        if ( temp != null ) {
            raceArr = (Race[]) (Race[]) temp.toArray(new Race[temp.size()]);
        }
        sb.append("Race: ");
        sb.append("\n");
        if ( raceArr != null ) {
            for (int i = 0; i < raceArr.length; i++) {
                sb.append(raceArr[i].getRace());
                sb.append("\n");
                sb.append(raceArr[i].getMethodOfCollection());
                sb.append("\n");
            }
        }
        // Even with nothing set, the result is "SecondaryDemographicsTO Object \nEthnicity:
        // \nRace: \n".
        return sb.toString();
    }
}
