/*
 * Test inbound handler for QBP^Q22 whose application acknowledgement is a response built by
 * RSP_K22_OutboundApplicationDummy from the received message.
 */
package gov.va.med.br.mpi.test.inbound;

import ca.uhn.hl7v2.model.Message;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.inbound.DefaultInboundApplication;
import gov.va.med.br.mpi.test.outbound.RSP_K22_OutboundApplicationDummy;

public class QBP_Q22_InboundApplicationDummy extends DefaultInboundApplication
{

    public QBP_Q22_InboundApplicationDummy()
    {
        super();
    }


    @Override
    public Message createApplicationACK(Message message, String errorText) 
    throws MPIException
    {
        // This is dummy code for testing purposes
        RSP_K22_OutboundApplicationDummy app = new RSP_K22_OutboundApplicationDummy(message);
        // Any MPIException raised while building passes straight to the caller.
        return app.buildMessage();
    }

}
