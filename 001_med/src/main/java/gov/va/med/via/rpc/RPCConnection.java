/*
 * Holds one socket session with a VistA broker described by a DataSource and exchanges text
 * requests for replies. connect opens the socket from a chosen local port, sends a handshake and
 * requires the reply "accept". query writes a prebuilt message, reads the reply in chunks up to an
 * end-of-transmission character, and turns header flags or M errors into RPCException. When query
 * is called while disconnected, it connects for that one call and disconnects afterward. Context
 * name, user id, DFN and per-file lookup tables are kept as plain per-connection state for
 * callers.
 */
package gov.va.med.via.rpc;

import gov.va.med.via.rpc.site.DataSource;
import gov.va.med.via.rpc.site.DataSourceUtils;
import gov.va.med.via.rpc.site.SiteException;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Represents a single connection with VistA.
 *
 *
 */
public class RPCConnection {
  /**
   * Supplies host, port and site id; connect fails with "No data source" when it is unset.
   */
  private DataSource dataSource;
  private boolean isVisitCxn;
  private String errorMsg;
  private String uid;
  private String dfn;
  /**
   * Used as the socket read timeout in milliseconds, so any single read waiting longer than 30 s
   * fails instead of blocking.
   */
  private static final int CONNECTION_TIMEOUT = 30000;
  private Socket socket;
  /**
   * Only recorded locally through the setters; nothing in this class sends it to VistA.
   */
  private String currentContext;
  /**
   * Maps a file number to its IEN-to-name table, filled on first request by getLookupTable.
   */
  private LinkedHashMap lookupTables;

  public RPCConnection() {
    this.lookupTables = new LinkedHashMap();
  }

  public RPCConnection(DataSource dataSource) {
    this.dataSource = dataSource;
    this.lookupTables = new LinkedHashMap();
  }

  public RPCConnection(String siteId) throws SiteException {
    this.dataSource = DataSourceUtils.getDataSourceBySiteId(siteId);
    this.lookupTables = new LinkedHashMap();
  }

  /**
   * Needs a data source; the key of this pair is what RPCConnectionManager uses as the
   * connection's site id.
   */
  public KeyValuePair getSiteId() {
    return this.dataSource.getSiteId();
  }

  public Socket getRPCSocket() {
    return this.socket;
  }

  /**
   * Opens a connection to the remote VistA system.
   * Does not perform any action if already connected.
   *
   * @throws RPCException
   */
  public void connect()
    throws RPCException
  {
    try
    {
      // Returning early makes repeated calls reuse the open socket rather than opening a second
      // one.
      if (isConnected()) {
        return;
      }

      if (this.dataSource == null) {
        throw new RPCException("No data source");
      }

      String vistaIpAddress = this.dataSource.getProvider();
      if (vistaIpAddress.isEmpty()) {
        throw new RPCException("No provider (hostname)");
      }
      int vistaPort = this.dataSource.getPort();
      // A port of -1 marks a data source without a broker, so connecting is refused before any
      // network work.
      if (-1 == vistaPort) {
        throw new RPCException("DataSource doesn't have a valid VistA broker:" +
                               this.dataSource.getProvider());
      }
      // The local host address is used both to bind the socket's local side and, with its
      // canonical name, inside the handshake text.
      InetAddress localInetAddress = InetAddress.getLocalHost();
      String localHostname = localInetAddress.getCanonicalHostName();
      String localIpAddress = localInetAddress.getHostAddress();
      // free port for acceptance to VistA
      int localPort = getAvailableTcpPort();
      try {
        this.socket = new Socket(vistaIpAddress, vistaPort, localInetAddress, localPort);
        // Set right after connecting so that the handshake read below is also bounded by the
        // timeout.
        this.socket.setSoTimeout(CONNECTION_TIMEOUT);
      } catch (Exception e) {
        throw new RPCException(e.getMessage() + ". Tried " + vistaIpAddress + ":" + vistaPort, e.getCause());
      }

      if (!this.socket.isConnected()) {
        this.socket.close();
        throw new RPCException("Socket was unable to connect to " + vistaIpAddress + ":" + vistaPort);
      }

      String sendData = getTCPConnectString(localIpAddress, localHostname);

      socketSendData(this.socket, sendData);

      // socketReadData stops at the end-of-transmission character; trim drops surrounding
      // whitespace before the exact comparison.
      String received = socketReadData(this.socket).trim();

      // Any reply other than exactly "accept" closes the socket, so isConnected is false afterward
      // and a later connect starts over.
      if (!received.equals("accept"))
      {
        this.socket.close();
        throw new RPCException("Unaccepted by " + vistaIpAddress);
      }

    } catch (Exception ex) {
      // Wraps everything, including the RPCExceptions thrown above, so those reach the caller as
      // the cause of a new RPCException.
      throw new RPCException(ex);
    }
  }

  /**
   * Allows disconnect from the VistA system.
   */

