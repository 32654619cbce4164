package gov.va.med.term.access;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDS terminology library's institution factory: reads the class path data file
 * /sds/institutions.txt once, one institution a line, "station|id|name|parent station" ('#' starts
 * a comment line).
 */
public class InstitutionFactory
{
    private static final String DATA_FILE = "/sds/institutions.txt";

    private final Map<String, Institution> byStation = new HashMap<>();
    private final Map<Long, Institution> byId = new HashMap<>();

    InstitutionFactory()
    {
        InputStream in = InstitutionFactory.class.getResourceAsStream(DATA_FILE);
        if ( in == null )
        {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ( (line = reader.readLine()) != null )
            {
                if ( line.isBlank() || line.startsWith("#") )
                {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                Record record = new Record(f[0], Long.valueOf(f[1]), f[2], f[3]);
                byStation.put(f[0], record);
                byId.put(record.getId(), record);
            }
        }
        catch ( IOException e )
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the institution with this station number, or null
     */
    public Institution obtainByStationNumber(String stationNumber)
    {
        return byStation.get(stationNumber);
    }

    /**
     * @return the institution with this id (key), or null
     */
    public Institution obtainById(Long id)
    {
        return byId.get(id);
    }

    private static final class Record implements Institution
    {
        private static final long serialVersionUID = 1L;

        private final String stationNumber;
        private final Long id;
        private final String name;
        private final String parentStation;

        Record(String stationNumber, Long id, String name, String parentStation)
        {
            this.stationNumber = stationNumber;
            this.id = id;
            this.name = name;
            this.parentStation = parentStation;
        }

        public Long getId()
        {
            return id;
        }

        public String getKeyString()
        {
            return String.valueOf(id);
        }

        public String getName()
        {
            return name;
        }

        public String getStationNumber()
        {
            return stationNumber;
        }

        public Institution getParent()
        {
            return parentStation.isEmpty() ? null : factory.obtainByStationNumber(parentStation);
        }
    }
}
