/*
 * Acts as a dummy responder: for a given QBP_Q21 query it returns a canned RSP^K22 response parsed
 * from fixed HL7 text, with a fresh control ID of its own and an MSA control ID copied from the
 * query.
 */
package gov.va.med.br.mpi.test.outbound;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.QBP_Q21;
import ca.uhn.hl7v2.model.v24.message.RSP_K22;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.handler.outbound.DefaultOutboundApplication;

public class RSP_K22_OutboundApplicationDummy extends DefaultOutboundApplication
{
	private QBP_Q21 qbp_q22 = null;
	
	/**
	 * The cast is outside any try, so a message of another type fails here with
	 * ClassCastException, not MPIException; a null message is accepted and only fails later,
	 * inside buildMessage, where it is wrapped.
	 */
	public RSP_K22_OutboundApplicationDummy(Message message) throws MPIException
	{
		qbp_q22 = (QBP_Q21)message;
	}

	@Override
	public Message buildMessage() throws MPIException
	{
		try
		{
			// MSH-1 is ^ and the encoding characters ~|\& make ~ the component separator, | the
			// repetition separator and & the subcomponent separator, so all later segments use
			// those delimiters.
			String text = "MSH^~|\\&^MPI^200M~hl7-primary.example~DNS^MPI^888~hl7-test.example~DNS^20041210123536-0500^^RSP~K22^200896113^T^2.4^^^AL^NE^";
			text = text + "\r\nMSA^AA^888387888";
			text = text + "\r\nQAK^888387888^OK^Q22~FIND CANDIDATES~HL72.4^1";
			text = text + "\r\nQPD^Q22~FIND CANDIDATES~HL72.4^888387888^@PID.3.1~271|@PID.3.2~\"\"|@PID.3.3~\"\"|@PID.3.4~USVHA&&0363|@PID.3.5~PI|@PID.3.6~VA FACILITY ID&500&L^VHA MPI^1.0^BT";
			text = text + "\r\nPID^1^^1001168794V381470~~~USVHA&&0363~NI~VA FACILITY ID&200M&L|000456780~~~USSSA&&0363~SS~VA FACILITY ID&500&L|271~~~USVHA&&0363~PI~VA FACILITYID&500&L^^MPIPATIENT~ONE~~~~~L^^19810808^M^^^^^^^^^^^^^^^^^^^^^198705211140-0500^^";
		
			PipeParser parser = new PipeParser();
			
			RSP_K22 rsp_k22 = (RSP_K22)parser.parse(text);
			
			rsp_k22.getMSH().getMessageControlID().setValue(getControlId());
			
			// Replaces the MSA control ID from the canned text with the query's MSH-10, so each
			// response acknowledges the query it was built from.
			rsp_k22.getMSA().getMessageControlID().setValue(qbp_q22.getMSH().getMessageControlID().getValue());

			return rsp_k22;
		}
		catch(Exception e)
		{
			throw new MPIException(e);
		}
	}
}