  public void disconnect()
    throws RPCException {
    // Disconnecting an unconnected session is a no-op.
    if (!isConnected()) {
      return;
    }

    try
    {
      String msg = "";
      // Because the socket is already open, query neither connects nor disconnects here, so the
      // calls do not recurse.
      query(msg);
      this.socket.close();
    } catch (Exception ex) {
      throw new RPCException(ex);
    }
  }

  public String getCurrentContext() {
    return this.currentContext;
  }

  /**
   * Sets the Fileman Foundations Context under which the connection
   * is to perform database reads and updates
   *
   * @param currentContext
   */
  public void setCurrentContext(String currentContext) {
    this.currentContext = currentContext;
  }

  /**
   * Execute VistaQuery and return results as a generic VistaResponse
   *
   * @param vq
   * @return VistaResponse
   * @throws RPCException
   */
  public VistaResponse query(VistaQuery vq)
    throws RPCException, IllegalStateException
  {
    // The cast holds because the string overload returns the String built by queryRequest.
    String result = (String)query(vq.buildMessage());
    return new VistaResponse(result);
  }

  public Object query(String request)
    throws RPCException
  {
    Object result = null;
    boolean disconnectAfterQuery = false;
    // A session that was not open is opened just for this request and closed again below, so each
    // such call pays for a full connect.
    if (!isConnected())
    {
      disconnectAfterQuery = true;
      connect();
    }

    try
    {
      result = queryRequest(request);
    } catch (RPCException ex) {
      String exMsgRetry = "You are re-authenticating an already authenticated session";
      // Only the re-authentication message, which queryRequest substitutes for one specific
      // security error, leads to a reconnect; every other failure is rethrown unchanged.
      if (!ex.getMessage().contains(exMsgRetry)) {
        throw ex;
      }
      boolean isRetry = true;
      int retryCnt = 0;
      // At most two reconnect-and-retry rounds: the first retry failing with the same message sets
      // retryCnt to 1 and loops; a second such failure fails retryCnt < 1 and is thrown.
      while ((isRetry) && (retryCnt < 2)) {
        isRetry = false;
        disconnect();
        connect();
        try {
          result = queryRequest(request);
        }
        catch (RPCException ex2) {
          if ((ex2.getMessage().contains(exMsgRetry)) && 
            (retryCnt < 1)) {
            isRetry = true;
            retryCnt++;
          } else {
            throw ex2;
          }
        }
      }
    }
    // Closes only a connection that this call opened.
    if (disconnectAfterQuery) {
      disconnect();
    }

    return result;
  }

  /**
   * Writes the request, then reads 256-byte batches until one holds the end-of-transmission
   * character (code 4), dropping anything after it. The first batch carries two header bytes: a
   * nonzero first byte marks a security error and a nonzero second byte an application error. For
   * example, bytes 0, 0, 'O', 'K', 4 give the reply "OK".
   */
  private Object queryRequest(String request)
    throws RPCException
  {
    OutputStream out = null;

    try
    {
      // Encoded with the platform default charset, while replies are decoded as UTF-8.
      byte[] bytesSent = request.getBytes();
      byte[] bytesReceived = new byte[256];

      out = this.socket.getOutputStream();
      out.write(bytesSent);

      int bytes = 0;
      String reply = "";
      boolean isHdr = true;
      boolean isErrorMsg = false;

      int endIdx = -1;
      do {
        InputStream inpt = this.socket.getInputStream();
        bytes = inpt.read(bytesReceived, 0, bytesReceived.length);
        // End of stream before the end-of-transmission character means the reply is incomplete, so
        // it fails rather than returning partial text.
        if (bytes == -1) {
          throw new EOFException("VistA closed the connection before the end of its reply");
        }

        String thisBatch = new String(bytesReceived, 0, bytes, StandardCharsets.UTF_8);

        char eot = 4;
        endIdx = thisBatch.indexOf(eot);
        if (endIdx != -1) {
          thisBatch = RPCStringUtils.CSubstring(thisBatch, 0, endIdx);
        }

        // Only the first batch carries the header, so the flags are checked once.
        if (isHdr)
        {
          // Raw bytes are tested, since header bytes are not meaningful text; the security text is
          // cut from the batch using the first byte's value.
          if (bytesReceived[0] != 0) {
            String msg = RPCStringUtils.CSubstring(thisBatch, 1, (int)bytesReceived[0]);

            // This rewrite produces the exact message that query treats as a signal to reconnect
            // and retry.
            if (msg.startsWith("The remote procedure XUS SIGNON SETUP is not registered to the option XUS SIGNON.")) {
              msg = "You are re-authenticating an already authenticated session";
            }

            thisBatch = "Security Error: " + msg;
            isErrorMsg = true;
          } else if (bytesReceived[1] != 0) {
            thisBatch = "Application Error: " + thisBatch.substring(2);
            isErrorMsg = true;
          } else {
            // A clean header contributes nothing but the two flag bytes, which are dropped.
            thisBatch = thisBatch.substring(2);
          }

          isHdr = false;
        }

        reply = reply + thisBatch;
      }
      while (endIdx == -1);

      // "M  ERROR" is searched across the whole joined reply, so it is found even when it is not
      // in the first batch.
      if ((isErrorMsg) || (reply.contains("M  ERROR")))
      {
        reply = reply + " (This message has come directly from the VistA).";
        throw new RPCException(reply);
      }

      return reply;
    } catch (IOException ex) {
      throw new RPCException(ex);
    }
  }

