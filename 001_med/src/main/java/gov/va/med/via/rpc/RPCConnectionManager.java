/*
 * Keeps RPCConnections that share one modality, keyed by site id in insertion order, and connects
 * or disconnects them in parallel. Each bulk operation wraps every connection in a QueryThread
 * that calls connect or disconnect by reflection and starts one thread per connection. It then
 * joins the threads in order with a 30-second limit and reports, per site, either a success value
 * or an exception instead of throwing. The first connection added is the login connection: it
 * decides authorization and is the one kept by disconnectRemoteSites.
 */
package gov.va.med.via.rpc;

import gov.va.med.via.rpc.site.DataSource;
import gov.va.med.via.rpc.site.Site;
import gov.va.med.via.rpc.site.SiteTable;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Manages RPC Connections. Can be used for simple messages (say, broker
 * handshaking) as well as parallel data requests.
 *
 */
public final class RPCConnectionManager
{
  /**
   * Site id key to RPCConnection; insertion order matters because the first entry is the login
   * connection and the bulk methods pair array indexes with key order.
   */
  private LinkedHashMap cxnTbl;
  private String modality;
  /**
   * Per-join wait in milliseconds; the joins run one after another, so if every thread hangs the
   * total wait grows by up to 30 s per connection.
   */
  private static long THREAD_TIMEOUT = 30000L;

  public RPCConnectionManager(String modality)
  {
    this.modality = modality;
    this.cxnTbl = new LinkedHashMap();
  }

  public RPCConnectionManager(RPCConnection cxn)
    throws RPCException
  {
    this.modality = cxn.getDataSource().getModality();
    this.cxnTbl = new LinkedHashMap();
    addConnection(cxn);
  }

  public RPCConnectionManager(DataSource src)
    throws RPCException
  {
    this.modality = src.getModality();
    RPCConnection cxn = new RPCConnection(src);
    this.cxnTbl = new LinkedHashMap();
    addConnection(cxn);
  }

  /**
   * Takes the modality from the first source, so the array must not be empty; the remaining
   * sources must match it.
   */
  public RPCConnectionManager(DataSource[] sources)
    throws RPCException
  {
    this.modality = sources[0].getModality();

    this.cxnTbl = new LinkedHashMap();
    for (DataSource src : sources)
      addConnection(new RPCConnection(src));
  }

  private void checkModality(RPCConnection cxn)
    throws RPCException
  {
    checkModality(cxn.getDataSource().getModality());
  }

  private void checkModality(String modality)
    throws RPCException
  {
    // Every connection must share the manager's modality; a mismatch throws before the connection
    // is stored.
    if (!modality.equals(this.modality)) {
      throw new RPCException("Invalid modality");
    }
  }

  public void addConnection(RPCConnection cxn)
    throws RPCException
  {
    // A missing table is recreated and adopts the new connection's modality, so the check that
    // follows passes.
    if (this.cxnTbl == null) {
      this.cxnTbl = new LinkedHashMap();
      this.modality = cxn.getDataSource().getModality();
    }

    checkModality(cxn);

    // A second connection for a site id already present is ignored without error; the first one
    // stays.
    if (!this.cxnTbl.containsKey(cxn.getSiteId().getKey()))
      this.cxnTbl.put(cxn.getSiteId().getKey(), cxn);
  }

  public void removeConnection(String siteId)
    throws RPCException
  {
    // Unknown ids are ignored; if disconnect throws, the entry is not removed.
    if (this.cxnTbl.containsKey(siteId)) {
      RPCConnection cxn = (RPCConnection)this.cxnTbl.get(siteId);
      if (cxn.isConnected()) {
        cxn.disconnect();
      }
      this.cxnTbl.remove(siteId);
    }
  }

  public void addConnections(String sitelist, SiteTable siteTbl)
    throws RPCException
  {
    // Stops at the first unknown site or missing data source; sites processed before that stay
    // added.
    String[] siteIds = RPCStringUtils.split(sitelist, ",");
    for (int i = 0; i < siteIds.length; i++) {
      Site site = siteTbl.getSite(siteIds[i]);
      if (site == null)
        throw new RPCException("No such site: " + siteIds[i]);
      DataSource src = site.getDataSourceByModality(this.modality);
      if (src == null) {
        throw new RPCException("" + this.modality + " data source at site " + siteIds[i]);
      }
      addConnection(new RPCConnection(src));
    }
  }

