/*
 * Answers a review question with a coded value: a CodeDTO whose key is the chosen code and whose
 * description holds the answer text. The answer counts as complete once that code key is above
 * zero.
 */
package gov.va.med.br.dto;

public class ReviewCodeAnswerDTO extends ReviewAnswerDTO
	{
		private CodeDTO validCode = new CodeDTO();

		public ReviewCodeAnswerDTO()
		{
		}

		
		/**
		 * @param validCodeKey
		 */
		public ReviewCodeAnswerDTO(long validCodeKey)
			{
				validCode.setKey(validCodeKey);
			}

		/**
		 * @param answerKey
		 * @param validCodeKey
		 */
		public ReviewCodeAnswerDTO(long answerKey, long validCodeKey)
			{
				setKey(answerKey);
				validCode.setKey(validCodeKey);
			}

		/**
		 * @param answerKey
		 * @param validCodeKey
		 * @param answerText
		 */
		public ReviewCodeAnswerDTO(long answerKey, long validCodeKey, String answerText)
			{
				setKey(answerKey);
				validCode.setKey(validCodeKey);		
				validCode.setDescription(answerText);
			}

		/**
		 * Puts a blank code back if one was set to null, then checks the key: a code key of 0
		 * gives false, and 12 gives true.
		 */
		public boolean isComplete()
			{
				if (validCode == null)
					validCode = new CodeDTO();
				if (validCode.getKey() > 0)
					return true;
				else
					return false;
			}

		public void setValidCode(CodeDTO validCode)
		{
			this.validCode = validCode;
		}

		public CodeDTO getValidCode()
		{
			if (validCode == null)
				validCode = new CodeDTO();
			return validCode;
		}
		
		
		public void setAnswerText(String answerText)
			{
				validCode.setDescription(answerText);
			}

		public String getAnswerText()
			{
				return validCode.getDescription();
			}
	}
