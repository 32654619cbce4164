/*
 * Base for review answers: holds the answer key and requires each subclass to report whether it is
 * complete and to supply its answer text.
 */
package gov.va.med.br.dto;

public abstract class ReviewAnswerDTO extends BaseDTO
	{
		private long answerKey = 0;

		public ReviewAnswerDTO()
		{
		}

		/**
		 * @param answerKey
		 */
		public ReviewAnswerDTO(long answerKey)
		{
			this.answerKey = answerKey;
		}

		public abstract boolean isComplete ();	

		public void setKey(long answerKey)
		{
			this.answerKey = answerKey;
		}

		public long getKey()
		{
			return answerKey;
		}

		public abstract String getAnswerText();
	}
