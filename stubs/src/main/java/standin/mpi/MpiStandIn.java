package standin.mpi;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.MinLLPReader;
import ca.uhn.hl7v2.llp.MinLLPWriter;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the VA Master Patient Index (MPI), the peer of the application's HL7 v2.4 MPI
 * interface (MinLLP framing over TCP).
 * <ul>
 * <li>Serving (no argument): it listens on MPI_PORT for the QBP^Q22 (find candidates) queries the
 * application sends to register a patient, answers each with a commit accept (ACK, MSA-1 CA), then
 * sends an RSP^K22 for the queried patient (QPD-3: DFN in @PID.3.1, station in @PID.3.6, echoed
 * back) to the application's listener, LISTENER_PORT on the host the query came from, and prints
 * the listener's reply. The patient comes from {@link #DEFAULT_PATIENTS}; for one it does not know
 * the RSP^K22 has no hits.</li>
 * <li>Sending (a message file, a path or else a class path resource such as standin/mpi/ADT_A24.hl7,
 * one segment per line): it sends that message to the listener on localhost and prints the
 * reply.</li>
 * </ul>
 * Both ports come from MPIListener.properties in the working directory; a Java system property of
 * the same name overrides. Run: {@code java -cp <classes and dependencies> standin.mpi.MpiStandIn
 * [messageFile]}; in-process: {@link #start()}, {@link #stop()} and {@link #send(String)}.
 */
public class MpiStandIn
{
    /** Class path resource: station|dfn|icn|ssn|dob|last|first|middle|sex per line. */
    public static final String DEFAULT_PATIENTS = "standin/mpi-patients.txt";

    private static final AtomicInteger controlIds = new AtomicInteger();

    /** The patients by station|dfn. */
    private final Map<String, String[]> patients = new HashMap<>();
    private final ServerSocket server;

    private MpiStandIn(ServerSocket server) throws IOException
    {
        this.server = server;
        for (String line : read(DEFAULT_PATIENTS).split("\r"))
        {
            if (!line.isEmpty() && !line.startsWith("#"))
            {
                String[] p = line.split("\\|", -1);
                patients.put(p[0] + "|" + p[1], p);
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length > 0)
        {
            System.out.println(send(read(args[0])).replace('\r', '\n'));
            return;
        }
        start();
        Thread.currentThread().join();
    }

    /**
     * Listens on MPI_PORT, one thread per connection.
     */
    public static MpiStandIn start() throws IOException
    {
        MpiStandIn mpi = new MpiStandIn(new ServerSocket(port("MPI_PORT")));
        Thread thread = new Thread(() -> {
            while (!mpi.server.isClosed())
            {
                try
                {
                    Socket socket = mpi.server.accept();
                    new Thread(() -> mpi.serve(socket), "MPI stand-in connection").start();
                }
                catch (IOException e)
                {
                    // closed by stop()
                }
            }
        }, "MPI stand-in");
        thread.setDaemon(true);
        thread.start();
        System.out.println("MPI stand-in listening on port " + mpi.server.getLocalPort());
        return mpi;
    }

    public void stop() throws IOException
    {
        server.close();
    }

    /**
     * Sends one message to the application's listener (localhost, LISTENER_PORT).
     *
     * @return its reply
     */
    public static String send(String message) throws IOException, LLPException
    {
        return send(InetAddress.getLoopbackAddress(), message);
    }

    private static String send(InetAddress host, String message) throws IOException, LLPException
    {
        try (Socket socket = new Socket(host, port("LISTENER_PORT")))
        {
            new MinLLPWriter(socket.getOutputStream()).writeMessage(message);
            return new MinLLPReader(socket.getInputStream()).getMessage();
        }
    }

    private void serve(Socket socket)
    {
        try (Socket s = socket)
        {
            MinLLPReader reader = new MinLLPReader(s.getInputStream());
            MinLLPWriter writer = new MinLLPWriter(s.getOutputStream());
            String text;
            while ((text = reader.getMessage()) != null)
            {
                System.out.println("MPI stand-in received:\n" + text.replace('\r', '\n'));
                PipeParser parser = new PipeParser();
                Message query = parser.parse(text);
                writer.writeMessage(parser.encode(query.generateACK(AcknowledgmentCode.CA, null)));
                String rsp = rsp(text, new Terser(query));
                InetAddress host = s.getInetAddress();
                new Thread(() -> {
                    try
                    {
                        System.out.println("RSP^K22 sent, reply:\n" + send(host, rsp).replace('\r', '\n'));
                    }
                    catch (IOException | LLPException e)
                    {
                        System.out.println("RSP^K22 not delivered: " + e);
                    }
                }, "MPI stand-in RSP").start();
            }
        }
        catch (SocketException e)
        {
            // the application closed the connection
        }
        catch (IOException | LLPException | HL7Exception e)
        {
            System.out.println("MPI stand-in connection failed: " + e);
        }
    }

    /**
     * The answer to a QBP^Q22: the patient of the station and DFN in QPD-3, if known.
     */
    private String rsp(String text, Terser query) throws HL7Exception
    {
        String dfn = null;
        String station = null;
        for (int i = 0; i < 10; i++)
        {
            String name = query.get("/QPD-3(" + i + ")-1");
            if ("@PID.3.1".equals(name))
                dfn = query.get("/QPD-3(" + i + ")-2");
            else if ("@PID.3.6".equals(name))
                station = query.get("/QPD-3(" + i + ")-2-2");
        }
        String[] p = patients.get(station + "|" + dfn);
        List<String> segments = Arrays.asList(text.split("\r"));
        String[] msh = segments.get(0).split("\\|", -1);
        String qpd = segments.stream().filter(seg -> seg.startsWith("QPD|")).findFirst().orElse("QPD");
        String rsp = "MSH|^~\\&|MPI|200M^hl7-primary.example^DNS|" + msh[2] + "|" + msh[3] + "|"
                + new SimpleDateFormat("yyyyMMddHHmmssZ").format(new java.util.Date()) + "||RSP^K22^RSP_K22|MPI"
                + controlIds.incrementAndGet() + System.currentTimeMillis() + "|" + msh[10] + "|2.4|||AL|NE|USA\r"
                + "MSA|AA|" + msh[9] + "\r"
                + "QAK|" + query.get("/QPD-2") + "|" + (p == null ? "NF" : "OK") + "|Q22^FIND CANDIDATES^HL72.4|"
                + (p == null ? 0 : 1) + "\r" + qpd;
        if (p != null)
        {
            rsp += "\rPID|1||" + p[2] + "^^^USVHA&&0363^NI^VA FACILITY ID&200M&L~" + p[3]
                    + "^^^USSSA&&0363^SS^VA FACILITY ID&" + p[0] + "&L~" + p[1]
                    + "^^^USVHA&&0363^PI^VA FACILITY ID&" + p[0] + "&L||" + p[5] + "^" + p[6] + "^" + p[7]
                    + "^^^^L||" + p[4] + "|" + p[8];
        }
        return rsp;
    }

    private static int port(String key) throws IOException
    {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("MPIListener.properties"))
        {
            properties.load(in);
        }
        return Integer.parseInt(System.getProperty(key, properties.getProperty(key)).trim());
    }

    /**
     * A file, else a class path resource, with its lines ended by carriage returns (HL7 segments).
     */
    private static String read(String name) throws IOException
    {
        Path path = Paths.get(name);
        byte[] bytes;
        if (Files.exists(path))
            bytes = Files.readAllBytes(path);
        else
        {
            try (InputStream in = MpiStandIn.class.getClassLoader().getResourceAsStream(name))
            {
                if (in == null)
                    throw new IOException("Not found: " + name);
                bytes = in.readAllBytes();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8).trim().replaceAll("\r?\n", "\r");
    }
}
