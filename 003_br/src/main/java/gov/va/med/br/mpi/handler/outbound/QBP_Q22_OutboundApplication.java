package gov.va.med.br.mpi.handler.outbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.properties.MPIProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>Description:</b> Builds the QBP^Q22 (find candidates) query that registers a VistA patient,
 * a DFN at a station, with the MPI. The MPI answers it with a commit accept (CA) and later sends
 * an RSP^K22 to the listener, which echoes this QPD: the DFN in @PID.3.1, the station in
 * @PID.3.6.<br>
 */
public class QBP_Q22_OutboundApplication extends DefaultOutboundApplication
	{
		private final String dfn;
		private final String stationNumber;

		public QBP_Q22_OutboundApplication(String dfn, String stationNumber)
			{
				this.dfn = dfn;
				this.stationNumber = stationNumber;
			}

		/**
		 * Build the outgoing QBP^Q22 message (v2.4 structure QBP_Q21)
		 * 
		 * @return the QBP^Q22 message
		 * @throws MPIException Failure to build the message
		 */
		@Override
		public Message buildMessage() throws MPIException
			{
				String controlId = getControlId();
				String hl7Message = "MSH|^~\\&|" + MPIProperties.getProperty("SENDING_APP_NAMESPACE_ID")
				    + "|" + MPIProperties.getProperty("SENDING_FACILITY_NAMESPACE_ID")
				    + "^" + MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID")
				    + "^" + MPIProperties.getProperty("SENDING_FACILITY_UNIV_ID_TYPE")
				    + "|MPI|200M|" + new SimpleDateFormat("yyyyMMddHHmmssZ").format(new Date())
				    + "||QBP^Q22|" + controlId + "|" + MPIProperties.getProperty("LISTENER_PROCESSING_MODE")
				    + "|2.4|||AL|AL|USA\r";
				hl7Message += "QPD|Q22^FIND CANDIDATES^HL72.4|" + controlId + "|@PID.3.1^" + dfn
				    + "~@PID.3.2^\"\"~@PID.3.3^\"\"~@PID.3.4^USVHA&&0363~@PID.3.5^PI~@PID.3.6^VA FACILITY ID&"
				    + stationNumber + "&L|VHA MPI|1.0|BT\r";
				hl7Message += "RCP|I|1^RD";
				try
					{
						return new PipeParser().parse(hl7Message);
					}
				catch (HL7Exception hl7e)
					{
						throw new MPIException(hl7e);
					}
			}
	}
