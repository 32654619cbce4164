package standin.vista;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the VistA RPC broker stand-in: the RPCs that the VistALink stand-in
 * ({@code gov.va.med.vistalink.adapter.cci.VistaLinkConnection}) carries for the application,
 * answered from the data file of {@link VistaData}:
 * <ul>
 * <li>XUS PROXY SIGNON (proxy user name, DUZ): signs the session on as the application proxy, a
 * user of the station without access/verify codes; with a DUZ the session then runs as that user of
 * the station, vouched for by the proxy. Reply: the DUZ the session runs as.</li>
 * <li>ANRVJ1_RPC_MAIN ("GETDATA", file name or number, ""): the FileMan file as XML,
 * {@code <FILE NUMBER="n" NAME="name"><ENTRY IEN="i"><FIELD NUMBER="f">value</FIELD>...</ENTRY>...</FILE>}.
 * A name is found in file 1 (FILE: IEN = file number, .01 = name). File 2 (PATIENT) comes from the
 * patient records (.01 name, .02 sex, .03 date of birth, .09 SSN, 991.01 ICN), other files from the
 * file records (.01). Errors: "-1^text".</li>
 * <li>DGRR PATIENT LOOKUP SEARCH (list: SEARCH_VALUE, MAX_PATIENTS, ...): the station's patients
 * whose SSN is the 9-digit value, or whose last name starts with the letter and SSN ends with the
 * 4 digits of a value like "Z0100", or else whose name starts with the value (2 characters at
 * least), by name, at most MAX_PATIENTS. Reply (no DOCTYPE):
 * {@code <patients><patient icn="" dfn="" name="LAST,FIRST" ssn="" gender="M" sensitive="0|1"/>...<error>text</error></patients>}.</li>
 * <li>ORWU NEWPERS (name): the station's users whose name starts with the value, by name, one line
 * each: DUZ^NAME^TITLE.</li>
 * <li>VAFCTFU CONVERT ICN TO DFN (ICN): the DFN of the station's patient with that ICN, or
 * "-1^ICN NOT FOUND".</li>
 * </ul>
 */
final class VistaLinkRpcs
{
    private VistaLinkRpcs()
    {
    }

    static String proxySignOn(VistaData data, VistaData.Session s, List<Object> p) throws VistaData.Fault
    {
        String proxyName = literal(p, 0);
        VistaData.User proxy = usersOf(data, s).stream()
            .filter(u -> u.access.isEmpty() && u.name.equals(proxyName)).findFirst()
            .orElseThrow(() -> new VistaData.Fault("'" + proxyName + "' is not an application proxy of this system."));
        String duz = literal(p, 1);
        VistaData.User user = duz.isEmpty() ? proxy : data.users.get(s.station.number + "|" + duz);
        if ( user == null )
        {
            throw new VistaData.Fault("No user with DUZ " + duz + " on this system.");
        }
        s.user = user;
        s.division = user.divisions.stream().filter(d -> "1".equals(d[3])).findFirst()
            .orElse(user.divisions.isEmpty() ? null : user.divisions.get(0));
        return user.duz;
    }

