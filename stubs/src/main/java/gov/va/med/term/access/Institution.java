package gov.va.med.term.access;

import java.io.Serializable;

/**
 * Stand-in for the SDS terminology library's institution (not served by any registry): an
 * institution known by its station number, read by {@link #factory} from the data file
 * /sds/institutions.txt.
 */
public interface Institution extends Serializable
{
    InstitutionFactory factory = new InstitutionFactory();

    Long getId();

    String getKeyString();

    String getName();

    String getStationNumber();

    /**
     * @return the parent institution (e.g. the medical center of a clinic), or null
     */
    Institution getParent();
}
