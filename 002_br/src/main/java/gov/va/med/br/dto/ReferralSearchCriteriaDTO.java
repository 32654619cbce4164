/*
 * Collects the filters for a referral search: a patient key, lists of from, to and combined
 * institution keys, initiating areas, referral types and statuses, a date range, a sort key and
 * two flags. The key-array setters and add methods append only keys above zero, wrapping each in a
 * Long or a DTO. The list setters store the caller's list as given. The institution and area
 * getters create an empty list on first read, so callers can add to the returned list directly.
 * Dates can be set either as Date objects or as MM/dd/yyyy strings.
 */
package gov.va.med.br.dto;

import gov.va.med.br.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReferralSearchCriteriaDTO extends BaseDTO implements Serializable
	{
		private long patientKey = 0L;
		private boolean useCombinedInstitutionsOnly = false;
		/**
		 * Institution and area lists are raw ArrayLists that stay null until first use; the add,
		 * key-array and get methods create them on demand.
		 */
		private ArrayList fromInstitutions = null;
		private ArrayList toInstitutions = null;
		private ArrayList combinedInstitutions = null;
		private ArrayList initiatingAreas = null;
		/**
		 * Referral type and status lists start empty rather than null, so their getters return
		 * them without a null check.
		 */
		private ArrayList<ReferralTypeDTO> referralTypes = new ArrayList<ReferralTypeDTO> ();
		private ArrayList<ReferralStatusCodeDTO> referralStatuses = new ArrayList<ReferralStatusCodeDTO> ();
		private Date fromDate = null;
		private Date toDate = null;
		private String sortBy = null;
		private boolean accessible;

		private static final Logger log = LogManager.getLogger(ReferralSearchCriteriaDTO.class);

		public ReferralSearchCriteriaDTO()
			{
			}
		public void setPatientKey(long patientKey)
		{
			this.patientKey = patientKey; 
		}
		
		public long getPatientKey()
		{
			return patientKey;
		}

		/**
		 * Appends rather than replaces: keys {5, 0, -2, 7} add 5 and 7, and a second call adds to
		 * those. A null array only makes sure the list exists.
		 */
		public void setFromInstitutionKeys(long[] fromInstitutionKeys)
			{
				if (fromInstitutions == null)
					fromInstitutions = new ArrayList();
				
				if (fromInstitutionKeys == null)
					return;
								
				for (int i=0; i < fromInstitutionKeys.length; i++)
					if (fromInstitutionKeys[i] > 0)
						fromInstitutions.add(new Long(fromInstitutionKeys[i]));
			}

		/**
		 * Stores the given list itself, so later changes by either side are shared; a null here is
		 * replaced by an empty list on the next get or add.
		 */
		public void setFromInstitutions(ArrayList fromInstitutions)
			{
				this.fromInstitutions = fromInstitutions;
			}

		public ArrayList getFromInstitutions()
			{
				if (fromInstitutions == null)
					fromInstitutions = new ArrayList();
				
				return fromInstitutions;
			}

		public void addFromInstitution(long fromInstitutionKey)
			{
				if (fromInstitutions == null)
					fromInstitutions = new ArrayList();
				
				if (fromInstitutionKey > 0)
					fromInstitutions.add(new Long(fromInstitutionKey));
			}

		public void setToInstitutionKeys(long[] toInstitutionKeys)
			{
				if (toInstitutions == null)
					toInstitutions = new ArrayList();
				
				if (toInstitutionKeys == null)
					return;

				for (int i=0; i < toInstitutionKeys.length; i++)
					if (toInstitutionKeys[i] > 0)
						toInstitutions.add(new Long(toInstitutionKeys[i]));
			}

		public void setToInstitutions(ArrayList toInstitutions)
			{
				this.toInstitutions = toInstitutions;
			}

		public ArrayList getToInstitutions()
			{
				if (toInstitutions == null)
					toInstitutions = new ArrayList();
				
				return toInstitutions;
			}

		public void addToInstitution(long toInstitutionKey)
			{
				if (toInstitutions == null)
					toInstitutions = new ArrayList();
				
				if (toInstitutionKey > 0)
					toInstitutions.add(new Long(toInstitutionKey));
			}
	
		/**
		 * Each positive key is wrapped in a CodeDTO built from it; zero and negative keys are
		 * skipped, and the list is appended to, not replaced.
		 */
		public void setInitiatingAreaKeys(long[] initiatingAreaKeys)
		{
			if (initiatingAreas == null)
				initiatingAreas = new ArrayList();
			
			if (initiatingAreaKeys == null)
				return;

			for (int i=0; i < initiatingAreaKeys.length; i++)
				if (initiatingAreaKeys[i] > 0)
					initiatingAreas.add(new CodeDTO(initiatingAreaKeys[i]));
		}

		public ArrayList getCombinedInstitutions()
		  {
		    if (combinedInstitutions == null)
		    	combinedInstitutions = new ArrayList();
		    
		    return combinedInstitutions;
		  }

		public void setCombinedInstitutions(ArrayList combinedInstitutions)
		  {
		    this.combinedInstitutions = combinedInstitutions;
		  }

		public void addCombinedInstitution(long institutionKey)
			{
			  if (combinedInstitutions == null)
				  combinedInstitutions = new ArrayList();
			  
			  if (institutionKey > 0)
				  combinedInstitutions.add(new Long(institutionKey));
			}

		public void setInitiatingAreas(ArrayList initiatingAreas)
			{
				this.initiatingAreas = initiatingAreas;
			}

		public ArrayList getInitiatingAreas()
			{
				if (initiatingAreas == null)
					initiatingAreas = new ArrayList();
				
				return initiatingAreas;
			}

		public void addInitiatingArea(long initiatingAreaKey)
			{
				if (initiatingAreas == null)
					initiatingAreas = new ArrayList();
				
				if (initiatingAreaKey > 0)
					initiatingAreas.add(new Long(initiatingAreaKey));
			}

		/**
		 * Returns the live list, so callers can change the criteria through it.
		 */
		public List<ReferralTypeDTO> getReferralTypes()
			{
				return referralTypes;
			}

		/**
		 * For each key above zero, appends a ReferralTypeDTO that holds only that key, with
		 * service area and description left at their defaults.
		 */
		public void setReferralTypeKeys(long[] referralTypeKeys)
		{
			if (referralTypes == null)
				referralTypes = new ArrayList<ReferralTypeDTO> ();
			
			if (referralTypeKeys == null)
				return;

			for (int i=0; i < referralTypeKeys.length; i++)
				if (referralTypeKeys[i] > 0)
					referralTypes.add(new ReferralTypeDTO(referralTypeKeys[i]));
		}

		/**
		 * Appends a ReferralStatusCodeDTO holding only the key for each key above zero; earlier
		 * entries are kept.
		 */
		public void setReferralStatusKeys(long[] referralStatusKeys)
		{
			if (referralStatuses == null)
				referralStatuses = new ArrayList<ReferralStatusCodeDTO> ();
			
			if (referralStatusKeys == null)
				return;

			for (int i=0; i < referralStatusKeys.length; i++)
				if (referralStatusKeys[i] > 0)
					referralStatuses.add(new ReferralStatusCodeDTO(referralStatusKeys[i]));
		}
		
		public List<ReferralStatusCodeDTO> getReferralStatuses()
			{
				return referralStatuses;
			}

		public Date getFromDate()
			{
				return fromDate;
			}

		/**
		 * Uses the same MM/dd/yyyy pattern that setFromDateString parses.
		 */
		public String getFromDateString()
			{
				return Util.formatDate(fromDate, "MM/dd/yyyy");
			}

		public void setFromDate(Date fromDate)
			{
				this.fromDate = fromDate;
			}

		/**
		 * If the string does not parse, the error is logged and fromDate keeps its previous value;
		 * no exception reaches the caller.
		 */
		public void setFromDateString(String dateString)
			{
				try
					{
						fromDate = Util.parseDate(dateString, "MM/dd/yyyy");
					}
				catch(ParseException e)
					{
						log.error("Unable to parse date from string: {}", dateString, e);
					}
			}

		public Date getToDate()
			{
				return toDate;
			}

		public String getToDateString()
			{
				return Util.formatDate(toDate, "MM/dd/yyyy");
			}

		public void setToDate(Date toDate)
			{
				this.toDate = toDate;
			}

		/**
		 * Same rule as setFromDateString: on a parse failure toDate is left unchanged and only a
		 * log entry records it.
		 */
		public void setToDateString(String dateString)
			{
				try
					{
						toDate = Util.parseDate(dateString, "MM/dd/yyyy");
					}
				catch(ParseException e)
					{
						log.error("Unable to parse date from string: {}", dateString, e);
					}
			}

		/**
		 * Only stores the flag; nothing in this class filters or clears the from and to lists
		 * based on it.
		 */
		public boolean getUseCombinedInstitutionsOnly()
			{
				return useCombinedInstitutionsOnly;
			}

		public void setUseCombinedInstitutionsOnly(boolean useCombinedInstitutionsOnly)
		{
			this.useCombinedInstitutionsOnly = useCombinedInstitutionsOnly;
		}

		public String getSortBy()
			{
				return sortBy;
			}

		public void setSortBy(String sortBy)
			{
				this.sortBy = sortBy;
			}

		public boolean isAccessible()
			{
				return accessible;
			}

		public void setAccessible(boolean accessible)
			{
				this.accessible = accessible;
			}
	}
