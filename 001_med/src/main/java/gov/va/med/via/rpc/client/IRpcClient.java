package gov.va.med.via.rpc.client;

import gov.va.med.via.rpc.RPCConnection;
import gov.va.med.via.rpc.RPCException;
import gov.va.med.via.rpc.VistaQuery;
import gov.va.med.via.rpc.VistaResponse;

/**
 * Contract for a VistA broker client. Connection state (connect/disconnect) is kept apart from
 * session state (authenticated, logged in), so a session can be re-established over a fresh
 * connection.
 */
public interface IRpcClient {

	/** Used as a context for CAPRI client. */
	public static final String CAPRI_CONTEXT = "DVBA CAPRI GUI";
	/** Used as a context for CPRS client. */
	public static final String CPRS_CONTEXT = "OR CPRS GUI CHART";
	/** Used as a context for BCMA client. */
	public static final String BCMA_CONTEXT = "PSB GUI CONTEXT - USER";
	/** Used as a context for VistA Imaging client */
	public static final String VISTA_IMAGING_CONTEXT = "MAG WINDOWS";
	
	/**
	 * Connect to the host and port specified in the data source.
	 * If the client connection is already connected, nothing occurs.
	 * @throws RPCException if a connection could not be established.
	 */
	public abstract void connect() throws RPCException;
	
	/**
	 * Disconnects from the connected host and port.
	 * If the client connection is already disconnected, nothing occurs.
	 * @throws RPCException if the client could not disconnect
	 */
	public abstract void disconnect() throws RPCException;

	/**
	 * Logs the client into VistA and completes an authentication.
	 * Connects the client if it is not already connected.
	 * @throws RPCException if client could not be logged in.
	 */
	public abstract void login() throws RPCException;

	/**
	 * Logs the client out of VistA.
	 * Disconnects the client if it is still connected.
	 * @throws RPCException if client logout fails.
	 */
	public abstract void logout() throws RPCException;

	/**
	 * @return true if the client connection is connected. False otherwise.
	 */
	public abstract boolean isConnected();

	/**
	 * @return true if the client is authenticated with VistA. False otherwise.
	 */
	public abstract boolean isAuthenticated();

	/**
	 * @return true if the client is logged into VistA. False otherwise.
	 */
	public abstract boolean isLoggedIn();

	/**
	 * Sets up XWB context
	 * @param context
	 * @throws RPCException
	 */
	public abstract void createContextInRpcConnection(String context) throws RPCException;

	/**
	 * executes a single query and disconnects.
	 * @throws RPCException
	 */
	public abstract VistaResponse executeQuery(VistaQuery query) throws RPCException;

	/**
	 * executes multiple queries and does not disconnect.
	 * @param query
	 * @return
	 * @throws RPCException
	 */
	public abstract VistaResponse executeMultiQuery(VistaQuery query) throws RPCException;

	/**
	 * Selects a patient within the RPC session.
	 * @param ien the patient ien to select
	 * @throws RPCException
	 */
	public abstract void selectPatient(String ien) throws RPCException;

	/**
	 * DUZ returned by authentication. It stays null until a login succeeds.
	 */
	public abstract String getDuz();

	public abstract void setDuz(String duz);

	/**
	 * Every query goes through this connection. Implementations need it set before connect, query
	 * or getRpcServer.
	 */
	public abstract RPCConnection getRpcConnection();

	public abstract void setRpcConnection(RPCConnection rpcConnection);

	public abstract String getGreeting();

	public abstract void setGreeting(String greeting);

	/**
	 * Context name requested by the client. It is stored even if creating it on the server fails.
	 */
	public abstract String getContext();

	public abstract void setContext(String context);
	
	public abstract String getRpcServer();
	
	/**
	 * login sets this to true before authenticating, so queries made during authentication do not
	 * start another login.
	 */
	public abstract void setIsLoggedIn(boolean isLoggedIn);
	
	/**
	 * Once true, a later query on a disconnected client triggers a fresh login.
	 */
	public abstract void setIsAuthenticated(boolean isAuthenticated);
}
