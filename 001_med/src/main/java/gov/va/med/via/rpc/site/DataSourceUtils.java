package gov.va.med.via.rpc.site;

/**
 * Finds the VistA data source of a site in the site table.
 */
public class DataSourceUtils
{
    private static final String VISTA_MODALITY = "HIS";

    private static SiteTable siteTable;

    private DataSourceUtils() {}

    /**
     * @return the site's data source of modality "HIS" (its VistA broker)
     * @throws SiteException when the site or its VistA data source is not in the site table
     */
    public static DataSource getDataSourceBySiteId(String siteId) throws SiteException
    {
        Site site = getSiteTable().getSite(siteId);
        DataSource src = site == null ? null : site.getDataSourceByModality(VISTA_MODALITY);
        if ( src == null )
        {
            throw new SiteException("No VistA data source for site " + siteId);
        }
        return src;
    }

    private static synchronized SiteTable getSiteTable() throws SiteException
    {
        if ( siteTable == null )
        {
            siteTable = new SiteTable();
        }
        return siteTable;
    }
}