  public void addConnections(DataSource[] sources)
    throws RPCException
  {
    for (int i = 0; i < sources.length; i++)
      addConnection(new RPCConnection(sources[i]));
  }

  public void addConnections(LinkedHashMap t)
    throws RPCException
  {
    for (Object value : t.values()) {
      RPCConnection cxn = (RPCConnection)value;
      addConnection(cxn);
    }
  }

  public LinkedHashMap connect()
    throws RPCException
  {
    // Iterating values and keys of the same LinkedHashMap yields the same order, which keeps
    // threads[i] matched with keys[i].
    int lth = this.cxnTbl.size();

    QueryThread[] queries = new QueryThread[lth];
    Thread[] threads = new Thread[lth];
    int i = 0;
    Iterator cxnIter = this.cxnTbl.values().iterator();
    while (cxnIter.hasNext()) {
      queries[i] = new QueryThread((RPCConnection)cxnIter.next(), "connect", new Object[0]);
      threads[i] = new Thread(queries[i]);
      threads[i].start();
      i++;
    }

    LinkedHashMap result = new LinkedHashMap(lth);

    Object[] keys = this.cxnTbl.keySet().toArray();

    for (i = 0; i < lth; i++) {
      String key = (String)keys[i];
      try {
        threads[i].join(THREAD_TIMEOUT);
        // A thread still alive after its join is reported as a timeout but is left running.
        if (threads[i].isAlive()) {
          String timeoutStr = "RPC Connection Timeout. Connection time exceeded " + THREAD_TIMEOUT + "";
          result.put(key, new RPCException(timeoutStr));
          RPCConnection cxn = (RPCConnection)this.cxnTbl.get((String)keys[i]);
          cxn.setErrorMsg(timeoutStr);
        } else if (queries[i].isExceptionResult()) {
          result.put(key, queries[i].getResult());
          RPCConnection cxn = (RPCConnection)this.cxnTbl.get((String)keys[i]);
          cxn.setErrorMsg(((Exception)queries[i].getResult()).getMessage());
        } else {
          result.put(key, ((RPCConnection)this.cxnTbl.get(key)).getDataSource());
        }
      } catch (InterruptedException ex) {
        result.put(key, new RPCException(ex));
        RPCConnection cxn = (RPCConnection)this.cxnTbl.get((String)keys[i]);
        cxn.setErrorMsg(ex.getMessage());
      }
    }

    return result;
  }

  public LinkedHashMap getConnections()
  {
    // Builds a fresh map keyed by each connection's site id, so callers cannot change the internal
    // table through it; an empty table gives null.
    LinkedHashMap result = new LinkedHashMap();

    Iterator cxnIter = this.cxnTbl.values().iterator();
    while (cxnIter.hasNext()) {
      RPCConnection cxn = (RPCConnection)cxnIter.next();
      result.put(cxn.getSiteId().getKey(), cxn);
    }
    if (result.size() == 0) {
      return null;
    }
    return result;
  }

  public RPCConnection getConnection(String id)
  {
    if (this.cxnTbl == null) return null;
    if (this.cxnTbl.containsKey(id)) {
      return (RPCConnection)this.cxnTbl.get(id);
    }
    return null;
  }

  public RPCConnection loginConnection()
  {
    // Returns the first inserted connection; an empty table throws ArrayIndexOutOfBoundsException,
    // which isAuthorized guards against.
    return (RPCConnection)this.cxnTbl.get(this.cxnTbl.keySet().toArray()[0]);
  }

