package gov.va.med.br.psd.psdInterface.db;

import gov.va.med.br.psd.psdInterface.common.Address;
import gov.va.med.br.psd.psdInterface.common.AddressType;
import gov.va.med.br.psd.psdInterface.exception.PatientServiceException;
import gov.va.med.br.psd.psdInterface.transfer.IPatientServiceTO;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data object for the patient's addresses: DataSet "AddressDemographics" with one row per address,
 * {@code <Address Row="n" Type="MAIN|TEMPORARY|NEXT OF KIN" .../>}, whose other attributes are named
 * as the getters of {@link Address} (AddrLine1, City, PhoneNumber, StartDate, ...).
 */
public class QueryAddressDemographicsDAO extends PatientServiceDAO
{
    private final String _dataSetName;
    private List _addresses = new ArrayList();

    public QueryAddressDemographicsDAO()
    {
        this("AddressDemographics");
    }

    /** @param dataSetName the DataSet whose Address rows are read */
    protected QueryAddressDemographicsDAO(String dataSetName)
    {
        _dataSetName = dataSetName;
    }

    public void parseXMLDocument(Document patientXML, IPatientServiceTO psto) throws PatientServiceException
    {
        for (Element row : getRows(getDataSet(patientXML, psto, _dataSetName), "Address"))
        {
            Address a = new Address();
            a.setAddressType(AddressType.getTypeForDescription(getValue(row, "Type")));
            a.setContactName(getValue(row, "ContactName"));
            a.setRelationshipToPatient(getValue(row, "RelationshipToPatient"));
            a.setAddrLine1(getValue(row, "AddrLine1"));
            a.setAddrLine2(getValue(row, "AddrLine2"));
            a.setAddrLine3(getValue(row, "AddrLine3"));
            a.setCity(getValue(row, "City"));
            a.setCounty(getValue(row, "County"));
            a.setState(getValue(row, "State"));
            a.setZipCode(getValue(row, "ZipCode"));
            a.setPhoneNumber(getValue(row, "PhoneNumber"));
            a.setResidencePhoneNumber(getValue(row, "ResidencePhoneNumber"));
            a.setWorkPhoneNumber(getValue(row, "WorkPhoneNumber"));
            a.setBadAddressIndicator(getValue(row, "BadAddressIndicator"));
            a.setConfidentialAddressActive(getValue(row, "ConfidentialAddressActive"));
            a.setStartDate(getDate(row, "StartDate"));
            a.setEndDate(getDate(row, "EndDate"));
            _addresses.add(a);
        }
    }

    /** @return the addresses (IAddress), in document order; never null */
    public List getAddresses()
    {
        return _addresses;
    }
}
