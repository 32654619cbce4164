/*
 * Loads a "|"-separated data file into stations, users, patients, FileMan file entries and patient
 * service records, then answers each RPC by name through the handler map, reading and updating the
 * per-connection Session. The sign-on RPCs (access/verify or token) set the session user and
 * default division, and the user-dependent RPCs fail with "Not signed on." until one of them
 * succeeds. Because add() looks up the station or user a record belongs to, intro, division, keys
 * and contexts lines must come after the station or user line they name.
 */
package standin.vista;

import gov.va.med.crypto.VistaKernelHash;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the VistA RPC broker stand-in: its data file (stations, users, patients, FileMan entries)
 * and the RPCs answered from it. Each RPC is one method registered in {@link #rpcs}.
 * <p>
 * Data file: one record per line, fields separated by "|", lines starting with "#" are comments:
 * <pre>
 * station|number|port|name|volume|uci|domain
 * intro|station|one line of the intro message
 * user|station|duz|access|verify|name|title|service|ssoTokenId
 * division|station|duz|ien|name|divisionStation|default (1 or 0)
 * keys|station|duz|KEY;KEY...
 * contexts|station|duz|CONTEXT;CONTEXT...
 * patient|station|dfn|name|ssn|dob (yyyy-mm-dd)|sex|icn
 * file|station|fileNumber|ien|.01 value
 * </pre>
 */
final class VistaData
{
    static final class Station
    {
        String number;
        int port;
        String name;
        String volume;
        String uci;
        String domain;
        final List<String> intro = new ArrayList<>();
    }

    static final class User
    {
        String duz;
        String access;
        String verify;
        String name;
        String title;
        String service;
        String token;
        final List<String[]> divisions = new ArrayList<>();
        final Set<String> keys = new LinkedHashSet<>();
        final Set<String> contexts = new LinkedHashSet<>();
    }

    /** Per-connection state: the signed-on user, created context and chosen division. */
    static final class Session
    {
        final Station station;
        final String device;
        User user;
        String context;
        String[] division;

        Session(Station station, String device)
        {
            this.station = station;
            this.device = device;
        }
    }

    /** An application error, sent as "\0\1" + message. */
    static final class Fault extends Exception
    {
        Fault(String message)
        {
            super(message);
        }
    }

    interface Rpc
    {
        String call(Session s, List<Object> params) throws Fault;
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    /** Keyed by station + "|" + duz. */
    final Map<String, User> users = new LinkedHashMap<>();
    /** Keyed by station + "|" + dfn; value: dfn, name, ssn, dob, sex, icn. */
    final Map<String, String[]> patients = new LinkedHashMap<>();
    /** Keyed by station + "|" + file number; values: ien, .01. */
    final Map<String, List<String[]>> files = new LinkedHashMap<>();
    /** Patient service records (PatientServiceRpcs), keyed by kind + "|" + station + "|" + dfn. */
    final Map<String, List<String[]>> patientService = new LinkedHashMap<>();

    private final Map<String, Rpc> rpcs = Map.ofEntries(
        Map.entry("XUS SIGNON SETUP", this::signonSetup),
        Map.entry("XUS AV CODE", this::avCode),
        Map.entry("XUS ESSO VALIDATE", this::essoValidate),
        Map.entry("XWB CREATE CONTEXT", this::createContext),
        Map.entry("XUS GET USER INFO", this::userInfo),
        Map.entry("XUS DIVISION GET", this::divisionGet),
        Map.entry("XUS DIVISION SET", this::divisionSet),
        Map.entry("XUS KEY CHECK", this::keyCheck),
        Map.entry("ORWPT SELECT", this::patientSelect),
        Map.entry("XUS INTRO MSG", (s, p) -> lines(s.station.intro)),
        Map.entry("ORWU DT", this::fileManNow),
        Map.entry("DDR LISTER", this::ddrLister),
        Map.entry("ANRV PATIENT SERVICE DATA", (s, p) -> PatientServiceRpcs.patientData(this, s, p)),
        Map.entry("XUS PROXY SIGNON", (s, p) -> VistaLinkRpcs.proxySignOn(this, s, p)),
        Map.entry("XWB IM HERE", (s, p) -> "1"),
        Map.entry("ANRVJ1_RPC_MAIN", (s, p) -> VistaLinkRpcs.fileManToXml(this, s, p)),
        Map.entry("DGRR PATIENT LOOKUP SEARCH", (s, p) -> VistaLinkRpcs.patientLookup(this, s, p)),
        Map.entry("ORWU NEWPERS", (s, p) -> VistaLinkRpcs.newPersons(this, s, p)),
        Map.entry("VAFCTFU CONVERT ICN TO DFN", (s, p) -> VistaLinkRpcs.icnToDfn(this, s, p)));

    /** Reads the data from a file path, or else from a class path resource of that name. */
    static VistaData load(String source) throws IOException
    {
        Path path = Path.of(source);
        List<String> lines;
        if ( Files.isRegularFile(path) )
        {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        }
        else
        {
            try ( InputStream in = VistaData.class.getClassLoader().getResourceAsStream(source) )
            {
                if ( in == null )
                {
                    throw new IOException("No VistA data file or resource " + source);
                }
                lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
            }
        }
        VistaData data = new VistaData();
        for (String line : lines)
        {
            if ( !line.isBlank() && !line.startsWith("#") )
            {
                data.add(line.split("\\|", -1));
            }
        }
        return data;
    }

    private void add(String[] f)
    {
        String id = f[1] + "|" + f[2];
        switch ( f[0] )
        {
            case "station" -> {
                Station st = new Station();
                st.number = f[1];
                st.port = Integer.parseInt(f[2]);
                st.name = f[3];
                st.volume = f[4];
                st.uci = f[5];
                st.domain = f[6];
                stations.put(st.number, st);
            }
            case "intro" -> stations.get(f[1]).intro.add(f[2]);
            case "user" -> {
                User u = new User();
                u.duz = f[2];
                u.access = f[3];
                u.verify = f[4];
                u.name = f[5];
                u.title = f[6];
                u.service = f[7];
                u.token = f[8];
                users.put(id, u);
            }
            case "division" -> users.get(id).divisions.add(new String[] {f[3], f[4], f[5], f[6]});
            case "keys" -> users.get(id).keys.addAll(List.of(f[3].split(";")));
            case "contexts" -> users.get(id).contexts.addAll(List.of(f[3].split(";")));
            case "patient" -> patients.put(id, new String[] {f[2], f[3], f[4], f[5], f[6], f[7]});
            case "file" -> files.computeIfAbsent(id, k -> new ArrayList<>()).add(new String[] {f[3], f[4]});
            case "demographics", "address", "eligibility", "disability", "adt" ->
                patientService.computeIfAbsent(f[0] + "|" + id, k -> new ArrayList<>()).add(f);
            default -> throw new IllegalArgumentException("Unknown VistA data record " + f[0]);
        }
    }

    String call(Session s, String rpc, List<Object> params) throws Fault
    {
        Rpc handler = rpcs.get(rpc);
        if ( handler == null )
        {
            throw new Fault("Remote Procedure '" + rpc + "' doesn't exist on the server.");
        }
        return handler.call(s, params);
    }

    private String signonSetup(Session s, List<Object> p)
    {
        Station st = s.station;
        return lines(List.of(st.name, st.volume, st.uci, s.device, "5", "0", st.domain, "0"));
    }

    private String avCode(Session s, List<Object> p)
    {
        String[] av = decrypt(literal(p, 0)).split(";", 2);
        s.user = null;
        for (User u : usersOf(s))
        {
            if ( av.length == 2 && !u.access.isEmpty() && u.access.equals(av[0]) && u.verify.equals(av[1]) )
            {
                return signOn(s, u);
            }
        }
        return lines(List.of("0", "0", "0", "Not a valid ACCESS CODE/VERIFY CODE pair."));
    }

    private String essoValidate(Session s, List<Object> p)
    {
        Map<String, String> chunks = list(p, 0);
        StringBuilder token = new StringBuilder();
        chunks.keySet().stream().sorted(Comparator.comparingInt(Integer::parseInt))
            .forEach(k -> token.append(chunks.get(k)));
        s.user = null;
        for (User u : usersOf(s))
        {
            if ( !u.token.isEmpty() && token.indexOf(u.token) >= 0 )
            {
                return signOn(s, u);
            }
        }
        return lines(List.of("0", "0", "0", "Access Denied: no user for this token"));
    }

    private String signOn(Session s, User u)
    {
        s.user = u;
        s.division = u.divisions.stream().filter(d -> "1".equals(d[3])).findFirst()
            .orElse(u.divisions.isEmpty() ? null : u.divisions.get(0));
        int hour = LocalDateTime.now().getHour();
        String greeting = "Good " + (hour < 12 ? "morning " : hour < 18 ? "afternoon " : "evening ") + standardName(u);
        return lines(List.of(u.duz, "0", "0", "", "0", "0", "1", greeting));
    }

    private String createContext(Session s, List<Object> p) throws Fault
    {
        String name = decrypt(literal(p, 0));
        if ( !user(s).contexts.contains(name) )
        {
            throw new Fault("The context '" + name + "' does not exist on server.");
        }
        s.context = name;
        return "1";
    }

    private String userInfo(Session s, List<Object> p) throws Fault
    {
        User u = user(s);
        String div = s.division == null ? "" : s.division[0] + "^" + s.division[1] + "^" + s.division[2];
        return lines(List.of(u.duz, u.name, standardName(u), div, u.title, u.service, "", "300"));
    }

    private String divisionGet(Session s, List<Object> p) throws Fault
    {
        List<String[]> divisions = user(s).divisions;
        List<String> out = new ArrayList<>();
        out.add(divisions.size() > 1 ? String.valueOf(divisions.size()) : "0");
        for (String[] d : divisions)
        {
            out.add(d[0] + "^" + d[1] + "^" + d[2] + "^" + ("1".equals(d[3]) ? "1" : ""));
        }
        return lines(out);
    }

    private String divisionSet(Session s, List<Object> p) throws Fault
    {
        String wanted = literal(p, 0);
        for (String[] d : user(s).divisions)
        {
            if ( wanted.equals("`" + d[0]) || wanted.equals(d[2]) )
            {
                s.division = d;
                return "1";
            }
        }
        return "0";
    }

    private String keyCheck(Session s, List<Object> p) throws Fault
    {
        User u = user(s);
        List<String> out = new ArrayList<>();
        for (String key : list(p, 0).values())
        {
            out.add(u.keys.contains(key) ? "1" : "0");
        }
        return lines(out);
    }

    private String patientSelect(Session s, List<Object> p)
    {
        String[] pt = patients.get(s.station.number + "|" + literal(p, 0));
        if ( pt == null )
        {
            return "-1^^^^";
        }
        return pt[1] + "^" + pt[4] + "^" + fileMan(LocalDate.parse(pt[3]).atStartOfDay(), false) + "^" + pt[2]
            + "^^^^^^^^^^^";
    }

    /**
     * In this stub only the argument "NOW" is recognized, adding hour and minute, and any other
     * argument gives today's date; VistA's ORWU DT instead evaluates a FileMan date expression
     * such as "T-1" or "NOW+2".
     */
    private String fileManNow(Session s, List<Object> p)
    {
        return fileMan(LocalDateTime.now(), "NOW".equalsIgnoreCase(literal(p, 0)));
    }

    /**
     * This stub reads only FILE from the list parameter and always returns every entry of that
     * file, sorted by its .01 value, with just the IEN and .01 columns; FileMan's DDR LISTER
     * instead returns the FIELDS asked for and stops after the NUMBER of entries requested.
     */
    private String ddrLister(Session s, List<Object> p)
    {
        String file = list(p, 0).get("FILE");
        List<String[]> entries = files.get(s.station.number + "|" + file);
        if ( entries == null )
        {
            return lines(List.of("[BEGIN_diERRORS]", "^1^^^Unknown file " + file, "[END_diERRORS]"));
        }
        List<String> out = new ArrayList<>(List.of("[Misc]", "MORE^0^0^", "[MAP]", "IEN^.01", "[BEGIN_diDATA]"));
        entries.stream().sorted(Comparator.comparing((String[] e) -> e[1])).forEach(e -> out.add(e[0] + "^" + e[1]));
        out.add("[END_diDATA]");
        return lines(out);
    }

    private List<User> usersOf(Session s)
    {
        List<User> list = new ArrayList<>();
        users.forEach((k, u) -> {
            if ( k.startsWith(s.station.number + "|") )
            {
                list.add(u);
            }
        });
        return list;
    }

    private static User user(Session s) throws Fault
    {
        if ( s.user == null )
        {
            throw new Fault("Not signed on.");
        }
        return s.user;
    }

    /** "LAST,FIRST MIDDLE" becomes "FIRST MIDDLE LAST". */
    private static String standardName(User u)
    {
        int comma = u.name.indexOf(',');
        return comma < 0 ? u.name : u.name.substring(comma + 1) + " " + u.name.substring(0, comma);
    }

    /** FileMan date YYYMMDD (year - 1700), with ".HHMM" when time is wanted. */
    private static String fileMan(LocalDateTime t, boolean withTime)
    {
        String date = String.format("%03d%02d%02d", t.getYear() - 1700, t.getMonthValue(), t.getDayOfMonth());
        return withTime ? date + String.format(".%02d%02d", t.getHour(), t.getMinute()) : date;
    }

    private static String decrypt(String hashed)
    {
        return hashed.isEmpty() ? "" : VistaKernelHash.decrypt(hashed);
    }

    private static String literal(List<Object> p, int i)
    {
        return i < p.size() && p.get(i) instanceof String v ? v : "";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> list(List<Object> p, int i)
    {
        return i < p.size() && p.get(i) instanceof Map ? (Map<String, String>)p.get(i) : Map.of();
    }

    private static String lines(List<String> lines)
    {
        return String.join("\r\n", lines);
    }
}