  public LinkedHashMap disconnect()
    throws RPCException
  {
    if (this.cxnTbl.size() == 0) {
      throw new RPCException("No connections");
    }

    // Non-null here because the size check above guarantees at least one entry.
    LinkedHashMap myCxns = getConnections();
    int lth = myCxns.size();

    QueryThread[] queries = new QueryThread[lth];
    Thread[] threads = new Thread[lth];

    Iterator cxnIter = myCxns.values().iterator();
    int i = 0;
    while (cxnIter.hasNext()) {
      queries[i] = new QueryThread((RPCConnection)cxnIter.next(), "disconnect", new Object[0]);
      threads[i] = new Thread(queries[i]);
      threads[i].start();
      i++;
    }

    LinkedHashMap result = new LinkedHashMap(lth);

    Object[] keys = myCxns.keySet().toArray();

    for (i = 0; i < lth; i++) {
      String key = (String)keys[i];
      try {
        threads[i].join(THREAD_TIMEOUT);
        if (threads[i].isAlive()) {
          String timeoutStr = "RPC Connection Timeout. Connection time exceeded " + THREAD_TIMEOUT + "";
          result.put(key, new RPCException(timeoutStr)); } else {
          if (queries[i].isExceptionResult()) {
            result.put(key, queries[i].getResult()); continue;
          }
          // An empty string marks a clean disconnect; failures keep their exception.
          result.put(key, "");
        }
      }
      catch (InterruptedException ex) {
        result.put(key, new RPCException(ex));
      }
    }

    // The table is emptied whatever the per-site results, including timeouts.
    this.cxnTbl = new LinkedHashMap();

    return result;
  }

  public LinkedHashMap disconnectRemoteSites()
    throws RPCException
  {
    // Needs the login connection plus at least one other; for example with sites A, B and C, B and
    // C are disconnected and the table is left holding only A.
    if (this.cxnTbl.size() < 2) {
      throw new RPCException("No remote connections");
    }

    LinkedHashMap myCxns = getConnections();
    int lth = myCxns.size() - 1;

    QueryThread[] queries = new QueryThread[lth];
    Thread[] threads = new Thread[lth];

    Object[] keys = myCxns.keySet().toArray();

    // the first connection is the login connection and stays open
    int i = 0; for (int j = 1; i < lth; j++) {
      queries[i] = new QueryThread((RPCConnection)myCxns.get(keys[j]), "disconnect", new Object[0]);
      threads[i] = new Thread(queries[i]);
      threads[i].start();
      i++;
    }

    LinkedHashMap result = new LinkedHashMap(lth);

    i = 0; for (int j = 1; i < lth; j++)
    {
      String key = (String)keys[j];
      try {
        threads[i].join(THREAD_TIMEOUT);
        if (threads[i].isAlive()) {
          String timeoutStr = "RPC Connection Timeout. Connection time exceeded " + THREAD_TIMEOUT + "";
          result.put(key, new RPCException(timeoutStr));
        } else if (queries[i].isExceptionResult()) {
          result.put(key, queries[i].getResult());
        } else {
          result.put(key, "");
        }
      }
      catch (InterruptedException ex) {
        result.put(key, new RPCException(ex));
      }
      i++;
    }

    // Read before the table is replaced, since loginConnection looks at the current table.
    RPCConnection loginCxn = loginConnection();
    this.cxnTbl = new LinkedHashMap();
    this.cxnTbl.put(loginCxn.getSiteId().getKey(), loginCxn);

    return result;
  }

  public String getModality()
  {
    return this.modality;
  }

  public boolean isAuthorized() {
    if ((this.cxnTbl == null) || (this.cxnTbl.size() == 0)) {
      return false;
    }

    RPCConnection cxn = loginConnection();
    // Authorized means the login connection is open and its uid is non-empty; the uid must have
    // been set, as equals is called on it.
    if ((cxn.isConnected()) && (!cxn.getUid().equals(""))) {
      return true;
    }
    return false;
  }

  public boolean isAuthorizedForSite(String siteCode)
  {
    // A site counts only when the login connection is authorized and the site's own connection is
    // open with a non-empty uid.
    if (!isAuthorized()) {
      return false;
    }
    RPCConnection cxn = getConnection(siteCode);
    if ((cxn != null) && (cxn.isConnected()) && (!cxn.getUid().equals(""))) {
      return true;
    } else {
      return false;
    }
  }
}
