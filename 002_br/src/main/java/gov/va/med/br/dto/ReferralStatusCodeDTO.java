/*
 * Holds one referral status code: its key, a service area key, a description and an optional list
 * of status change reasons. The reasons list is created lazily by its getters and add methods, and
 * can be filled from a list, from an array or one reason at a time. equals and hashCode compare
 * all four fields, so two codes with the same key but different descriptions or reasons are not
 * equal.
 */
package gov.va.med.br.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferralStatusCodeDTO extends BaseDTO implements Serializable
	{
		private long key = 0;
		private long serviceAreaKey = 0;
		private String description = "";
		private ArrayList statusChangeReasons = null;
		
		public ReferralStatusCodeDTO()
		{
		}

		/**
		 * @param key
		 */
		public ReferralStatusCodeDTO(long key)
		{
			this.key = key;
		}

		/**
		 * @param key
		 * @param serviceAreaKey
		 */
		public ReferralStatusCodeDTO(long key, long serviceAreaKey)
		{
			this.key = key;
			this.serviceAreaKey = serviceAreaKey;
		}

		/**
		 * @param key
		 * @param serviceAreaKey
		 * @param description
		 */
		public ReferralStatusCodeDTO(long key, long serviceAreaKey, String description)
		{
			this.key = key;
			this.serviceAreaKey = serviceAreaKey;
			this.description = description;
		}

		public void setKey(long key)
		{
			this.key = key;
		}

		public long getKey()
		{
			return key;
		}

		public void setServiceAreaKey(long serviceAreaKey)
		{
			this.serviceAreaKey = serviceAreaKey;
		}

		public long getServiceAreaKey()
		{
			return serviceAreaKey;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}

		public String getDescription()
		{
			return description;
		}

		public void setStatusChangeReasons(ArrayList statusChangeReasons)
		{
			this.statusChangeReasons = statusChangeReasons;
		}

		/**
		 * Appends the array's elements to any existing list rather than replacing it; when no list
		 * exists, one is created sized to the array. The array must not be null, since its length
		 * is read first.
		 */
		public void setStatusChangeReasonsArray(CodeDTO[] statusChangeReasons)
		{
			if (this.statusChangeReasons == null) {
				this.statusChangeReasons = new ArrayList(statusChangeReasons.length);
			}
  
			for (int i=0; i < statusChangeReasons.length; i++)
					this.statusChangeReasons.add(statusChangeReasons[i]);
		}

		
		public ArrayList getStatusChangeReasons()
		{
			if (statusChangeReasons == null)
				statusChangeReasons = new ArrayList();

			return statusChangeReasons;
		}

		/**
		 * Returns a new array copied from the list, so changing the array does not alter the
		 * stored reasons.
		 */
		public CodeDTO[] getStatusChangeReasonsArray()
		{
			if (statusChangeReasons == null) {
				statusChangeReasons = new ArrayList();
			}
			return (CodeDTO[])statusChangeReasons.toArray(new CodeDTO[statusChangeReasons.size()]);
		}

		
		public void addStatusChangeReason(CodeDTO statusChangeReason)
		{
			if (statusChangeReasons == null)
				statusChangeReasons = new ArrayList();

			statusChangeReasons.add(statusChangeReason);	
		}

		public String getKeyString()
			{
				return String.valueOf(key);
			}

		/**
		 * Combines the same fields that equals checks, each long folded to an int by xoring its
		 * high and low halves; for key 1 that term is 1. Because the fields are mutable, the hash
		 * changes whenever a field does.
		 */
		@Override
		public int hashCode()
			{
				final int prime = 31;
				int result = 1;
				result = prime * result + ((description == null) ? 0 : description.hashCode());
				result = prime * result + (int) (key ^ (key >>> 32));
				result = prime * result + (int) (serviceAreaKey ^ (serviceAreaKey >>> 32));
				result = prime * result + ((statusChangeReasons == null) ? 0 : statusChangeReasons.hashCode());
				return result;
			}

		@Override
		public boolean equals(Object obj)
			{
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				final ReferralStatusCodeDTO other = (ReferralStatusCodeDTO) obj;
				if (description == null)
					{
						if (other.description != null)
							return false;
					} else if (!description.equals(other.description))
					return false;
				if (key != other.key)
					return false;
				if (serviceAreaKey != other.serviceAreaKey)
					return false;
				// A null list and an empty one are unequal, and getStatusChangeReasons turns null
				// into an empty list, so reading the reasons can change whether two codes compare
				// equal.
				if (statusChangeReasons == null)
					{
						if (other.statusChangeReasons != null)
							return false;
					} else if (!statusChangeReasons.equals(other.statusChangeReasons))
					return false;
				return true;
			}
}
