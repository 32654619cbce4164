package gov.va.med.br.mpi.sender;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ACK;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.outbound.QBP_Q22_OutboundApplication;
import gov.va.med.br.mpi.properties.MPILogger;

public class PatientRegistrar implements Runnable {

  private static final String CLASS_NAME = "PatientRegistrar";
  private String[] dfnNumbers = new String[0];
  private String[] stationNumbers = new String[0];

  public PatientRegistrar(String theDfnNumber, String theStationNumber) {
    this.dfnNumbers = new String[] { theDfnNumber };
    this.stationNumbers = new String[] { theStationNumber };
  }

  public PatientRegistrar(String[] theDfnNumbers, String[] theStationNumbers) {
    
    if (theDfnNumbers == null || theStationNumbers == null) {
      throw new IllegalArgumentException("DFN Numbers or Station Numbers were null");
    }
    
    if (theDfnNumbers.length != theStationNumbers.length) {
      throw new IllegalArgumentException("We did not have the same number of DFNs and Station Numbers");
    }
    
    this.dfnNumbers = theDfnNumbers;
    this.stationNumbers = theStationNumbers;
  }
  
  
  @Override
  public void run() {
    String func = CLASS_NAME + ".run";

    // Each patient is sent on its own, so a failure is logged and the next patient still goes.
    for(int i = 0; i < dfnNumbers.length; i++) {
      
      try {
        
        QBP_Q22_OutboundApplication qbpApplication = new QBP_Q22_OutboundApplication(dfnNumbers[i], stationNumbers[i]);
  
        // Build message
        Message msg = qbpApplication.buildMessage();
  
        // Connecting to the MPI socket
        MPISender sender = new MPISender();
  
        // Send the message and wait for the MPI's reply
        Message ackMsg = sender.sendAndReceive(msg);
  
        // Validate the ACK returned by the MPI to our QBP
        qbpApplication.processAcceptACK((ACK)ackMsg);
      } catch (MPIException mpie) {
        MPILogger.getLogger().error("Error sending QBP message", mpie);
      } catch (Exception e) {
        MPILogger.getLogger().error("Caught exception: " + e.getClass().getName() + ": " + e.getMessage(), e);
      } catch (Throwable t) {
        MPILogger.getLogger().error("Caught throwable: " + t.getClass().getName() + ": " + t.getMessage(), t);
      }
    }
  }

}
