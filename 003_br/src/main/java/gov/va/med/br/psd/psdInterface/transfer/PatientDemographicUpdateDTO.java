package gov.va.med.br.psd.psdInterface.transfer;

import gov.va.med.br.psd.psdInterface.common.AddressType;
import gov.va.med.br.psd.psdInterface.common.Alias;
import gov.va.med.br.psd.psdInterface.common.Ethnicity;
import gov.va.med.br.psd.psdInterface.common.IAddress;
import gov.va.med.br.psd.psdInterface.common.IIdentifier;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.Race;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description This data transfer object (DTO) allows a data-consumer (such as a DAO) to get
 * Demographic related information for a Veteran.
 */
public class PatientDemographicUpdateDTO implements Serializable {
    
    /**
     * A fixed serial version means serialized instances stay readable across changes, so field
     * changes must remain compatible with data already serialized.
     */
    private static final long serialVersionUID = 1L;
    
    private static final String CLASS_NAME = "PatientDemographicUpdateDTO";
    
    private static final Logger log = LogManager.getLogger(PatientDemographicUpdateDTO.class);

    /**
     * Every getter reads through this reference on each call and caches nothing. A null result is
     * allowed and turns every getter into its default: "" for strings, null for dates, false for
     * booleans, -1 for counts and indexes, and an empty list for lists. The field is
     * package-visible and not final, so code in this package can swap it after construction.
     */
    IPatientServiceTO psdResult = null;
    
    /**
     * Constructor
     * 
     * @param psdResult an IPatientServiceTO
     */
    public PatientDemographicUpdateDTO(IPatientServiceTO psdResult) {
        // Null is accepted. Every getter then returns its default value instead of throwing.
        this.psdResult = psdResult;
    }

    /**
     * @description A convenience private method to return the PSD IIdentifier
     *
     * @return the PSD IIdentifier
     */
    private IIdentifier getIdentifier() {
        // The shared guard for all identifier getters. They map this null to "" or, for the birth
        // date, to null.
        if (this.psdResult == null) {
            return null;
        }
        return this.psdResult.getIdentifier();
    }

    /**
     * @description Gets the Patient ICN. Note this method restores leading zeros of the ICN
     * checksum so that the checksum is 6 characters long.
     *
     * @return the ICN in for "123456789V000111"
     */
    public String getICN() {
        IIdentifier id = getIdentifier();
        if (id == null) {
            return "";
        }
        // The ICN is normalized so that the part after V is at least six characters. Example:
        // "123456789V111" becomes "123456789V000111". A null ICN from the identifier gives "".
        return leftPadIcnChecksumWithZeros(id.getICN());
    }

    /**
     * @description Gets the DFN as returned from PSD
     *
     * @return the DFN or ""
     */
    public String getDFN() {
        IIdentifier id = getIdentifier();
        if (id == null) {
            return "";
        }
        // Passed through unchanged, so it may be null even when the identifier exists. Only a
        // missing identifier is mapped to "".
        return id.getDFN();
    }
    
    /**
     * @description Gets the SSN as returned from PSD which is not checked, verified or massaged 
     * in any way.
     *
     * @return the SSN
     */
    public String getSSN() {
        IIdentifier id = getIdentifier();
        if (id == null) {
            return "";
        }
        return id.getSSN();
    }
    
    /**
     * @description Gets the Full Name as returned from PSD which is not checked or verified or 
     * massaged in any way whatsoever.
     * 
     * @return The full name
     */
    public String getFullName() {
        IIdentifier id = this.getIdentifier();
        if (id == null) {
            return "";
        }
        return id.getFullName();
    }
    
    /**
     * @descrition Method to return the primary long id for matching patient records.
     * @return Long primary identifier
     */
    public String getPrimaryLongId() {
        IIdentifier id = this.getIdentifier();
        if (id == null) {
            return "";
        }
        return id.getPrimaryLongId();
    }
    
    /**
     * @descrition Method to return the primary short id for matching patient records.
     * @return Short primary identifier
     */
    public String getPrimaryShortId() {
        IIdentifier id = this.getIdentifier();
        if (id == null) {
            return "";
        }
        return id.getPrimaryShortId();
    }
    
