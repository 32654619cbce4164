package gov.va.med.br.psd.psdInterface.common;

/**
 * The groups of patient data a patient service request can ask for. The description of each is
 * the name of its DataSet in the patient service document.
 */
public class RequestedServices extends PSIntEnumeration
{
    private static final long serialVersionUID = 1L;

    private RequestedServices(int id, String desc)
    {
        super(desc, id);
    }

    public static final RequestedServices PRIMARY_DEMOGRAPHICS = new RequestedServices(1, "PrimaryDemographics");
    public static final RequestedServices SECONDARY_DEMOGRAPHICS = new RequestedServices(2, "SecondaryDemographics");
    public static final RequestedServices TERTIARY_DEMOGRAPHICS = new RequestedServices(3, "TertiaryDemographics");
    public static final RequestedServices ADDRESS_DEMOGRAPHICS = new RequestedServices(4, "AddressDemographics");
    public static final RequestedServices CONTACT_DEMOGRAPHICS = new RequestedServices(5, "ContactDemographics");
    public static final RequestedServices ENROLLMENT_ELIGIBILITY = new RequestedServices(6, "EnrollmentEligibility");
    public static final RequestedServices ADT = new RequestedServices(7, "ADT");
}
