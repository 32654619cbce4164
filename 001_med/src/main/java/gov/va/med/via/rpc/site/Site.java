package gov.va.med.via.rpc.site;

import java.util.ArrayList;
import java.util.List;

/**
 * A site of the site table with its data sources.
 */
public class Site
{
    private final List<DataSource> dataSources = new ArrayList<>();

    void addDataSource(DataSource dataSource)
    {
        dataSources.add(dataSource);
    }

    /**
     * @return the first data source of the given modality, or null
     */
    public DataSource getDataSourceByModality(String modality)
    {
        for (DataSource src : dataSources)
        {
            if ( src.getModality().equals(modality) )
            {
                return src;
            }
        }
        return null;
    }
}
