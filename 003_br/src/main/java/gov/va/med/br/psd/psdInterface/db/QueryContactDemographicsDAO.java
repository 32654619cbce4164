package gov.va.med.br.psd.psdInterface.db;

/**
 * Data object for the addresses of the patient's contact persons: DataSet "ContactDemographics",
 * with the Address rows of {@link QueryAddressDemographicsDAO} (ContactName and
 * RelationshipToPatient filled).
 */
public class QueryContactDemographicsDAO extends QueryAddressDemographicsDAO
{
    public QueryContactDemographicsDAO()
    {
        super("ContactDemographics");
    }
}
