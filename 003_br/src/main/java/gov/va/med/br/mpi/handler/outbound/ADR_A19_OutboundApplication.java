/*
 * Builds the ADR^A19 reply to a QRY^A19 patient query as one hand-assembled HL7 pipe string, then
 * parses it into a message object. The constructor keeps the query and an optional demographics
 * result, and buildMessage reads both. The header swaps the query's sending and receiving parties,
 * the MSA and QRD segments echo the query's identifiers, and the PID segment is filled from the
 * demographics. When the demographics or their parts are absent, empty placeholders with the same
 * separator count keep every later field in its HL7 position. The inherited control id generator
 * and the send and encode helpers of the base class finish the round trip.
 */
package gov.va.med.br.mpi.handler.outbound;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.QRY_A19;
import ca.uhn.hl7v2.parser.PipeParser;

import gov.va.med.br.mpi.exception.MPIException;
import gov.va.med.br.mpi.interfaces.MPIPatientDemographicResponse;
import gov.va.med.br.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <b>Project:</b> Master Patient Index VistA Integration <br>
 * <b>File:</b> ADR_A19_OutboundApplication.java <br>
 * <b>Description:</b> Responsible for building a HL7 message for a ADR^A19
 * message<br>
 */
public class ADR_A19_OutboundApplication extends DefaultOutboundApplication
	{
		/**
		 * The QRY^A19 message
		 */
		private QRY_A19 qry_a19 = null;
		/**
		 * Demographics for the PID segment; null is allowed, and buildMessage then writes an empty
		 * PID body.
		 */
		private MPIPatientDemographicResponse pdrDTO = null;

		/**
		 * Constructor.<br>
		 * 
		 * @param incomingMessage The original incoming message that was received
		 *     and is being responded to
		 * @param pdrDTO The patient demographics to put in the response, may be null
		 * @throws MPIException MPIException if there was an error building this outgoing message
		 */
		public ADR_A19_OutboundApplication(Message incomingMessage, MPIPatientDemographicResponse pdrDTO)
		    throws MPIException
			{
				// The cast requires a QRY_A19; any other Message type fails here with a
				// ClassCastException, not an MPIException.
				this.qry_a19 = (QRY_A19) incomingMessage;
				this.pdrDTO = pdrDTO;
			}

		/**
		 * Build the outgoing ADR^A19 message
		 * 
		 * @return the ADR^A19 message
		 * @throws MPIException Failure to build the message
		 */
		public Message buildMessage() throws MPIException
			{
				try
					{
						// The character after MSH makes '^' the field separator, and the four
						// encoding characters make '~' the component, '|' the repetition, '\' the
						// escape and '&' the subcomponent separator, so every later literal uses
						// these roles.
						String hl7Message = "MSH^~|\\&";
						hl7Message += "^" + qry_a19.getMSH().getReceivingApplication().getNamespaceID().getValue();
						hl7Message += "^" + qry_a19.getMSH().getReceivingFacility().getNamespaceID().getValue();
						hl7Message += "~" + Util.nullToEmpty(qry_a19.getMSH().getReceivingFacility().getUniversalID().getValue());
						hl7Message += "~" + Util.nullToEmpty(qry_a19.getMSH().getReceivingFacility().getUniversalIDType().getValue());
						hl7Message += "^" + qry_a19.getMSH().getSendingApplication().getNamespaceID().getValue();
						hl7Message += "^" + qry_a19.getMSH().getSendingFacility().getNamespaceID().getValue();
						hl7Message += "~" + Util.nullToEmpty(qry_a19.getMSH().getSendingFacility().getUniversalID().getValue());
						hl7Message += "~" + Util.nullToEmpty(qry_a19.getMSH().getSendingFacility().getUniversalIDType().getValue());
						Date d = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
						hl7Message += "^" + sdf.format(d);
						// An empty security field, then message type ADR with trigger A19 as two
						// components.
						hl7Message += "^^ADR~A19";
						hl7Message += "^" + getControlId();
						hl7Message += "^" + qry_a19.getMSH().getProcessingID().getProcessingID().getValue();
						// Version 2.4, two empty fields, accept and application acknowledgement
						// AL, then country code US.
						hl7Message += "^2.4^^^AL^AL^US";
						hl7Message += "\r\n";
						// MSA carries the query's own control id so the requester can match this
						// reply to its query.
						hl7Message += "MSA^AA^" + qry_a19.getMSH().getMessageControlID().getValue() + "^";
						hl7Message += "\r\n";
						hl7Message += "QRD";
						hl7Message += "^" + qry_a19.getQRD().getQueryDateTime().getTimeOfAnEvent().getValue();
						hl7Message += "^R";
						hl7Message += "^I";
						hl7Message += "^" + qry_a19.getQRD().getQueryID().getValue();
						hl7Message += "^^^" + qry_a19.getQRD().getQuantityLimitedRequest().getQuantity().getValue();
						hl7Message += "~" + qry_a19.getQRD().getQuantityLimitedRequest().getUnits().getIdentifier().getValue();
						// The first who-subject filter repetition, rebuilt component by component
						// from the query.
						hl7Message += "^" + qry_a19.getQRD().getWhoSubjectFilter(0).getIDNumber().getValue();
						hl7Message += "~~~~~~~~"
						    + qry_a19.getQRD().getWhoSubjectFilter(0).getAssigningAuthority().getNamespaceID().getValue();
						hl7Message += "&&"
						    + qry_a19.getQRD().getWhoSubjectFilter(0).getAssigningAuthority().getUniversalIDType().getValue();
						hl7Message += "~" + qry_a19.getQRD().getWhoSubjectFilter(0).getNameTypeCode().getValue();
						hl7Message += "~~~~~"
						    + qry_a19.getQRD().getWhoSubjectFilter(0).getNameRepresentationCode().getValue();
						hl7Message += "&"
						    + qry_a19.getQRD().getWhoSubjectFilter(0).getNameRepresentationCode().getExtraComponents().getComponent(0)
						        .getData().toString();
						hl7Message += "&"
						    + qry_a19.getQRD().getWhoSubjectFilter(0).getNameRepresentationCode().getExtraComponents().getComponent(1)
						        .getData().toString();
						// '|' starts the second repetition of the who-subject filter, which is
						// echoed the same way as the first.
						hl7Message += "|" + qry_a19.getQRD().getWhoSubjectFilter(1).getIDNumber().getValue();
						hl7Message += "~~~~~~~~"
						    + qry_a19.getQRD().getWhoSubjectFilter(1).getAssigningAuthority().getNamespaceID().getValue();
						hl7Message += "&&"
						    + qry_a19.getQRD().getWhoSubjectFilter(1).getAssigningAuthority().getUniversalIDType().getValue();
						hl7Message += "~" + qry_a19.getQRD().getWhoSubjectFilter(1).getNameTypeCode().getValue();
						hl7Message += "~~~~~" + qry_a19.getQRD().getWhoSubjectFilter(1).getNameRepresentationCode().getValue();
						hl7Message += "&"
						    + qry_a19.getQRD().getWhoSubjectFilter(1).getNameRepresentationCode().getExtraComponents().getComponent(0)
						        .getData().toString();
						hl7Message += "&"
						    + qry_a19.getQRD().getWhoSubjectFilter(1).getNameRepresentationCode().getExtraComponents().getComponent(1)
						        .getData().toString();
						hl7Message += "^" + qry_a19.getQRD().getWhatSubjectFilter(0).getIdentifier().getValue();
						hl7Message += "^^^";
						hl7Message += "\r\n";
						hl7Message += "EVN^^^^^~~~~~~~~&&~~~~~&&^^";
						hl7Message += "\r\n";
						hl7Message += "PID";
						hl7Message += "^1";
						// With no demographics only the separators are written, so the assigning
						// authority components below still land in the same PID-3 positions.
						if (pdrDTO == null)
							{
								hl7Message += "^^";
							}
						else
							{
								hl7Message += "^^" + pdrDTO.getIcn(); // ICN
							}
						hl7Message += "~~~USVHA"; // ICN assigning authority
						hl7Message += "&&0363";
						hl7Message += "~NI";
						hl7Message += "~VA FACILITY ID";
						if (pdrDTO == null)
							{
								hl7Message += "&";
							}
						else
							{
								hl7Message += "&" + pdrDTO.getStationNumber(); // VA facility ID
							}
						hl7Message += "&L";
						if (pdrDTO == null)
							{
								hl7Message += "^^~~";
							}
						else
							{
								hl7Message += "^^" + pdrDTO.getLastName(); // patient name last
								hl7Message += "~" + pdrDTO.getFirstName(); // patient name first
								hl7Message += "~" + Util.nullToEmpty(pdrDTO.getMiddleName()); // patient name middle
							}
						hl7Message += "~~~~L";
						hl7Message += "^~~~~~~M";
						// Date of birth is formatted as date only, for example yyyyMMdd gives
						// 19450312; a null date fails inside format and surfaces as an
						// MPIException through the Throwable catch.
						sdf = new SimpleDateFormat("yyyyMMdd");
						if (pdrDTO == null)
							hl7Message += "^^"; // date of birth, sex
						else
							{
								hl7Message += "^" + sdf.format(pdrDTO.getDateOfBirth());
								hl7Message += "^" + pdrDTO.getSex();
							}
						// first address is the patient address
						if(pdrDTO == null || (pdrDTO!=null && pdrDTO.getAddressList()==null || (pdrDTO.getAddressList()!= null && pdrDTO.getAddressList().length<1)))
							{
								hl7Message += "^^^~~~~";
							}
						else
							{
								hl7Message += "^^^" + pdrDTO.getAddressList()[0].getAddressLine1();
								hl7Message += "~" + Util.nullToEmpty(pdrDTO.getAddressList()[0].getAddressLine2());
								hl7Message += "~" + pdrDTO.getAddressList()[0].getCity();
								hl7Message += "~" + pdrDTO.getAddressList()[0].getState();
								hl7Message += "~" + pdrDTO.getAddressList()[0].getZip();
							}
						hl7Message += "~~P";
						if(pdrDTO!=null && pdrDTO.getAddressList()!=null && pdrDTO.getAddressList().length>=1)
							hl7Message += "~"+Util.nullToEmpty(pdrDTO.getAddressList()[0].getAddressLine3());
						else
						hl7Message += "~";	
						// second address contributes only city and state
						if(pdrDTO==null || pdrDTO.getAddressList() == null || (pdrDTO.getAddressList()!= null && pdrDTO.getAddressList().length< 2))
							{
								hl7Message += "|~~~";
							}
						else
							{
								hl7Message += "|~~" + pdrDTO.getAddressList()[1].getCity();
								hl7Message += "~" + pdrDTO.getAddressList()[1].getState();
							}
						hl7Message += "~~~N";
						// Each pair of double quotes is the HL7 explicit null value, and both
						// branches emit six '^' so marital status and religion keep their field
						// positions.
						if (pdrDTO == null)
							{
								hl7Message += "^^\"\"^\"\"^^^";
							}
						else
							{
								hl7Message += "^^\"\"^\"\"^^" + pdrDTO.getMaritalStatus(); // marital status
								hl7Message += "^" + pdrDTO.getReligion(); // religion
							}
						hl7Message += "^^^^^^^^^^^^\"\"^^";
						hl7Message += "\r\n";
						hl7Message += "PD1^^^~~";
						hl7Message += "\r\n";
						hl7Message += "ZPD^^^^^^^^^^^^^^^^^^^^^";
						// Parsing checks the hand-built string against the 2.4 structure and
						// returns a typed message; a malformed string raises HL7Exception.
						PipeParser parser = new PipeParser();
						return parser.parse(hl7Message);
					}
				catch (HL7Exception hl7e)
					{
						throw new MPIException(hl7e);
					}
				catch (Throwable t)
					{
						// Any other failure, such as a null from a query or demographics field, is
						// rethrown with only its message text.
						throw new MPIException(t.getMessage());
					}
			}
	}
