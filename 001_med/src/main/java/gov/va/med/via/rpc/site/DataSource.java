package gov.va.med.via.rpc.site;

import gov.va.med.via.rpc.KeyValuePair;

/**
 * Where one kind of data of a site is served: the site (id and name), host and port, modality
 * (e.g. "HIS") and protocol ("VISTA" for a VistA broker).
 */
public class DataSource
{
    private final KeyValuePair<String, String> siteId;

    private final String provider;

    private final int port;

    private final String modality;

    private final String protocol;

    public DataSource(KeyValuePair<String, String> siteId, String provider, int port, String modality,
                      String protocol)
    {
        this.siteId = siteId;
        this.provider = provider;
        this.port = port;
        this.modality = modality;
        this.protocol = protocol;
    }

    /**
     * @return site id (station number) to site name
     */
    public KeyValuePair<String, String> getSiteId()
    {
        return siteId;
    }

    /**
     * @return host name or IP address
     */
    public String getProvider()
    {
        return provider;
    }

    /**
     * @return the port, -1 when there is no broker
     */
    public int getPort()
    {
        return port;
    }

    public String getModality()
    {
        return modality;
    }

    public String getProtocol()
    {
        return protocol;
    }
}