    /**
     * @description Gets the date of birth as a java.util.Date.
     * 
     * @return the Date of birth or null (See method description for details)
     */
    public Date getDateOfBirth() {
        IIdentifier id = this.getIdentifier();
        if (id == null) {
            return null;
        }
        // Null is returned both when there is no identifier and when it has no birth date. Callers
        // cannot tell the two cases apart.
        IVistaDate vistaDate = id.getDateOfBirth();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets an array of address objects
     * 
     * @return an array of addresses
     */
    private IAddress[] getAddresses() {
        List addressList = null;
        if (this.psdResult == null) {
            // An empty array, never null, is the result when there is no PSD result or no address
            // TO. That makes getAddressCount() return 0 and getMainAddressIndex() return -1 in
            // those cases.
            return new IAddress[0];
        }
        
        IAddressDemographicsTO to = this.psdResult.getAddressDemographicsTO();
        if (to == null) {
            return new IAddress[0];
        }
        addressList = to.getAddresses();
        // The elements of the TO's list must be IAddress instances, or toArray throws
        // ArrayStoreException. The list itself must not be null, because it is dereferenced
        // without a check. The array is rebuilt on every call, so an index always refers to the
        // TO's list order at the time of that call.
        return (IAddress[])(IAddress[])addressList.toArray(new IAddress[addressList.size()]);
    }
    
    /**
     * @description Gets the number of address objects returned by PSD
     * 
     * @return the number of addresses retrieved
     */
    public int getAddressCount() {
        // The null check never fires, because getAddresses() returns an empty array when there is
        // no data. The count is therefore 0 in that case.
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return 0;
        }
        return addresses.length;
    }
    
