package standin.vista;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the VistA RPC broker (TCP). One listening port per station of the data file, on the
 * loopback address, one thread per connection. It reads the handshake (three lPacks, answered with
 * "accept" + EOT), then "[XWB]" requests, and answers each with one write of 0, 0, payload, EOT
 * (0, 1, text, EOT for an application error). The client's disconnect message is empty, so when no
 * request byte follows a reply within 250 ms, one empty reply (0, 0, EOT) is written.
 * The RPCs themselves are answered by {@link VistaData} from the data file.
 * <p>
 * Run: {@code java -cp target/classes standin.vista.VistaBroker [dataFile]}; in-process:
 * {@link #start(String)} and {@link #stop()}.
 */
public class VistaBroker
{
    /** Class path resource read when no data file is named. */
    public static final String DEFAULT_DATA = "standin/vista.txt";
    private static final int IDLE_MILLIS = 250;

    private final VistaData data;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    private VistaBroker(VistaData data)
    {
        this.data = data;
    }

    public static void main(String[] args) throws Exception
    {
        start(args.length > 0 ? args[0] : DEFAULT_DATA);
        Thread.currentThread().join();
    }

    /**
     * Loads the data (a file path, else a class path resource) and listens on each station's port.
     */
    public static VistaBroker start(String dataFile) throws IOException
    {
        VistaBroker broker = new VistaBroker(VistaData.load(dataFile));
        try
        {
            for (VistaData.Station st : broker.data.stations.values())
            {
                ServerSocket server = new ServerSocket(st.port, 50, InetAddress.getLoopbackAddress());
                broker.servers.add(server);
                daemon(() -> broker.accept(server, st), "vista-" + st.number);
                System.out.println("VistA stand-in: station " + st.number + " on " + server.getLocalSocketAddress());
            }
        }
        catch ( IOException e )
        {
            broker.stop();
            throw e;
        }
        return broker;
    }

    /** Closes the listening ports and all open connections. */
    public void stop()
    {
        for (ServerSocket server : servers)
        {
            close(server);
        }
        for (Socket s : sockets)
        {
            close(s);
        }
    }

    private void accept(ServerSocket server, VistaData.Station st)
    {
        while ( !server.isClosed() )
        {
            try
            {
                Socket s = server.accept();
                sockets.add(s);
                daemon(() -> serve(s, st), "vista-" + st.number + "-" + s.getPort());
            }
            catch ( IOException e )
            {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s, VistaData.Station st)
    {
        String who = st.number + " " + s.getRemoteSocketAddress();
        try ( s )
        {
            In in = new In(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String ip = in.lPack();
            in.lPack();
            String host = in.lPack();
            out.write("accept\u0004".getBytes(StandardCharsets.UTF_8));
            System.out.println("VistA " + who + ": connect " + ip + " " + host);
            VistaData.Session session = new VistaData.Session(st, "/dev/tcp:" + s.getPort());
            boolean replied = false;
            while ( true )
            {
                if ( replied )
                {
                    s.setSoTimeout(IDLE_MILLIS);
                    try
                    {
                        in.peek();
                    }
                    catch ( SocketTimeoutException e )
                    {
                        out.write(new byte[] {0, 0, 4});
                    }
                    s.setSoTimeout(0);
                }
                if ( in.peek() < 0 )
                {
                    break;
                }
                out.write(request(in, session).getBytes(StandardCharsets.UTF_8));
                replied = true;
            }
            System.out.println("VistA " + who + ": closed");
        }
        catch ( IOException e )
        {
            System.out.println("VistA " + who + ": " + e);
        }
        finally
        {
            sockets.remove(s);
        }
    }

    /** Reads one "[XWB]" request and returns the framed reply. */
    private String request(In in, VistaData.Session session) throws IOException
    {
        in.chars(10); // "[XWB]11302"
        in.chars(in.ch()); // version
        String rpc = in.chars(in.ch());
        in.ch(); // "5"
        List<Object> params = new ArrayList<>();
        for (int c = in.ch();c != 4;c = in.ch())
        {
            if ( c == '0' || c == '1' )
            {
                params.add(in.lPack());
                in.ch();
            }
            else if ( c == '2' || c == '3' )
            {
                params.add(list(in));
            }
            else
            {
                in.ch(); // "4f": no parameters
            }
        }
        try
        {
            String payload = data.call(session, rpc, params);
            System.out.println("VistA " + session.station.number + ": " + rpc);
            return "\0\0" + payload + "\u0004";
        }
        catch ( VistaData.Fault f )
        {
            System.out.println("VistA " + session.station.number + ": " + rpc + " -> " + f.getMessage());
            return "\0\1" + f.getMessage() + "\u0004";
        }
    }

    private static Map<String, String> list(In in) throws IOException
    {
        Map<String, String> map = new LinkedHashMap<>();
        String key = in.lPack();
        if ( key.isEmpty() )
        {
            in.ch();
            return map;
        }
        while ( true )
        {
            String value = in.lPack();
            map.put(key, "\u0001".equals(value) ? "" : value);
            if ( in.ch() == 'f' )
            {
                return map;
            }
            key = in.lPack();
        }
    }

    private static void daemon(Runnable r, String name)
    {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(AutoCloseable c)
    {
        try
        {
            c.close();
        }
        catch ( Exception e )
        {
            // already closed
        }
    }

    /** UTF-8 character reader over the socket stream, counting chars as lPack does. */
    private static final class In
    {
        private final InputStream in;
        private int next = -2;
        private int low = -1;

        In(InputStream in)
        {
            this.in = in;
        }

        int peek() throws IOException
        {
            if ( next == -2 )
            {
                next = in.read();
            }
            return next;
        }

        private int read() throws IOException
        {
            int b = peek();
            next = -2;
            if ( b < 0 )
            {
                throw new EOFException("client closed");
            }
            return b;
        }

        int ch() throws IOException
        {
            if ( low >= 0 )
            {
                int c = low;
                low = -1;
                return c;
            }
            int b = read();
            if ( b < 0x80 )
            {
                return b;
            }
            int more = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : 1;
            int cp = b & (0x3F >> more);
            for (int i = 0;i < more;i++)
            {
                cp = (cp << 6) | (read() & 0x3F);
            }
            if ( cp > 0xFFFF )
            {
                low = Character.lowSurrogate(cp);
                return Character.highSurrogate(cp);
            }
            return cp;
        }

        String chars(int n) throws IOException
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0;i < n;i++)
            {
                sb.append((char)ch());
            }
            return sb.toString();
        }

        String lPack() throws IOException
        {
            return chars(Integer.parseInt(chars(3)));
        }
    }
}
