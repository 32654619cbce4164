package gov.va.med.term.access.readonly;

import gov.va.med.term.access.Institution;

import java.io.Serializable;

/**
 * Stand-in for the SDS terminology library's read-only institution (not served by any registry):
 * a serialisable copy of an {@link Institution} of the stand-in's data file /sds/institutions.txt,
 * its parent chain copied with it, so it needs no lookup once made.
 */
public class ReadonlyInstitution implements Institution
{
    private static final long serialVersionUID = 1L;

    private final Key key;
    private final String name;
    private final String stationNumber;
    private final ReadonlyInstitution parent;

    public ReadonlyInstitution(Institution institution)
    {
        this.key = new Key(institution.getId());
        this.name = institution.getName();
        this.stationNumber = institution.getStationNumber();
        Institution source = institution.getParent();
        this.parent = source == null ? null : new ReadonlyInstitution(source);
    }

    public Long getId()
    {
        return key.getId();
    }

    public String getKeyString()
    {
        return String.valueOf(key.getId());
    }

    public String getName()
    {
        return name;
    }

    public String getStationNumber()
    {
        return stationNumber;
    }

    public ReadonlyInstitution getParent()
    {
        return parent;
    }

    /**
     * The key (id) of an institution.
     */
    public static class Key implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final Long id;

        public Key(Long id)
        {
            this.id = id;
        }

        public Long getId()
        {
            return id;
        }
    }
}
