/*
 * Servlet that controls the MPI listener and serves its admin page. At init it loads
 * MPIListener.properties from the working directory and registers an inbound handler for five
 * message type and trigger pairs, including the test QBP^Q22 handler. It then starts the MPI
 * through MPIManager with the singleton delegate. Any failure there is rethrown as a
 * ServletException, so the container does not put the servlet in service. POST acts on
 * actionToPerform and then forwards to mpiListenerAdmin.jsp, GET only forwards, and destroy stops
 * the listener.
 */
package gov.va.med.br.mpi.test.listener;

import gov.va.med.br.mpi.delegate.MPIDelegateSingleton;
import gov.va.med.br.mpi.delegate.MPIManager;
import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.inbound.ADT_A24_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.ADT_A43_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.InboundHandler;
import gov.va.med.br.mpi.handler.inbound.QRY_A19_InboundApplication;
import gov.va.med.br.mpi.handler.inbound.RSP_K22_InboundApplication;
import gov.va.med.br.mpi.listener.MPIListener;
import gov.va.med.br.mpi.properties.MPILogger;
import gov.va.med.br.mpi.test.inbound.QBP_Q22_InboundApplicationDummy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MPIListenerLauncher extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance; loadProperties fills it and getProperty reads it.
	 */
	private static Properties properties = new Properties();
    private static final Logger log = LogManager.getLogger(MPIListenerLauncher.class);
	 
    @Override
    public void destroy() {
    	
    	MPIListener.stopListener();
    	
    	super.destroy();
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
		
    	try {			
			String actionToPerform = request.getParameter("actionToPerform");
			// Comparing against the literal first means a missing parameter (null) does not throw;
			// any other value, including Refresh and Reset, changes nothing before the page is
			// shown.
			if ("Start".equals(actionToPerform)) {
				MPIListener.startListener();
			}
			else if ("Stop".equals(actionToPerform)) {
				MPIListener.stopListener();
			}
			else if ("Refresh".equals(actionToPerform) || "Reset".equals(actionToPerform)) {
				// do nothing for now
			}
			
			// The forward happens for every action value, known or not.
			try { 
				request.getRequestDispatcher("mpiListenerAdmin.jsp").forward(request, response);
	    	} catch (ServletException | IOException e) {
				log.error(e.getLocalizedMessage());
			}
    	} catch (Throwable t) {
    		// Any other failure, such as an error from starting or stopping the listener, is
    		// logged and answered with HTTP 500; if the response was already committed, sendError
    		// throws IllegalStateException, which is only logged.
    		log.error(t.getLocalizedMessage());
    		try {
    			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		} catch (IOException | IllegalStateException e) {
    			log.error(e.getLocalizedMessage());
    		}
    	}
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		
	    try {
			request.getRequestDispatcher("mpiListenerAdmin.jsp").forward(request, response);
	    } catch (Throwable t) {
    		log.error(t.getLocalizedMessage());	    	
	    }
	}
	
	public void init() throws ServletException {

		try{
			loadProperties();
			
			// Handlers are registered before startMPI so each is known before the listener can
			// take messages.
			QBP_Q22_InboundApplicationDummy qbp_q22 = new QBP_Q22_InboundApplicationDummy();		
			InboundHandler.registerApplication("QBP", "Q22", qbp_q22);
	
			RSP_K22_InboundApplication rsp_k22 = new RSP_K22_InboundApplication();
			InboundHandler.registerApplication("RSP", "K22", rsp_k22);	    
	
			ADT_A24_InboundApplication adt_a24 = new ADT_A24_InboundApplication();
			InboundHandler.registerApplication("ADT", "A24", adt_a24);
	
			ADT_A43_InboundApplication adt_a43 = new ADT_A43_InboundApplication();
			InboundHandler.registerApplication("ADT", "A43", adt_a43);
	
			QRY_A19_InboundApplication qry_a19 = new QRY_A19_InboundApplication();
			InboundHandler.registerApplication("QRY", "A19", qry_a19);
	
			// The handlers work through the delegate (DELEGATE_CLASS_NAME), which startMPI installs
			// before it starts the listener.
			MPIManager.startMPI(MPIDelegateSingleton.getInstance());
		}
		catch(Exception e){
			throw new ServletException(e);
		}
	}
	
	
	  private void loadProperties() throws MPIException
	  {
	      InputStream in = null;
	      try {
	          in = new FileInputStream("MPIListener.properties");
	          
	          if(properties == null){
	        	  properties = new Properties();
	          }
	          
	          // load adds entries to those already present and replaces duplicate keys, so keys
	          // loaded earlier but missing from the file stay set.
	          properties.load(in);
	      }
	      catch(IOException e) {
	          throw new MPIException("Unable to load properties");
	      }
	      finally {
	          if (in != null) {
	              try {
	                  in.close();
	              }
	              catch (IOException e) {
	                  MPILogger.getLogger().error("Could not close socket");
	              }
	          }
	      }
	  }	
	  
	  /**
	   * Synchronized on the class, so lookups are serialized; a missing key or an empty value
	   * throws MPIException, so callers never receive an empty string.
	   */
	  public synchronized static String getProperty(String key) throws MPIException
	  {
	      Object obj = properties.get(key);
	      if (obj == null || "".equals(obj.toString())) {
	          // always throw an exception if any value is not set
	          throw new MPIException("Unable to find property: " + key);
	      }
	      return obj.toString();
	  }	
}
