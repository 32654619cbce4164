/*
 * Parses the class path XML once, in the constructor, into a map from site id to Site, where each
 * site element yields one Site and each of its nested dataSource elements a DataSource sharing the
 * site's id and name pair. getSite is then a plain map lookup. Any failure while reading or
 * parsing is wrapped in a single SiteException, so a table is either fully built or not built at
 * all.
 */
package gov.va.med.via.rpc.site;

import gov.va.med.via.rpc.KeyValuePair;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The sites known to the application, read from the class path resource /siteTable.xml:
 * <pre>
 * &lt;sites&gt;
 *   &lt;site id="442" name="CHEYENNE VAMC"&gt;
 *     &lt;dataSource provider="127.0.0.1" port="19442" modality="HIS" protocol="VISTA"/&gt;
 *   &lt;/site&gt;
 * &lt;/sites&gt;
 * </pre>
 */
public class SiteTable
{
    private static final String SITE_TABLE_FILE = "/siteTable.xml";

    private final Map<String, Site> sites = new HashMap<>();

    public SiteTable() throws SiteException
    {
        // When the resource is absent the stream is null and parse rejects it with an
        // IllegalArgumentException, which the catch below turns into a SiteException.
        try (InputStream input = SiteTable.class.getResourceAsStream(SITE_TABLE_FILE))
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A document carrying a DOCTYPE then fails to parse, and a parser without this feature
            // fails here; both end in SiteException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(input);
            // Matches site elements at any depth, in document order.
            NodeList siteNodes = document.getElementsByTagName("site");
            for (int i = 0;i < siteNodes.getLength();i++)
            {
                Element siteNode = (Element)siteNodes.item(i);
                KeyValuePair<String, String> siteId = new KeyValuePair<>(siteNode.getAttribute("id"),
                        siteNode.getAttribute("name"));
                Site site = new Site();
                NodeList srcNodes = siteNode.getElementsByTagName("dataSource");
                for (int j = 0;j < srcNodes.getLength();j++)
                {
                    Element src = (Element)srcNodes.item(j);
                    // getAttribute gives "" for a missing attribute, so a dataSource without a
                    // port fails parseInt and the whole table fails; a missing modality gives "",
                    // which never matches "HIS".
                    site.addDataSource(new DataSource(siteId, src.getAttribute("provider"),
                            Integer.parseInt(src.getAttribute("port")), src.getAttribute("modality"),
                            src.getAttribute("protocol")));
                }
                // A repeated site id replaces the earlier site.
                sites.put(siteId.getKey(), site);
            }
        }
        catch ( Exception e )
        {
            throw new SiteException("Unable to read the site table " + SITE_TABLE_FILE, e);
        }
    }

    /**
     * @return the site, or null when the table has no such site
     */
    public Site getSite(String siteId)
    {
        return sites.get(siteId);
    }
}
