package gov.va.med.via.rpc.client;

import gov.va.med.via.rpc.RPCConnection;
import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;
import gov.va.med.via.rpc.site.DataSource;
import gov.va.med.via.rpc.site.SiteException;

/**
 * Thin wrapper for RPCConnection.
 * Uses facade pattern to abstract the following RPCConnection methods:
 * - connect: connects to VistA
 * - authenticateUser: authenticates the user with the system
 * - createContextInRpcConnection: establish a connection context
 * - query: executes a query with the specified RPC call
 * - disconnect: disconnects from the VistA.
 */
public abstract class RpcClient implements IRpcClient {

	/** Transport object used to encapsulate methods and state for an RPC connection. */
	private RPCConnection rpcConnection = null;
	
	/** Stores state of whether the client connector is authenticated to VistA. */
	private boolean isAuthenticated = false;
	
	/** Stores state of whether the client connector is logged into VistA. */
	private boolean isLoggedIn = false;
	
	/**
	 * Null until login stores the DUZ from authenticateUser.
	 */
	private String duz;
	private String greeting;
	private String context;
	
	/**
	 * Default constructor creates a client without an RPC connection.
	 */
	public RpcClient() throws RPCException {
		
	}
	
	/**
	 * Creates a broker client with the connection attributes of the specified VistA site.
	 * @param siteCode
	 * @throws RPCException if the site code lookup fails
	 */
	public RpcClient(String siteCode) throws RPCException {
		// A SiteException is replaced by a generic RPCException, and its own message is not passed
		// on.
		try{
			setRpcConnection(new RPCConnection(siteCode));
		}catch(SiteException e){
			throw new RPCException("Invalid siteCode passed to the RpcClient.");
		}
	}
	
	/** Constructs a connection given a data source lookup. */
	public RpcClient(DataSource dataSource) throws RPCException{
		setRpcConnection(new RPCConnection(dataSource));
	}
	
	/**
	 * Authenticates the user with a method defined in each extended class that contains the application-specific auth code.
	 * @return the users DUZ (if the user is provider)
	 * @throws RPCException if the authentication fails, the RPCException will contain 
	 * the failure message from VistA
	 */
	abstract protected String authenticateUser() throws RPCException;
	