    static String fileManToXml(VistaData data, VistaData.Session s, List<Object> p)
    {
        if ( !"GETDATA".equals(literal(p, 0)) )
        {
            return "-1^Unknown action " + literal(p, 0);
        }
        String wanted = literal(p, 1).trim();
        String number = wanted;
        String name = "";
        for (String[] f : data.files.getOrDefault(s.station.number + "|1", List.of()))
        {
            if ( f[1].equalsIgnoreCase(wanted) || f[0].equals(wanted) )
            {
                number = f[0];
                name = f[1];
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FILE NUMBER=\"")
            .append(esc(number)).append("\" NAME=\"").append(esc(name)).append("\">\n");
        if ( "2".equals(number) )
        {
            for (String[] pt : patientsOf(data, s))
            {
                entry(xml, pt[0], ".01", pt[1], ".02", pt[4], ".03", pt[3], ".09", pt[2], "991.01", pt[5]);
            }
        }
        else
        {
            List<String[]> entries = data.files.get(s.station.number + "|" + number);
            if ( entries == null )
            {
                return "-1^No such file " + wanted;
            }
            entries.forEach(e -> entry(xml, e[0], ".01", e[1]));
        }
        return xml.append("</FILE>").toString();
    }

    static String patientLookup(VistaData data, VistaData.Session s, List<Object> p)
    {
        Map<String, String> request = list(p, 0);
        String value = request.getOrDefault("SEARCH_VALUE", "").trim().toUpperCase();
        String max = request.getOrDefault("MAX_PATIENTS", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<patients>\n");
        Predicate<String[]> match;
        if ( value.matches("\\d{9}") )
        {
            match = pt -> pt[2].equals(value);
        }
        else if ( value.matches("[A-Z]\\d{4}") )
        {
            match = pt -> pt[1].charAt(0) == value.charAt(0) && pt[2].endsWith(value.substring(1));
        }
        else if ( value.length() >= 2 )
        {
            match = pt -> pt[1].startsWith(value);
        }
        else
        {
            return xml.append("<error>").append(esc("Search value too short: " + value)).append("</error>\n</patients>")
                .toString();
        }
        patientsOf(data, s).stream().filter(match).sorted(Comparator.comparing((String[] pt) -> pt[1]))
            .limit(max.matches("\\d+") ? Long.parseLong(max) : Long.MAX_VALUE)
            .forEach(pt -> xml.append("<patient icn=\"").append(esc(pt[5])).append("\" dfn=\"").append(esc(pt[0]))
                .append("\" name=\"").append(esc(pt[1])).append("\" ssn=\"").append(esc(pt[2]))
                .append("\" gender=\"").append(esc(pt[4])).append("\" sensitive=\"")
                .append(securityLevel(data, s, pt[0]).toUpperCase().startsWith("SENSITIVE") ? "1" : "0").append("\"/>\n"));
        return xml.append("</patients>").toString();
    }

    /** The security level of the patient's demographics record, or "". */
    private static String securityLevel(VistaData data, VistaData.Session s, String dfn)
    {
        return data.patientService.getOrDefault("demographics|" + s.station.number + "|" + dfn, List.of()).stream()
            .map(d -> d[4]).findFirst().orElse("");
    }

    static String newPersons(VistaData data, VistaData.Session s, List<Object> p)
    {
        String start = literal(p, 0).toUpperCase();
        List<String> out = new ArrayList<>();
        usersOf(data, s).stream().filter(u -> u.name.startsWith(start))
            .sorted(Comparator.comparing((VistaData.User u) -> u.name))
            .forEach(u -> out.add(u.duz + "^" + u.name + "^" + u.title));
        return String.join("\r\n", out);
    }

    static String icnToDfn(VistaData data, VistaData.Session s, List<Object> p)
    {
        String icn = literal(p, 0);
        return patientsOf(data, s).stream().filter(pt -> pt[5].equals(icn)).map(pt -> pt[0]).findFirst()
            .orElse("-1^ICN NOT FOUND");
    }

    private static List<VistaData.User> usersOf(VistaData data, VistaData.Session s)
    {
        List<VistaData.User> list = new ArrayList<>();
        data.users.forEach((k, u) -> {
            if ( k.startsWith(s.station.number + "|") )
            {
                list.add(u);
            }
        });
        return list;
    }

    /** Patient records of the station: dfn, name, ssn, dob, sex, icn. */
    private static List<String[]> patientsOf(VistaData data, VistaData.Session s)
    {
        List<String[]> list = new ArrayList<>();
        data.patients.forEach((k, pt) -> {
            if ( k.startsWith(s.station.number + "|") )
            {
                list.add(pt);
            }
        });
        return list;
    }

    /** Appends an ENTRY element; fields are pairs of field number and value. */
    private static void entry(StringBuilder xml, String ien, String... fields)
    {
        xml.append("<ENTRY IEN=\"").append(esc(ien)).append("\">");
        for (int i = 0;i < fields.length;i += 2)
        {
            xml.append("<FIELD NUMBER=\"").append(fields[i]).append("\">").append(esc(fields[i + 1])).append("</FIELD>");
        }
        xml.append("</ENTRY>\n");
    }

    private static String esc(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
}