    /**
     * @description Return the index of the main address
     * 
     * @return the index of the 'main' address or -1 (See method description for details)
     */
    public int getMainAddressIndex() {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return -1;
        }
        // Returns the first address of type MAIN in list order. The comparison is by identity, so
        // the address must carry the same AddressType.MAIN instance. With no MAIN address, or no
        // addresses at all, the result is -1, which must not be passed to the index getters below.
        for(int i = 0; i < addresses.length; i++) {
            if (addresses[i].getAddressType() == AddressType.MAIN) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @description Gets the type of the address at the specified index
     * 
     * @param index - an address index
     * @return the type of the address at the given index or "" (See method description for details)
     */
    public String getAddressType(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        // The index must lie in 0 to getAddressCount()-1. Otherwise the array access throws
        // ArrayIndexOutOfBoundsException, and this includes any index when there are no addresses.
        // The address type must be non-null for toString() to succeed.
        return addresses[index].getAddressType().toString();
    }

    /**
     * @description Gets the first line of the address at the specified index
     * 
     * @param index - an address index
     * @return the first address line or "" (See method description for details)
     */
    public String getAddrLine1(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        // Same precondition as every index getter here: 0 <= index < getAddressCount(), otherwise
        // ArrayIndexOutOfBoundsException. The value is passed through from the address as is, so
        // it may be null.
        return addresses[index].getAddrLine1();
    }

    /**
     * @description Gets the 2nd line of the address at the specified index
     * 
     * @param index - an address index
     * @return the second address line or "" (See method description for details)
     */
    public String getAddrLine2(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getAddrLine2();
    }

    /**
     * @description Gets the 3rd line of the address at the specified index
     * 
     * @param index - an address index
     * @return the third address line or "" (See method description for details)
     */
    public String getAddrLine3(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getAddrLine3();
    }
    
    /**
     * @descrition Gets the bad address indicator for the address at the specified index.
     * 
     * @param index - an address index
     * @return the bad address indicator or "" (See method description for details)
     */
    public String getBadAddressIndicator(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getBadAddressIndicator();
    }

    /**
     * @description Gets the city of the address at the specified index
     * 
     * @param index - an address index
     * @return the city or "" (See method description for details)
     */
    public String getCity(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getCity();
    }
    
    /**
     * 
     * @param index - an address index
     * @return the confidential address active flag or ""
     */
    public String getConfidentialAddressActive(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getConfidentialAddressActive();
    }

    /**
     * @description Gets the contact name of the address at the specified index
     * 
     * @param index - an address index
     * @return the contact name or "" (See method description for details)
     */
    public String getContactName(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getContactName();
    }

    /**
     * @description Gets the county of the address at the specified index
     * 
     * @param index - an address index
     * @return the county or "" (See method description for details)
     */
    public String getCounty(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getCounty();
    }
    
    /**
     * @description Gets the end date of the address at the specified index
     * 
     * @param index - an address index
     * @return the end date or null (See method description for details)
     */
    public Date getEndDate(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return null;
        }
        // A missing address TO gives an empty array, not null, so an out-of-range index throws
        // here before any null is returned. Null comes back only when the address exists but has
        // no end date.
        IVistaDate vistaDate = addresses[index].getEndDate();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the phone number of the address at the specified index
     * 
     * @param index - an address index
     * @return the phone number or "" (See method description for details)
     */
    public String getPhoneNumber(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getPhoneNumber();
    }

    /**
     * @description Gets the relationship to patient of the address at the specified index
     * 
     * @param index - an address index
     * @return the relationship to patient or "" (See method description for details)
     */
    public String getRelationshipToPatient(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getRelationshipToPatient();
    }

    /**
     * @description Gets the residence phone number of the address at the specified index
     * @param index - an address index
     * @return the residence phone number or "" (See method description for details)
     */
    public String getResidencePhoneNumber(int index) {
        IAddress[] addresses = this.getAddresses();
        // Unlike the other address getters, this one also tolerates a null array entry and a null
        // phone number, returning "" for both. An out-of-range index still throws.
        if ((addresses == null) || (addresses[index] == null) || (addresses[index].getResidencePhoneNumber() == null)) {
            return "";
        }
        return addresses[index].getResidencePhoneNumber();
    }

    /**
     * @description Gets the start date of the address at the specified index
     * 
     * @param index - an address index
     * @return the start date or null (See method description for details)
     */
    public Date getStartDate(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return null;
        }
        // As with getEndDate, null is returned only when the address at a valid index has no start
        // date.
        IVistaDate vistaDate = addresses[index].getStartDate();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the state of the address at the specified index
     * 
     * @param index - an address index
     * @return the state or "" (See method description for details)
     */
    public String getState(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getState();
    }

    /**
     * @description Gets the work phone number of the address at the specified index
     * 
     * @param index - an address index
     * @return the work phone number or "" (See method description for details)
     */
    public String getWorkPhoneNumber(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getWorkPhoneNumber();
    }

    /**
     * @description Gets the zip code of the address at the specified index
     * 
     * @param index - an address index
     * @return the zip code or "" (See method description for details)
     */
    public String getZipCode(int index) {
        IAddress[] addresses = this.getAddresses();
        if (addresses == null) {
            return "";
        }
        return addresses[index].getZipCode();
    }
    
    /**
     * @description This is a method to retrieve the basic demographics via PSD/PSS
     * 
     * @return an IPrimaryDemographicsTO object or null (See method description for details)
     */
    private IPrimaryDemographicsTO getPrimaryDemographicsTO() {
        if (this.psdResult == null) {
            return null;
        }
        return this.psdResult.getPrimaryDemographicsTO();
    }
    
    /**
     * @description Gets the age of the patient.
     * 
     * @return the age or -1 (See method description for details)
     */
    int getAge() {
        // Package-private. -1 means there is no primary demographics TO. Any value from the TO is
        // returned as is.
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return -1;
        }
        return to.getAge();
    }
    