	/**
	 * Calls the XUS SIGNON SETUP to initialize the setup process for a new user.
	 * Should be called before any user authentication.
	 * @throws RPCException if the RPC fails.
	 */
	protected void initializeSignOnSetup()throws RPCException {
		// RPC to initialize the sign-on setup process for a new user
		VistaQuery vq = new VistaQuery("XUS SIGNON SETUP");
		executeMultiQuery(vq);
	}
	
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#connect()
	 */
	public void connect() throws RPCException{
		rpcConnection.connect();
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#disconnect()
	 */
	public void disconnect() throws RPCException {
		// The flag is cleared before disconnecting, so it is false even if disconnect throws.
		// isAuthenticated is left as is, so the next query reconnects and logs in again.
		isLoggedIn = false;
		rpcConnection.disconnect();
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#login()
	 */
	public void login() throws RPCException {

		if (isLoggedIn()) {
			throw new RPCException("RPCClient is already logged in.");
		}
		
		try{
			// Must be set before authenticateUser. Its RPCs go through query(), and on a re-login
			// isAuthenticated is already true, so a false flag here would make query() call
			// login() again.
			setIsLoggedIn(true); // assume login was successful unless authentication says otherwise
		
			// Authenticate user with extended class application-specific authentication
			String duz = authenticateUser();
			setDuz(duz);
		}
		catch (RPCException e) {
			// Only an RPCException rolls the flag back before being rethrown.
			setIsLoggedIn(false);
			throw e;
		}
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#logout()
	 */
	public void logout() throws RPCException {
		disconnect();
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#isConnected()
	 */
	public boolean isConnected() {
		return rpcConnection.isConnected();
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#isAuthenticated()
	 */
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#isLoggedIn()
	 */
	public boolean isLoggedIn() {
		return isLoggedIn;
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#createContextInRpcConnection(java.lang.String)
	 */
	public void createContextInRpcConnection(String context) throws RPCException{
		
		// Stored before the RPC, so getContext returns the requested name even when creation
		// fails. The connection's context is set only on success.
		setContext(context);
		VistaQuery vq = new VistaQuery("XWB CREATE CONTEXT");
		vq.addEncryptedParameter(vq.LITERAL, context);
		VistaResponse vr = executeMultiQuery(vq);
		// The raw response must be exactly "1". Anything else, including "1" with extra text, is a
		// failure.
		if(!"1".equals(vr.getRawResponse())){
			throw new RPCException("Failed to create XWB context: " + context);
		}
		
		getRpcConnection().setContext(context);
	}
	
	/** 
	 * @see gov.va.med.via.rpc.client.IRpcClient#executeQuery(gov.va.med.via.rpc.VistaQuery)
	 */
	public VistaResponse executeQuery(VistaQuery vistaQuery) throws RPCException{
		return query(vistaQuery, true);
	}
	
	/** 
	 * @see gov.va.med.via.rpc.client.IRpcClient#executeMultiQuery(gov.va.med.via.rpc.VistaQuery)
	 */
	public VistaResponse executeMultiQuery(VistaQuery vistaQuery) throws RPCException{
		return query(vistaQuery, false);
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#selectPatient(java.lang.String)
	 */
	public void selectPatient(String patientIen) throws RPCException {
		// This throws IllegalStateException rather than RPCException when the client is not yet
		// authenticated.
		if (!isAuthenticated()) {
			throw new IllegalStateException("RPC client requires authentication before calling this method.");
		}
		// call ORWPT SELECT to ensure connection permissions
		VistaQuery vq = new VistaQuery("ORWPT SELECT");
		vq.addParameter(vq.LITERAL, patientIen);
		// executeQuery disconnects afterwards, which clears isLoggedIn.
		VistaResponse vr = executeQuery(vq);
		if (vr.getPiece(1).equalsIgnoreCase("-1")) {
			throw new RPCException("Patient not found in VistA: " + patientIen);
		}
		// only data starting with ZZTEST is permitted for write back
		if (!vr.getRawResponse().startsWith("ZZTEST")) {
			throw new RPCException("Write back is not permitted to patient: " + vr.getPiece(1));
		}
	}
	
	/** Private method to allow delegation to execute query and multiquery broker methods. */
	private synchronized VistaResponse query(VistaQuery vq, boolean singleQuery) throws RPCException {
		
		try {
			// Make sure connection is connected
			if (!isConnected()) {
				// synchronized keeps one query at a time on this client. The lock is reentrant, so the
				// login() below can call query() again from authenticateUser on the same thread.
				connect();
			}
			
			// if client is only authenticated and not logged in, log
			// into VistA.
			if (isAuthenticated() && !isLoggedIn()){
				// This is how a client that was disconnected, for example by a single query,
				// re-authenticates before its next RPC.
				login();
			}
			
			// query VistA and return response
			return rpcConnection.query(vq);
		} finally {
			// Disconnecting also clears isLoggedIn, so the next query reconnects and, if
			// authenticated, logs in again.
			if (isConnected() && singleQuery) {
				// after single query, disconnect.
				disconnect();
			}
		}
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#getDuz()
	 */
	public String getDuz() {
		return duz;
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setDuz(java.lang.String)
	 */
	public void setDuz(String duz) {
		this.duz = duz;
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#getRpcConnection()
	 */
	public RPCConnection getRpcConnection() {
		return rpcConnection;
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setRpcConnection(gov.va.med.via.rpc.RPCConnection)
	 */
	public void setRpcConnection(RPCConnection rpcConnection) {
		this.rpcConnection = rpcConnection;
	}
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#getGreeting()
	 */
	public String getGreeting(){
		return greeting;
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setGreeting(java.lang.String)
	 */
	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#getContext()
	 */
	public String getContext() {
		return context;
	}
		
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setContext(java.lang.String)
	 */
	public void setContext(String context) {
		this.context = context;
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#getRpcServer()
	 */
	public String getRpcServer(){
		// Formed as provider ":" port, e.g. provider "hostA" and port 9200 give "hostA:9200".
		String rpcServer = rpcConnection.getDataSource().getProvider() + ":" +  rpcConnection.getDataSource().getPort();
		return rpcServer;
	}
	
	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setIsLoggedIn(boolean)
	 */
	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	/**
	 * @see gov.va.med.via.rpc.client.IRpcClient#setIsAuthenticated(boolean)
	 */
	public void setIsAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}
}