  /**
   * Sets the current context to the given value.
   *
   * @param value
   * @return true if the context was set
   */
  public boolean setContext(String value)
  {
    // Only records the name locally; no request is sent to VistA.
    this.currentContext = value;
    if (this.currentContext.equals(value)) {
      return true;
    }
    return false;
  }

  public LinkedHashMap<String, String> getLookupTable(String fileNum)
    throws RPCException
  {
    // Each file number is queried once through DdrLister; later calls return the cached map, and
    // this class never removes entries.
    if (!this.lookupTables.containsKey(fileNum)) {
      DdrLister query = DdrLister.buildIenNameQuery(this, fileNum);
      String[] response = query.execute();
      this.lookupTables.put(fileNum, RPCUtils.toStringDictionary(response));
    }

    return (LinkedHashMap)this.lookupTables.get(fileNum);
  }

  public DataSource getDataSource() {
    return this.dataSource;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public String getErrorMsg() {
    return this.errorMsg;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public boolean isConnected() {
    // isClosed is needed because a socket that was connected keeps reporting isConnected as true
    // after it is closed.
    if ((this.socket != null) && (this.socket.isConnected()) && (this.socket.isBound()) && (!this.socket.isClosed())) {
      return true;
    }
    return false;
  }

  public String getDFN() {
    return this.dfn;
  }

  public void setDFN(String dfn) {
    this.dfn = dfn;
  }

  public String getUid() {
    return this.uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public boolean isVisitCxn() {
    return this.isVisitCxn;
  }

  public void setIsVisitCxn(boolean visitCxn) {
    this.isVisitCxn = visitCxn;
  }

  private static void socketSendData(Socket socket, String data)
    throws Exception
  {
    OutputStream os = socket.getOutputStream();
    DataOutputStream dos = new DataOutputStream(os);
    // writeBytes sends only the low byte of each char, so characters above 255 are not sent as
    // written.
    dos.writeBytes(data);
    dos.flush();
  }

  /**
   * Collects 256-byte reads until the end-of-transmission character or end of stream, keeping only
   * the text before the character; returns null for a null socket.
   */
  private static String socketReadData(Socket socket)
    throws Exception
  {
    if (socket == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    char eot = 4;

    int byteSize = 256;
    byte[] bytes = new byte[byteSize];
    int rIdx;
    int eotIdx;
    do {
      rIdx = socket.getInputStream().read(bytes, 0, byteSize);
      // Math.max turns an end-of-stream result of -1 into an empty batch, so the loop can exit
      // without failing.
      String receivedData = new String(bytes, 0, Math.max(rIdx, 0), StandardCharsets.UTF_8);

      eotIdx = receivedData.indexOf(eot);

      // keep the whole batch until the end-of-transmission marker arrives
      sb.append(eotIdx == -1 ? receivedData : receivedData.substring(0, eotIdx));
    }

    while ((rIdx != -1) && (eotIdx == -1));

    return sb.toString();
  }

  /**
   * Concatenates fixed literal segments with the local IP, a "0" field and the host name, each
   * passed through RPCStringUtils.lPack with width 3.
   */
  private static String getTCPConnectString(String ip, String hostname)
  {
    StringBuffer sb = new StringBuffer();

    sb.append("");
    sb.append(RPCStringUtils.lPack(ip, 3));
    sb.append("");
    sb.append(RPCStringUtils.lPack("0", 3));
    sb.append("");
    sb.append(RPCStringUtils.lPack(hostname, 3));
    sb.append("");
    sb.append("");

    return sb.toString();
  }

  /**
   * Reads the port range from the system properties gov.va.med.via.rpc.minPort and maxPort; an
   * absent or non-numeric value becomes 0 before being passed to SocketUtils.
   */
  private int getAvailableTcpPort() {
      String maximumPortProperty = System.getProperty("gov.va.med.via.rpc.maxPort");
      String minimumPortProperty = System.getProperty("gov.va.med.via.rpc.minPort");
      int maximumPortRange = 0;
      int minimumPortRange = 0;
      if (maximumPortProperty != null) {
          try {
              maximumPortRange = Integer.parseInt(maximumPortProperty);
          } catch (NumberFormatException ex) {
              maximumPortRange = 0;
          }
      }
      if (minimumPortProperty != null) {
          try {
              minimumPortRange = Integer.parseInt(minimumPortProperty);
          } catch (NumberFormatException ex) {
              minimumPortRange = 0;
          }
      }
      return SocketUtils.findAvailableTcpPort(minimumPortRange, maximumPortRange);
  }
}
