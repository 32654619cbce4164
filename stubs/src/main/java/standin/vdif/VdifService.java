package standin.vdif;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the VDIF patient web service (select patient, patient inquiry), which no registry
 * serves: a small HTTP server answering from the data file /standin/vdif-patients.txt (format at
 * its top), as gov.va.med.br.web.managers.VDIFServiceManager calls it:
 * <ul>
 * <li>GET /vdif/selectPatient?site=&amp;localPid=&amp;mpiPid= answers "field=value" lines (name, dob,
 * deceasedDate, maritalStatus, localPid, mpiPid);</li>
 * <li>GET /vdif/patientInquiry?site=&amp;localPid=&amp;mpiPid= answers the patient inquiry text with
 * the primary eligibility and the rated disabilities.</li>
 * </ul>
 * A patient is found by site and local pid (DFN), or else by the MPI pid (the ICN before its "V");
 * an unknown one answers 404 with the message. Start: {@code java -cp target/classes
 * standin.vdif.VdifService [port]} (port 19080 by default).
 */
public final class VdifService
{
    public static final int DEFAULT_PORT = 19080;
    private static final String DATA_FILE = "/standin/vdif-patients.txt";

    private final List<String[]> patients = new ArrayList<>();

    private VdifService()
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                VdifService.class.getResourceAsStream(DATA_FILE), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (!line.isBlank() && !line.startsWith("#"))
                {
                    patients.add(line.split("\\|", -1));
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /**
     * @return the started server; stop it with {@code stop(0)}
     */
    public static HttpServer start(int port) throws IOException
    {
        VdifService service = new VdifService();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/vdif/selectPatient", e -> service.answer(e, false));
        server.createContext("/vdif/patientInquiry", e -> service.answer(e, true));
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange, boolean inquiry) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] p = find(query.getOrDefault("site", ""), query.getOrDefault("localPid", ""),
                query.getOrDefault("mpiPid", ""));
        int status = 200;
        String body;
        if (p == null)
        {
            status = 404;
            body = "Patient not found at site " + query.get("site");
        }
        else if (inquiry)
        {
            body = inquiry(p);
        }
        else
        {
            body = "name=" + p[3] + "\ndob=" + p[5] + "\ndeceasedDate=" + p[6] + "\nmaritalStatus=" + p[7]
                    + "\nlocalPid=" + p[1] + "\nmpiPid=" + p[2].substring(0, p[2].indexOf('V')) + "\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private String[] find(String site, String localPid, String mpiPid)
    {
        for (String[] p : patients)
        {
            boolean byDfn = !localPid.isEmpty() && p[0].equals(site) && p[1].equals(localPid);
            boolean byIcn = localPid.isEmpty() && !mpiPid.isEmpty() && p[2].startsWith(mpiPid + "V");
            if (byDfn || byIcn)
            {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the inquiry text: name, SSN and birth date, then the eligibility and the rated
     *         disabilities, continuation lines indented
     */
    private static String inquiry(String[] p)
    {
        StringBuilder text = new StringBuilder();
        text.append(p[3]).append("    ").append(p[4], 0, 3).append('-').append(p[4], 3, 5).append('-')
                .append(p[4].substring(5)).append("    ").append(p[5]).append('\n');
        text.append("==========================================================\n");
        if (!p[6].isEmpty())
        {
            text.append("Date of Death: ").append(p[6]).append('\n');
        }
        text.append("Marital Status: ").append(p[7]).append('\n');
        text.append("Primary Eligibility: ").append(p[8]).append('\n');
        String label = "Rated Disabilities: ";
        if (p[9].isEmpty())
        {
            text.append(label).append("NONE STATED\n");
        }
        for (String disability : p[9].isEmpty() ? new String[0] : p[9].split(";"))
        {
            String[] d = disability.split("\\^");
            text.append(label).append(d[0]).append(" (").append(d[1]).append("%-").append(d[2]).append(")\n");
            label = " ".repeat(label.length());
        }
        return text.toString();
    }
}
