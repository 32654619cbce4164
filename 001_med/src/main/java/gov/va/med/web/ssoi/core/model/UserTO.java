/*
 * Holds one user's record as a JAXB-mapped transfer object, bound through its fields in the fixed
 * element order given by propOrder. Most values are plain strings with simple getters and setters.
 * The ids value nests TaggedText entries inside a TaggedTextArray, and divisions wraps a list of
 * Division objects that is created on first read.
 */
package gov.va.med.web.ssoi.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * User API TransferObject
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userTO", propOrder = {
    "id",
    "name",
    "ssn",
    "duz",
    "siteId",
    "office",
    "phone",
    "pager",
    "service",
    "title",
    "orderRole",
    "userClass",
    "greeting",
    "siteMessage",
    "ids",
    "emailAddress",
    "username",
    "vistaDUZ",
    "divisions"
})
public class UserTO extends AbstractTO implements Serializable {

	protected String id;
	protected String name;
	// The XML element is named "SSN" rather than the field name, while propOrder still lists the
	// Java field name "ssn".
	@XmlElement(name = "SSN")
	protected String ssn;
	// The element is named "DUZ" in the XML; this is a different element from vistaDUZ, which
	// keeps its field name.
	@XmlElement(name = "DUZ")
	protected String duz;
	protected String siteId;
	protected String office;
	protected String phone;
	protected String pager;
	protected String service;
	protected String title;
	protected String orderRole;
	protected String userClass;
	protected String greeting;
	protected String siteMessage;
	// Holds tagged texts nested two levels down, as ids.getResults().getTaggedText(); either level
	// may be null until it is set or unmarshalled.
	protected TaggedTextArray ids;
	protected String emailAddress;
	protected String username;
	protected String vistaDUZ;
	protected Divisions divisions;


	public String getId() {
		return id;
	}

	public void setId(String value) {
		id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	// With FIELD access JAXB reads and writes the field directly, so the upper-case accessor names
	// do not change the element names.
	public String getSSN() {
		return ssn;
	}

	public void setSSN(String value) {
		ssn = value;
	}

	public String getDUZ() {
		return duz;
	}

	public void setDUZ(String value) {
		duz = value;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String value) {
		siteId = value;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String value) {
		office = value;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String value) {
		phone = value;
	}

	public String getPager() {
		return pager;
	}

	public void setPager(String value) {
		pager = value;
	}

	public String getService() {
		return service;
	}

	public void setService(String value) {
		service = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getOrderRole() {
		return orderRole;
	}

	public void setOrderRole(String value) {
		orderRole = value;
	}

	public String getUserClass() {
		return userClass;
	}

	public void setUserClass(String value) {
		userClass = value;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String value) {
		greeting = value;
	}

	public String getSiteMessage() {
		return siteMessage;
	}

	public void setSiteMessage(String value) {
		siteMessage = value;
	}

	public TaggedTextArray getIds() {
		return ids;
	}

	public void setIds(TaggedTextArray value) {
		ids = value;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String value) {
		emailAddress = value;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		username = value;
	}

	public String getVistaDUZ() {
		return vistaDUZ;
	}

	public void setVistaDUZ(String value) {
		vistaDUZ = value;
	}

	// Returns null when no divisions were set or unmarshalled; the list inside is lazy, but this
	// wrapper is not.
	public Divisions getDivisions() {
		return divisions;
	}

	public void setDivisions(Divisions value) {
		divisions = value;
	}


	/**
	 * <p>Java class for anonymous complex type.
	 * <p/>
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * <p/>
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="{}division" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "division"
	})
	public static class Divisions implements Serializable {

		// Stays null until read or filled; JAXB with FIELD access can assign it directly during
		// unmarshalling.
		protected List<Division> division;


		// Never returns null: the first call stores a new empty list. Callers get the live list
		// and add divisions to it directly, since there is no setter.
		public List<Division> getDivision() {
			if (division == null) {
				division = new ArrayList<Division>();
			}
			return this.division;
		}

	}

}
