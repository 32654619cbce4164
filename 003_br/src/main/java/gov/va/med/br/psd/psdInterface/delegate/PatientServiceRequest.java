package gov.va.med.br.psd.psdInterface.delegate;

import gov.va.med.br.psd.psdInterface.common.IPatientId;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.RequestType;
import gov.va.med.br.psd.psdInterface.common.RequestedServices;
import gov.va.med.br.psd.psdInterface.common.StringAndListTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request values carried through the delegate layer. String fields start as "" and object fields
 * start as null, so an unset value reads as empty or null rather than failing.
 */
public class PatientServiceRequest implements Serializable,
    IPatientServiceRequest {
  /** Generated serial version id */
  private static final long serialVersionUID = 1L;
  /**
   * Site of interest.
   */
  private String _siteOfInterest = "";
  /**
   * Security Method.
   */
  private String _securityMethod = "";
  /**
   * Ldap Service Name.
   */
  private String _ldapServiceName = "";
  /**
   * Distinguished Name.
   */
  private String _distinguishedName = "";
  /**
   * Generic Id.
   */
  private String _genericId = "";
  /**
   * User Credential.
   */
  private String _userCredential = "";
  /**
   * User Division.
   */
  private String _userDivision = "";

  /**
   * PatientIdentifier.
   */
  private IPatientId _patientIdentifier = null;
  /**
   * Request Type.
   */
  private RequestType _requestType = null;
  /**
   * List of RequestService.
   */
  private List _requestedServices = null;

  /**
   * The three date parts default to 0 when unset. They are stored apart from _requestedDate and
   * _requestedFileManDate, and setting one form never updates the others.
   */
  private int _requestedDateMonth = 0; // Month to request.
  private int _requestedDateDay = 0; // Day to request.
  private int _requestedDateYear = 0; // Year to request.
	
	private IVistaDate _requestedDate = null;
  /**
   * A separate string form of the requested date. Only its own getter and setter touch it, and
   * toString leaves it out.
   */
  private String _requestedFileManDate = "";
  
	/**
	 * String getters pass the field through getNonNullString. toString reads the raw fields
	 * instead.
	 */
	public String getSecurityMethod() {
		return StringAndListTools.getNonNullString(_securityMethod);
	}
		
	public void setSecurityMethod(String secMethod) {
		_securityMethod = secMethod;
	}
	
	public String getUserCredential() {
		return StringAndListTools.getNonNullString(_userCredential);
	}
	
	public IVistaDate getRequestedDate() { 
		return _requestedDate;
	}
	public String getRequestedFileManDate() {
    return _requestedFileManDate;
  }

  public int getRequestedDateMonth() {
		return _requestedDateMonth;
	}
	public int getRequestedDateDay() {
		return _requestedDateDay;
	}
	public int getRequestedDateYear() {
		return _requestedDateYear;
	}

	public void setUserCredential(String userCred) {
		_userCredential = userCred;
	}
	
	public String getUserDivision() {
		return StringAndListTools.getNonNullString(_userDivision);
	}
	
	public void setUserDivision(String userDiv) {
		_userDivision = userDiv;
	}
	/***************************************************************************
	 * Allow the caller to get the patient identifier.
	 * 
	 * @return An IPatientId object containing the patient identifier.
	 */
	public IPatientId getPatientIdentifier() {
		return _patientIdentifier;
	}

	/***************************************************************************
	 * Allow the caller to set the patient identifier.
	 * 
	 * @param id
	 *            An IPatientId object containing the patient identifier.
	 */
	public void setPatientIdentifier(IPatientId id) {
		_patientIdentifier = id;
	}

	/***************************************************************************
	 * Allow the caller to get the remote request type.
	 * 
	 * @return A RequestType object containing the remote request type.
	 */
	public RequestType getRequestType() {
		return _requestType;
	}

	/***************************************************************************
	 * Allow the caller to set the remote request type.
	 * 
	 * @param type
	 *            A RequestType object containing the remote request type.
	 */
	public void setRequestType(RequestType type) {
		_requestType = type;
	}

	/***************************************************************************
	 * Allow the caller to set the date to be requested.
	 * 
	 * @param date
	 *            An IVistaDate object containing the date of interest.
	 */

	public void setRequestedDate(IVistaDate date) {
		_requestedDate = date;
	}
	/**
	 * Not part of IPatientServiceRequest, so callers holding only the interface cannot reach this
	 * value.
	 */
	public void setRequestedFileManDate(String date) {
    _requestedFileManDate = date;
  }
	public void setRequestedDateMonth(int month) {
		_requestedDateMonth = month;
	}
	public void setRequestedDateDay(int day) {
		_requestedDateDay = day;
	}
	public void setRequestedDateYear(int year) {
		_requestedDateYear = year;
	}

	/***************************************************************************
	 * Allow the caller to get the size of the list of requested services to be
	 * provided.
	 * 
	 * @return An int value containing the size of the list.
	 */
	public int getRequestedServicesSize() {
		return StringAndListTools.getListSize(_requestedServices);
	}

	/***************************************************************************
	 * Allow the caller to get the list of requested services to be provided.
	 * 
	 * @return A List object containing the RequestedService objects.
	 */
	public List getRequestedServicesList() {
		// Returns the stored reference itself. It is null until a list is set or a first service
		// is added.
		return _requestedServices;
	}

	/***************************************************************************
	 * Allow the caller to get a requested service.
	 * 
	 * @param index
	 *            An int value containing the index of the service requested.
	 * 
	 * @return A RequestedServices object containing the appropriate service.
	 */
	public RequestedServices getRequestedService(int index) {
		return (RequestedServices) StringAndListTools.getListElement(
				_requestedServices, index);
	}

	/***************************************************************************
	 * Allow the caller to set the list of requested services to be provided.
	 * 
	 * @param services
	 *            A List object containing the RequestedService objects.
	 */
	public void setRequestedServicesList(List services) {
		// Stores the caller's list as given, with no copy. Later calls to addRequestedService
		// append to that same list, so the caller sees the additions.
		_requestedServices = services;
	}

	/***************************************************************************
	 * Allow the caller to add a requested service to the request.
	 * 
	 * @param service
	 *            A RequestedServices object to be added to the present list.
	 */
	public void addRequestedService(RequestedServices service) {
		// The list is created on first add. Adding works even when no list was ever set.
		if (_requestedServices == null) {
			_requestedServices = new ArrayList();
		}
		_requestedServices.add(service);
	}

	/***************************************************************************
	 * Allow the caller to get a string representation of this object.
	 * 
	 * @return A String object containing the string representation.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Fields holding "" are left out of the output. The requested services follow with no line
		// break between them. Month, day and year are always printed, even when they are still 0.
		if (_securityMethod != null && !_securityMethod.equals("")) {
			sb.append(" Security Method: " + _securityMethod + "\n");
		}
		if (!_ldapServiceName.equals("")) {
			sb.append(" LDAP Service Name: " + _ldapServiceName + "\n");
		}
		if (!_distinguishedName.equals("")) {
			sb.append(" Distinguished Name: " + _distinguishedName + "\n");
		}
		if (!_genericId.equals("")) {
			sb.append(" Generic Id: " + _genericId + "\n");
		}
		if (_userCredential != null && !_userCredential.equals("")) {
			sb.append(" User Credential: " + _userCredential + "\n");
		}
		if (_userDivision != null && !_userDivision.equals("")) {
			sb.append(" User Division: " + _userDivision + "\n");
		}
		// The request type is labelled "EJB" and shown by its description.
		if (_requestType != null) {
			sb.append(" EJB: " + _requestType.getDescription() + "\n");
		}
		if (_patientIdentifier != null) {
			sb.append(" Patient Id: " + _patientIdentifier.toString() + "\n");
		}
		if (_requestedServices != null) {
			Iterator iter = _requestedServices.iterator();
			while (iter.hasNext()) {
				sb.append(" Requested Service: "
						+ (RequestedServices) iter.next());
			}
		}

		sb.append(" Requested Date Month: " + _requestedDateMonth + "\n");
		sb.append(" Requested Date Day: " + _requestedDateDay + "\n");
		sb.append(" Requested Date Year: " + _requestedDateYear + "\n");

		return sb.toString();
	}

	private static Logger _logger = LogManager.getLogger(PatientServiceRequest.class); 
}