    /**
     * @description Gets the date of death
     * 
     * @return the date of death or null (See method description for details)
     */
    public Date getDateOfDeath() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return null;
        }
        // Null here means either no demographics TO or no recorded death date.
        IVistaDate vistaDate = to.getDateOfDeath();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }
    
    /**
     * @description Gets a string with the name of the user who reported the patient's death
     * 
     * @return the name of the user who reported the death
     */
    public String getDeathEnteredBy() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getDeathEnteredBy();
    }
    
    /**
     * @description Gets the VPID of the user who reported the patient's death
     * 
     * @return the VPID
     */
    public String getDeathEnteredByVPID() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getDeathEnteredByVPID();
    }

    /**
     * @description Gets the gender of the patient (M/F) 
     * 
     * @return Gender
     */
    public String getGender() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getGender();
    }
    
    /**
     * @description Gets the martial status of a patient
     * 
     * @return the martial status of the patient
     */
    public String getMaritalStatus() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getMaritalStatus();
    }
    
    /**
     * @description Gets the religious preference of the patient
     * 
     * @return Gets the religious preference
     */
    public String getReligiousPref() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getReligiousPref();
    }
    
    /**
     * @description Gets the remarks entered about the patient
     * 
     * @return Patient remarks
     */
    public String getRemarks() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        // This fetches the primary demographics TO a second time instead of reusing the local.
        // Both calls read the same field, so the result is the same TO.
        return this.getPrimaryDemographicsTO().getRemarks();
    }
    
    /**
     * @description Gets the patient's security level (String)
     * 
     * @return the security level of the patient
     */
    public String getSecurityLevel() {
        IPrimaryDemographicsTO to = this.getPrimaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getSecurityLevel();
    }
    
    /**
     * @description Indicates whether the patient is a 'restricted patient'
     * 
     * @return true if patient is a restricted patient
     */
    public boolean isRestricted() {
        // The security level is "" when there is no demographics TO and may be null from the TO
        // itself. Both cases yield false.
        String securityLevel = this.getSecurityLevel();
        
        if (securityLevel == null) {
            return false;
        }
        else if (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("RESTRICTED")) {
            return true;
        }
        return false;
    }
    
    /**
     * @description Indicates whether the patient is a 'sensitive patient'
     * 
     * @return true if patient is a sensitive patient
     */
    public boolean isSensitive() {
        String securityLevel = this.getSecurityLevel();
        
        if (securityLevel == null) {
            return false;
        }
        else if (securityLevel.toUpperCase(Locale.ENGLISH).startsWith("SENSITIVE")) {
            return true;
        }
        return false;
    }

    /**
     * @description This is a method to retrieve the secondary level demographics.
     * @return secondary demographics TO or null
     */
    private ISecondaryDemographicsTO getSecondaryDemographicsTO() {
        if (this.psdResult == null) {
            return null;
        }
        return this.psdResult.getSecondaryDemographicsTO();
    }
    
    /**
     * @description Gets the date/time the patient's security level was assigned
     * 
     * @return The security change date time or null (See method description for details)
     */
    public Date getDateTimeSecurityAssigned() {
        ISecondaryDemographicsTO to = this.getSecondaryDemographicsTO();
        if (to == null) {
            return null;
        }
        // Null covers both a missing secondary TO and a missing assignment date.
        IVistaDate vistaDate = to.getDateTimeSecurityAssigned();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the patient's ethnicity at the specified index
     * 
     * @param index - an ethnicity index
     * @return the ethnicity at the given index or "" (See method description for details)
     */
    public String getEthnicity(int index) {
        ISecondaryDemographicsTO to = this.getSecondaryDemographicsTO();
        if (to == null) {
            return "";
        }
        // A negative index returns "" instead of throwing. An index at or past the list size still
        // throws IndexOutOfBoundsException. The list must be non-null and hold Ethnicity objects,
        // or the cast fails.
        if (index < 0) {
            return "";
        }
        List list = to.getEthnicities();
        if (list.size() < 1) {
            return "";
        }
        Ethnicity ethnicity = (Ethnicity)list.get(index);
        return ethnicity.getEthnicity();
    }
    
    /**
     * @description Gets the patient's race at the specified index
     * 
     * @param index - a race index
     * @return the race at the given index or "" (See method description for details)
     */
    public String getRace(int index) {
        ISecondaryDemographicsTO to = this.getSecondaryDemographicsTO();
        if (to == null) {
            return "";
        }
        // There is no negative-index guard here as there is in getEthnicity. On a non-empty list,
        // any index outside 0 to size-1 throws IndexOutOfBoundsException, and an empty list gives
        // "" for every index. The elements must be Race objects.
        List list = to.getRaces();
        if (list.size() < 1) {
            return "";
        }
        Race race = (Race)list.get(index);
        return race.getRace();
    }
    
    /**
     * @description Gets the user who assigned the patient's current security level.
     * 
     * @return The security assigned by id
     */
    public String getSecurityAssignedBy() {
        ISecondaryDemographicsTO to = this.getSecondaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getSecurityAssignedBy();
    }
    
    /**
     * @description Gets the source of the patient's security level assignment.
     * 
     * @return the security source
     */
    public String getSecuritySource() {
        ISecondaryDemographicsTO to = this.getSecondaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getSecuritySource();
    }

    /**
     * @description This is a method to retrieve the tertiary level demographics.
     * @return tertiary demographics TO or null
     */
    private ITertiaryDemographicsTO getTertiaryDemographicsTO() {
        if (this.psdResult == null) {
            return null;
        }
        return this.psdResult.getTertiaryDemographicsTO();
    }
    
    /**
     * @description Returns a java.util.List of aliased names.
     * 
     * @return list of aliased string names
     */
    public List getAliases() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            // A fresh empty list, so callers can iterate without a null check.
            return new ArrayList();
        }
        // A new list is built holding only the alias name strings, in the TO's iteration order.
        // Duplicates and null names are kept as they come. The TO's alias list must be non-null
        // and contain Alias objects.
        ArrayList list = new ArrayList();
        List aliasList = to.getAliases();
        Iterator aliases = aliasList.iterator();
        while (aliases.hasNext()) {
            
            Alias currentAlias = (Alias)aliases.next();
            list.add(currentAlias.getAliasName());
        }
        return list;
    }

    /**
    * @description Gets the name of the city at birth
    * 
    * @return the city or "" (See method description for details)
    */
    public String getCityOfBirth() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getCityOfBirth();
    }

    /**
     * @description Date and time the patient's record was entered
     * 
     * @return the date of record creation or null (See method description for details)
     */
    public Date getDatePatientEntered() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return null;
        }
        // Null covers both a missing tertiary TO and a missing entry date.
        IVistaDate vistaDate = to.getDatePatientEntered();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the baby's father name.  Only applies to newborns.
     * 
     * @return the baby's father name of ""
     */
    public String getFathersName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getFathersName();
    }

    /**
     * @description Gets the baby's mothers maiden name.  Only applies to newborns.
     * 
     * @return the baby's mothers maiden name or ""
     */
    public String getMothersMaidenName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getMothersMaidenName();
    }

    /**
     * @description Gets the baby's mothers name.  Only applies to newborns.
     * 
     * @return Mothers name or ""
     */
    public String getMothersName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getMothersName();
    }

    /**
     * @description Whether this newborn is part of a multiple birth.  Only applies to newborns.
     * 
     * @return A boolean stating whether this newborn is part of a multiple birth.
     */
    public boolean getMultipleBirthIndicator() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return false;
        }
        // False is the default when there is no tertiary TO, so it cannot be told apart from a
        // reported "not a multiple birth".
        return to.getMultipleBirthIndicator();
    }

    /**
     * @description Degree description (ex. "JD")
     * 
     * @return the degree or ""
     */
    public String getDegree() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        // getNameComponents() is dereferenced without a check. The tertiary TO must supply name
        // components whenever it is present, which applies to every name-part getter below.
        return to.getNameComponents().getDegree();
    }
    
    /**
     * @description Gets the patient's first name (ex. "Bob")
     * 
     * @return first name or ""
     */
    public String getFirstName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getNameComponents().getFirstName();
    }
    
    /**
     * @description Gets the patient's last name
     * 
     * @return last name or ""
     */
    public String getLastName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getNameComponents().getLastName();
    }
    
    /**
     * @description Gets the patient's middle name
     * 
     * @return the middle name or ""
     */
    public String getMiddleName() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getNameComponents().getMiddleName();
    }

    /**
     * @description Name prefix (ex. "Mr.")
     * 
     * @return the prefix or ""
     */
    public String getNamePrefix() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getNameComponents().getNamePrefix();
    }

    /**
     * @description Name suffix (ex. "Jr.")
     * 
     * @return the suffix or ""
     */
    public String getNameSuffix() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getNameComponents().getNameSuffix();
    }
    
    /**
     * @description Gets the patient's occupation
     * 
     * @return the occupation or ""
     */
    public String getOccupation() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getOccupation();
    }

    /**
     * @description Name of the state at birth
     * 
     * @return name of the state at birth or ""
     */
    public String getStateOfBirth() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getStateOfBirth();
    }
    
    /**
     * @description Gets the name of the user who entered the patient's record
     * 
     * @return the name
     */
    public String getWhoEnteredPatient() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getWhoEnteredPatient();
    }
    
    /**
     * @description Gets the VPID of the user who entered the patient's record.
     * 
     * @return vpid or ""
     */
    public String getWhoEnteredPatientVPID() {
        ITertiaryDemographicsTO to = this.getTertiaryDemographicsTO();
        if (to == null) {
            return "";
        }
        return to.getWhoEnteredPatientVPID();
    }
    
    /**
     * @description This is a method to retrieve enrollment and eligibility information  
     * for patient.
     * @return enrollment and eligibility TO or null
     */
    private IEnrollmentEligibilityTO getEnrollmentEligibilityTO() {
        if (this.psdResult == null) {
            return null;
        }
        return this.psdResult.getEnrollmentEligibilityTO();
    }

    /**
     * @description Gets the veteran's current claim number.  Only applies to veterans.
     * 
     * @return The Veteran's claim number or ""
     */
    public String getClaimNumber() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getClaimNumber();
    }

    /**
     * @description Gets the current means test status (ex. "Means Test Required") 
     * 
     * @return meanstest status or ""
     */
    public String getCurrentMeansTestStatus() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getCurrentMeansTestStatus();
    }

    /**
     * @description Gets the patient's eligibility status (ex. "Verification Pending")
     * 
     * @return eligibility status or ""
     */
    public String getEligibilityStatus() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getEligibilityStatus();
    }
    
    /**
     * @description This method returns the enrollment date.  Only applies to veterans.
     * @return the enrollment date for this veteran or null (See method description for details)
     */
    public Date getEnrollmentDate() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return null;
        }
        // Null covers both a missing enrollment TO and a missing enrollment date.
        IVistaDate vistaDate = to.getEnrollmentDate();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }
    
    /**
     * @description Gets the veteran's enrollment priority (ex. "Group 1: 0-50% S/C")
     * 
     * @return the enrollment priority or ""
     */
    public String getEnrollmentPriority() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getEnrollmentPriority();
    }
    
    /**
     * @description Gets the patient's enrollment status (ex. Incomplete Application)
     * 
     * @return the enrollment status or ""
     */
    public String getEnrollmentStatus() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getEnrollmentStatus();
    }
    
    /**
     * @description Gets the veteran's enrollment subgroup (ex. Group 4(g)).
     * Only applies to veterans.
     * 
     * @return enrollment subgroup or "".
     */
    public String getEnrollmentSubgroup() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getEnrollmentSubgroup();
    }
    
    /**
     * @description Gets the date the patient was deemed ineligible
     * 
     * @return date deemed ineligible or null (See method description for details)
     */
    public Date getIneligibleDate() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return null;
        }
        // Null covers both a missing enrollment TO and a missing ineligible date.
        IVistaDate vistaDate = to.getIneligibleDate();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }
    
    /**
     * @description Gets the reason the patient was deemed ineligible (ex. "No income threshold")
     * 
     * @return ineligible reason or ""
     */
    public String getIneligibleReason() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getIneligibleReason();
    }

    /**
     * @description Gets a java.util.List of the patient's eligibilities
     * 
     * @return list of patient eligibilities
     */
    public List getPatientEligibilities() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return new ArrayList();
        }
        // When the TO is present, its own list is returned, not one built here, so callers see
        // whatever the TO holds. When the TO is absent, a fresh empty list is returned, so callers
        // never get null from this level.
        return to.getPatientEligibilities();
    }

    /**
     * @description Gets the period of service (ex. "(GULF WAR 1991)")
     * 
     * @return period of service.
     */
    public String getPeriodOfService() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        // This reads the enrollment TO again instead of using the local. Both calls return the
        // same TO from the same field.
        return this.getEnrollmentEligibilityTO().getPeriodOfService();
    }

    /**
     * @description Gets the patient's primary eligibility. (ex. "DENTAL")
     * 
     * @return patient's primary eligibility or ""
     */
    public String getPrimaryEligibilityCode() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getPrimaryEligibilityCode();
    }
    
    /**
     * @description Gets a java.util.List of the patients rated disabilities
     * 
     * @return rated disabilities
     */
    public List getRatedDisabilities() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return new ArrayList();
        }
        // As with getPatientEligibilities, the TO's list is handed back as is when present.
        // Otherwise a new empty list is returned.
        return to.getRatedDisabilities();
    }

    /**
     * @description Gets the patient's service connected percentage.
     * 
     * @return service connected percentage (returns -1 if unknown)
     */
    public int getServiceConnectedPercentage() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return -1;
        }
        // -1 signals that there is no enrollment data. A real percentage from the TO is returned
        // untouched.
        return to.getServiceConnectedPercentage();
    }
    
    /**
     * @description Gets the patient's current spinal cord injury status
     * 
     * @return spinal cord injury status or ""
     */
    public String getSpinalCordInjuryStatus() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getSpinalCordInjuryStatus();
    }

    /**
     * @description Gets the patient's type (ex. "VETERAN")
     * 
     * @return patient's type or ""
     */
    public String getTypeOfPatient() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getTypeOfPatient();
    }
    
    /**
     * @description Gets the veteran's unemployability status.  Only applies to veterans.
     * 
     * @return veteran's unemployability status or ""
     */
    public String getUnemployable() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getUnemployable();
    }

    /**
     * @description Indicates whether the patient is service connected
     * @return patient is service connected
     */
    public boolean isServiceConnected() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return false;
        }
        // False is the default when there is no enrollment TO, so it is indistinguishable from a
        // reported false.
        return to.isServiceConnected();
    }

    /**
     * @description Indicates whether the patient is a veteran
     * @return patient is a veteran
     */
    public boolean isVeteran() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return false;
        }
        // False is also returned when there is no enrollment data at all.
        return to.isVeteran();
    }
    
    /**
     * @description Gets the veteran's Agent Orange exposure status
     * @return the agent orange exposure
     */
    public String getAgentOrangeExposure() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getAgentOrangeExposure();
    }
    
    /**
     * @description Gets the veteran's Agent Orange exposure status (Y/N/U)
     * @return a character representing the agent orange exposure (Y/N/U).
     */
    public char getAgentOrangeExposureChar() {
        String exposure = this.getAgentOrangeExposure();
        // Only a whole-word "yes" or "no", ignoring case, maps to Y or N. Everything else maps to
        // 'U', including "Y", "" and null, since equalsIgnoreCase(null) is false. So "YES" gives
        // 'Y' and "Yes, in country" gives 'U'.
        if ("yes".equalsIgnoreCase(exposure)) {
            return 'Y';
        }
        else if ("no".equalsIgnoreCase(exposure)) {
            return 'N';
        } else {
            return 'U'; // unknown
        }
    }
    
    /**
     * @description Gets the veteran's ionizing radiation exposure status
     * @return the ionizing radiation exposure
     */
    public String getIonizingRadiationExposure() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getIonizingRadiationExposure();
    }

    
    /**
     * @description Gets the veteran's Ionizing Radiation exposure status (Y/N/U)
     * @return a character representing the ionizing radiation exposure (Y/N/U).
     */
    public char getIonizingRadiationExposureChar() {
        String exposure = getIonizingRadiationExposure();
        // Same mapping as getAgentOrangeExposureChar: exact "yes"/"no" in any case, otherwise 'U'.
        // When there is no enrollment TO the string is "" and the result is 'U'.
        if ( "yes".equalsIgnoreCase(exposure) ) {
            return 'Y';
        }
        else if ( "no".equalsIgnoreCase(exposure) ) {
            return 'N';
        } else {
            return 'U'; // unknown
        }
    }
    
    /**
     * @description Gets the Veteran's other environmental contaminant exposure status
     */
    public String getEnvContaminantExposure() {
        IEnrollmentEligibilityTO to = this.getEnrollmentEligibilityTO();
        if (to == null) {
            return "";
        }
        return to.getEnvContaminantExposure();
    }
    
    /**
     * @description Gets the Veteran's other environmental contaminant exposure status (Y/N/U) as 
     *              a character.
     */
    public char getEnvContaminantExposureChar() {
        String exposure = getEnvContaminantExposure();
        // Same yes/no/unknown mapping as the other exposure flags. An absent enrollment TO yields
        // 'U'.
        if ( "yes".equalsIgnoreCase(exposure) ) {
            return 'Y';
        }
        else if ( "no".equalsIgnoreCase(exposure) ) {
            return 'N';
        } else {
            return 'U'; // unknown
        }
    }

    /**
     * @description This is a method to retrieve patient ADT information.
     * @return ADT information TO
     */
     private IADTTO getAdtInfo() {
         // Null here makes every ADT getter return "" or null.
         if (this.psdResult == null) {
             return null;
         }
         return this.psdResult.getADTTO();
     }
    
    /**
     * @description Gets the particular service in which the patient is an inpatient
     * @return the service or ""
     */
    public String getService() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getService();
    }

    /**
     * @description Gets the name of the ward in which this patient is an inpatient
     * @return the ward
     */
    public String getWardLocation() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getWardLocation();
    }

    /**
     * @description Gets the patient's room/bed location
     * @return room/bed location or ""
     */
    public String getRoomBed() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getRoomBed();
    }
    
    /**
     * @description Gets the treating specialty to which the patient is assigned
     * 
     * @return the treating specialty name or ""
     */
    public String getTreatingSpecialty() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getTreatingSpecialty();
    }

    /**
     * @description Gets the provider assigned to the patient
     * 
     * @return the provider or ""
     */
    public String getProvider() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getProvider();
    }

    /**
     * @description Gets the attending physician assigned to the patient
     * 
     * @return the physician or ""
     */
    public String getAttendingPhysician() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getAttendingPhysician();
    }

    /**
     * @description Gets the name of the ward to which the patient should return in the event the patient
     * leaves the ward on a temporary basis.
     * 
     * @return ward name or ""
     */
    public String getLodgerWardLocation() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return "";
        }
        return to.getLodgerWardLocation();
    }

    /**
     * @description Gets the date/time of the ADT change.  See getCurrentAdmission() for the date/time 
     * of admission.
     * 
     * @return date/time of the recent ADT transaction.
     */
    public Date getCurrentMovement() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return null;
        }
        // This is the most recent ADT transaction time, which may differ from the admission time
        // returned by getCurrentAdmission().
        IVistaDate vistaDate = to.getCurrentMovement();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the date/time of discharge
     * 
     * @return date/time of discharge
     */
    public Date getDischargeDate() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return null;
        }
        // Null covers both a missing ADT TO and a missing discharge date.
        IVistaDate vistaDate = to.getDischargeDate();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }

    /**
     * @description Gets the date time of admission
     * 
     * @return date/time of admission
     */
    public Date getCurrentAdmission() {
        IADTTO to = this.getAdtInfo();
        if (to == null) {
            return null;
        }
        // Null covers both a missing ADT TO and a missing admission date.
        IVistaDate vistaDate = to.getCurrentAdmission();
        if (vistaDate == null) {
            return null;
        }
        return vistaDate.getDate();
    }
    
    /**
     * @description Used to correct an ICN checksum with missing leading zeros. This method
     *              will put them back if needed.
     * @param icnFromPsc - The ICN returned from the PSC.
     * @return the ICN that has been fixed (if needed).
     */
    private static String leftPadIcnChecksumWithZeros( String icnFromPsc) {
        
        // Used only as a prefix for the debug log message, so the log names this class and method.
        String func = CLASS_NAME+".leftPadIcnChecksumWithZeros";
        if ( icnFromPsc == null ) 
            return "";

        // Split icn up into two parts
        String[] icnComponents = icnFromPsc.split("V");
        // The ICN is split on the letter V. Only the first two parts are used, so anything after a
        // second V is dropped from the result. Java's split discards trailing empty strings, so
        // "123456789V" yields one part and falls into this branch unchanged, as does an ICN with
        // no V at all. Null never reaches here because it was turned into "" above.
        if ( icnComponents.length < 2) {
            log.debug(func+" -> Found an ivalid ICN: \""+icnFromPsc+"\"");
            return icnFromPsc;
        }
        String icn = icnComponents[0];
        String checksum = icnComponents[1];
        
        // Left-pad the checksum with zeros
        if ( checksum.length() < 6 ) {
            while ( checksum.length() < 6 ) {
                checksum = "0" + checksum;
            }
        }
        
        // Stitch the icn back together and return
        return icn + "V" + checksum;
    }
    
}
