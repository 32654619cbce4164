package gov.va.med.via.rpc;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Picks the local port that a broker connection binds to.
 */
public class SocketUtils
{
    private SocketUtils() {}

    /**
     * Returns a TCP port in [min, max] that nothing listens on, trying the range from a random
     * start. A min or max of 0 (the settings are absent) gives 0, which lets the system choose.
     *
     * @throws IllegalStateException when every port of the range is taken
     */
    public static int findAvailableTcpPort(int min, int max)
    {
        if ( min <= 0 || max <= 0 )
        {
            return 0;
        }
        int range = max - min + 1;
        int start = ThreadLocalRandom.current().nextInt(range);
        for (int i = 0;i < range;i++)
        {
            int port = min + (start + i) % range;
            try (ServerSocket socket = new ServerSocket(port))
            {
                return port;
            }
            catch ( IOException e )
            {
                // taken, try the next one
            }
        }
        throw new IllegalStateException("No available TCP port in the range " + min + "-" + max);
    }
}
