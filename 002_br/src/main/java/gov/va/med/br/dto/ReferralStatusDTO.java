/*
 * Records one status entry of a referral: its status code, change reason, acceptance flag, offered
 * admit date, who opened and closed it and when, and its own key and referral key. The status code
 * and change reason getters return a blank placeholder instead of null, so callers can read their
 * fields without checks. Each date is a Date with string accessors through Util. Getters format
 * with date-only or date-time patterns, and string setters parse MM/dd/yyyy, logging and keeping
 * the old value if the text does not parse.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReferralStatusDTO extends BaseDTO implements Serializable
	{
		private ReferralStatusCodeDTO statusCode = null;
		private CodeDTO statusChangeReason = null;
		/**
		 * Holds the char zero value until setAcceptedYN is called; getAcceptedYesNo turns it into
		 * text through Util.
		 */
		private char acceptedYN;
		private Date offeredAdmitDate = null;
		private Date openDate = null;
		private long openBy = 0;
		private String openByName = null;
		private Date closeDate = null;
		private long closeBy = 0;
		private long key = 0;
		private long referralKey = 0;

		private static final Logger log = LogManager.getLogger(ReferralStatusDTO.class);

		public ReferralStatusDTO()
		{
		}

		/**
		 * The placeholder is stored, so later calls and edits to it act on the same object kept by
		 * this status.
		 */
		public ReferralStatusCodeDTO getStatusCode()
		{
			if (statusCode == null)
				statusCode = new ReferralStatusCodeDTO();

			return statusCode;
		}

		public void setStatusCode(ReferralStatusCodeDTO statusCode) 
		{
			this.statusCode = statusCode;
		}
		
		public CodeDTO getStatusChangeReason()
		{
			if (statusChangeReason == null)
				statusChangeReason = new CodeDTO();

			return statusChangeReason;
		}
	
		public void setStatusChangeReason(CodeDTO statusChangeReason)
		{
			this.statusChangeReason = statusChangeReason; 
		}


		public Date getOpenDate()
		{
			return openDate;
		}

		/**
		 * Uses the same date-time pattern as getOpenDateTimeString, so the two return the same
		 * text.
		 */
		public String getOpenDateString()
		{
			return Util.formatDate(openDate, "MM/dd/yyyy HH:mm:ss z");
		}

		public void setOpenDate(Date openDate)
		{
			this.openDate = openDate; 
		}

		public String getOpenDateTimeString()
			{
				return Util.formatDate(openDate, "MM/dd/yyyy HH:mm:ss z");
			}

		/**
		 * Parses the date-only MM/dd/yyyy pattern, not the date-time pattern the open-date getters
		 * produce; on a parse failure openDate keeps its old value and the error is logged.
		 */
		public void setOpenDateString(String dateString)
			{
				try
					{
						openDate = Util.parseDate(dateString, "MM/dd/yyyy");
					}
				catch(ParseException e)
					{
						log.error("Unable to parse date from string: {}", dateString, e);
					}
			}

		public long getOpenBy()
		{
			return openBy;
		}
			
		public void setOpenBy(long openBy)
		{
			this.openBy = openBy; 
		}

		public Date getCloseDate()
		{
			return closeDate;
		}

		public String getCloseDateString()
		{
			return Util.formatDate(closeDate, "MM/dd/yyyy");
		}

		public void setCloseDate(Date closeDate)
			{
				this.closeDate = closeDate;
			}

		/**
		 * Adds time and zone to the close date, where getCloseDateString gives the date only.
		 */
		public String getCloseDateTimeString()
		{
			return Util.formatDate(closeDate, "MM/dd/yyyy HH:mm:ss z");
		}

		public void setCloseDateString(String dateString)
			{
				try
					{
						closeDate = Util.parseDate(dateString, "MM/dd/yyyy");
					}
				catch(ParseException e)
					{
						log.error("Unable to parse date from string: {}", dateString, e);
					}
			}

		
		public long getCloseBy()
		{
			return closeBy;
		}

		public void setCloseBy(long closeBy)
		{
			this.closeBy = closeBy; 
		}

		public long getReferralKey()
			{
				return referralKey;
			}

		/**
		 * Logs each new referral key at debug level before storing it.
		 */
		public void setReferralKey(long referralKey)
			{
				log.debug("Referral key being set to: {}", referralKey); //$NON-NLS-1$
				this.referralKey = referralKey;
			}

		public Date getOfferedAdmitDate()
			{
				return offeredAdmitDate;
			}

		public void setOfferedAdmitDate(Date offeredAdmitDate)
			{
				this.offeredAdmitDate = offeredAdmitDate;
			}

		public String getOfferedAdmitDateString()
			{
				return Util.formatDate(offeredAdmitDate, "MM/dd/yyyy");
			}

		public void setOfferedAdmitDateString(String dateString)
			{
				try
					{
						offeredAdmitDate = Util.parseDate(dateString, "MM/dd/yyyy");
					}
				catch(ParseException e)
					{
						log.error("Unable to parse date from string: {}", dateString, e);
					}
			}

		public char getAcceptedYN()
			{
				return acceptedYN;
			}

		public String getAcceptedYesNo()
			{
				return Util.getYesNoUnknownString(acceptedYN);
			}

		public void setAcceptedYN(char acceptedYN)
			{
				this.acceptedYN = acceptedYN;
			}

		public long getKey()
			{
				return key;
			}

		public void setKey(long key)
			{
				this.key = key;
			}

		public String getOpenByName()
			{
				return this.openByName;
			}
		public void setOpenByName(String openByName)
			{
				this.openByName = openByName;
			}
	}
