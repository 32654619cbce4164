/*
 * Defines a patient service request. It carries the caller's security method, credential and
 * division, a patient identifier, a request type, a requested date and a list of requested
 * services. Callers fill it in through the setters and read it back through the getters.
 */
package gov.va.med.br.psd.psdInterface.delegate;

import gov.va.med.br.psd.psdInterface.common.IPatientId;
import gov.va.med.br.psd.psdInterface.common.IVistaDate;
import gov.va.med.br.psd.psdInterface.common.RequestType;
import gov.va.med.br.psd.psdInterface.common.RequestedServices;

import java.util.List;

public interface IPatientServiceRequest {
	// /
	// / Security method
	// /
	String getSecurityMethod();

	void setSecurityMethod(String secMethod);

	// /
	// / User credential
	// /
	String getUserCredential();

	void setUserCredential(String userCred);

	// /
	// / User Division
	// /
	String getUserDivision();

	/**
	 * The requested date is available both as a date object and as separate month, day and year
	 * ints, and nothing here keeps the two forms in step.
	 */
	IVistaDate getRequestedDate();

	int getRequestedDateMonth();

	int getRequestedDateDay();

	int getRequestedDateYear();

	void setUserDivision(String userDiv);

	// /
	// / Patient Identifier
	// /
	IPatientId getPatientIdentifier();

	void setPatientIdentifier(IPatientId id);

	// /
	// / Request Type
	// /
	RequestType getRequestType();

	void setRequestType(RequestType type);

	void setRequestedDate(IVistaDate date);

	void setRequestedDateMonth(int month);

	void setRequestedDateDay(int day);

	void setRequestedDateYear(int year);

	// /
	// / List of requested services
	// /
	int getRequestedServicesSize();

	/**
	 * The list is raw-typed, so element types are not checked at compile time.
	 */
	List getRequestedServicesList();

	/**
	 * The index selects a position in the requested-services list.
	 */
	RequestedServices getRequestedService(int index);

	void setRequestedServicesList(List services);

	void addRequestedService(RequestedServices service);

	String toString();
}
