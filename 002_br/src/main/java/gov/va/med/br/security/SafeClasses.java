/*
 * Keeps one static array of Class objects and exposes it through a single static accessor. The
 * entries come from the application's bo and dto packages, the term-access readonly and types
 * packages, and the JDK (reflection, wrapper, number, date, format and collection types). Nothing
 * in the class changes the array after static initialization, so the class set and its order are
 * exactly what the initializer spells out. Callers receive a list view over that same array rather
 * than a copy, so anything they write through the list lands in the shared static state.
 */
package gov.va.med.br.security;

import gov.va.med.br.bo.AddressBO;
import gov.va.med.br.bo.AdmissionBO;
import gov.va.med.br.bo.BO;
import gov.va.med.br.bo.CodeBO;
import gov.va.med.br.bo.CreateModifyBO;
import gov.va.med.br.bo.EyeDiagnosisListBO;
import gov.va.med.br.bo.EyeExamBO;
import gov.va.med.br.bo.FinancialInfoBO;
import gov.va.med.br.bo.GeneralHealthBO;
import gov.va.med.br.bo.NotesBO;
import gov.va.med.br.bo.OccularHealthBO;
import gov.va.med.br.bo.PersonBO;
import gov.va.med.br.bo.TypedCodeBO;
import gov.va.med.br.bo.VistAnnualReviewBO;
import gov.va.med.br.bo.WorkEducationBO;
import gov.va.med.br.bo.YesNoUnknownBO;
import gov.va.med.br.dto.AddressDTO;
import gov.va.med.br.dto.AdmissionDTO;
import gov.va.med.br.dto.AdtDTO;
import gov.va.med.br.dto.AssessmentTrainingEncounterDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentCatInfoDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.BRCClinicalAssessmentTrainingPrimaryKeyDTO;
import gov.va.med.br.dto.BRInstitutionDTO;
import gov.va.med.br.dto.BROSClinicalAssessmentDTO;
import gov.va.med.br.dto.BROSClinicalAssessmentTrainingDTO;
import gov.va.med.br.dto.BROSVisitDTO;
import gov.va.med.br.dto.BaseDTO;
import gov.va.med.br.dto.BenefitsChecklistDTO;
import gov.va.med.br.dto.BrosWorkLoadReportDTO;
import gov.va.med.br.dto.ClinicalAssessmentDTO;
import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.DTOUtil;
import gov.va.med.br.dto.DataMigrationDTO;
import gov.va.med.br.dto.DependentDTO;
import gov.va.med.br.dto.EncounterDTO;
import gov.va.med.br.dto.EyeExamDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.LetterDTO;
import gov.va.med.br.dto.LowVisionPatientDTO;
import gov.va.med.br.dto.NotesDTO;
import gov.va.med.br.dto.NotificationDTO;
import gov.va.med.br.dto.PCEEncounterDTO;
import gov.va.med.br.dto.PCEEncounterInterface;
import gov.va.med.br.dto.PCEProblemListDTO;
import gov.va.med.br.dto.PCEProgressNoteDTO;
import gov.va.med.br.dto.PCEProgressNoteInterface;
import gov.va.med.br.dto.PCETiuDocumentTypeDTO;
import gov.va.med.br.dto.PCEVisitDTO;
import gov.va.med.br.dto.PCEVisitLocationDTO;
import gov.va.med.br.dto.PCEVisitLocationsQueryDTO;
import gov.va.med.br.dto.PCEVisitQueryDTO;
import gov.va.med.br.dto.PatientAddedDTO;
import gov.va.med.br.dto.PatientAndHomeInstitutionDTO;
import gov.va.med.br.dto.PatientDTO;
import gov.va.med.br.dto.PatientDemographicResponseAddressDTO;
import gov.va.med.br.dto.PatientDemographicResponseDTO;
import gov.va.med.br.dto.PatientDivisionDTO;
import gov.va.med.br.dto.PatientIdentifierDTO;
import gov.va.med.br.dto.PatientSearchDTO;
import gov.va.med.br.dto.PatientSearchResultDTO;
import gov.va.med.br.dto.QuestionDTO;
import gov.va.med.br.dto.RatedDisabilityDTO;
import gov.va.med.br.dto.ReferralBaseDTO;
import gov.va.med.br.dto.ReferralDTO;
import gov.va.med.br.dto.ReferralSearchCriteriaDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralStatusDTO;
import gov.va.med.br.dto.ReferralTypeDTO;
import gov.va.med.br.dto.ReviewAnswerDTO;
import gov.va.med.br.dto.ReviewCodeAnswerDTO;
import gov.va.med.br.dto.ReviewDTO;
import gov.va.med.br.dto.ReviewDateAnswerDTO;
import gov.va.med.br.dto.ReviewHeaderDTO;
import gov.va.med.br.dto.ReviewQuestionDTO;
import gov.va.med.br.dto.ReviewSectionDTO;
import gov.va.med.br.dto.ReviewTaskDTO;
import gov.va.med.br.dto.ReviewTextAnswerDTO;
import gov.va.med.br.dto.RoleDTO;
import gov.va.med.br.dto.SemiAnnualReportDTO;
import gov.va.med.br.dto.StateDTO;
import gov.va.med.br.dto.TIUNoteDefinitionDTO;
import gov.va.med.br.dto.TIUNoteEntryDTO;
import gov.va.med.br.dto.TestDTO;
import gov.va.med.br.dto.TrainingDTO;
import gov.va.med.br.dto.TrainingGoalCodeDTO;
import gov.va.med.br.dto.TrainingPhaseTotalDTO;
import gov.va.med.br.dto.TrainingSubjectTotalDTO;
import gov.va.med.br.dto.UserDTO;
import gov.va.med.br.dto.ValidCodesDTO;
import gov.va.med.br.dto.VistAnnualReviewDTO;
import gov.va.med.br.dto.VistFieldVisitDTO;
import gov.va.med.br.dto.VistFieldVisitHeaderDTO;
import gov.va.med.br.dto.VistRosterSummaryDTO;
import gov.va.med.br.dto.WaitListSummaryDTO;
import gov.va.med.br.dto.WaitlistSearchCriteriaDTO;
import gov.va.med.term.access.readonly.ReadonlyAddress;
import gov.va.med.term.access.readonly.ReadonlyInstitution;
import gov.va.med.term.access.types.Day;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each entry is a distinct Class object to the JVM. The nested ReadonlyInstitution.Key is its own
 * Class, which is why it is listed beside its outer class. java.sql.Date (imported here as Date)
 * and java.util.Date (written fully qualified to avoid the name clash) are two separate entries.
 * The array mixes concrete classes with supertypes and interfaces such as Object, Number, Enum,
 * Collection, List, Map and Set. Whether those entries cover subclasses or implementations depends
 * on how a caller compares against the list, because only the raw entries are returned here.
 */
public class SafeClasses {

	// Classes treated as safe; any further class that must be allowed has to be added here.
	private static  Class<?>[] saveClassArray = {
			AddressBO.class, 
			AdmissionBO.class, 
			BO.class, 
			CodeBO.class, 
			CreateModifyBO.class, 
			EyeDiagnosisListBO.class,
			EyeExamBO.class,
			FinancialInfoBO.class, 
			GeneralHealthBO.class, 
			NotesBO.class, 
			OccularHealthBO.class, 
			PersonBO.class, 
			TypedCodeBO.class, 
			VistAnnualReviewBO.class, 
			WorkEducationBO.class, 
			YesNoUnknownBO.class, 
			AddressDTO.class, 
			AdmissionDTO.class, 
			AdtDTO.class, 
			AssessmentTrainingEncounterDTO.class, 
			BaseDTO.class, 
			BenefitsChecklistDTO.class, 
			BRCClinicalAssessmentCatInfoDTO.class, 
			BRCClinicalAssessmentDTO.class, 
			BRCClinicalAssessmentTrainingDTO.class, 
			BRCClinicalAssessmentTrainingPrimaryKeyDTO.class, 
			BRInstitutionDTO.class, 
			BROSClinicalAssessmentDTO.class, 
			BROSClinicalAssessmentTrainingDTO.class, 
			BROSVisitDTO.class, 
			BrosWorkLoadReportDTO.class, 
			ClinicalAssessmentDTO.class, 
			CodeDTO.class, 
			DataMigrationDTO.class, 
			DependentDTO.class, 
			DTOUtil.class, 
			EncounterDTO.class, 
			EyeExamDTO.class,
			InstitutionDTO.class, 
			LetterDTO.class, 
			LowVisionPatientDTO.class, 
			NotesDTO.class, 
			NotificationDTO.class,
			PatientAddedDTO.class, 
			PatientAndHomeInstitutionDTO.class,
			PatientDemographicResponseAddressDTO.class,
			PatientDemographicResponseDTO.class,
			PatientDivisionDTO.class, 
			PatientDTO.class, 
			PatientIdentifierDTO.class, 
			PatientSearchDTO.class, 
			PatientSearchResultDTO.class, 
			PCEEncounterDTO.class, 
			PCEEncounterInterface.class, 
			PCEProblemListDTO.class,
			PCEProgressNoteDTO.class, 
			PCEProgressNoteInterface.class, 
			PCETiuDocumentTypeDTO.class, 
			PCEVisitDTO.class, 
			PCEVisitLocationDTO.class, 
			PCEVisitLocationsQueryDTO.class,  
			PCEVisitQueryDTO.class, 
			QuestionDTO.class, 		
			RatedDisabilityDTO.class, 
			ReferralBaseDTO.class, 
			ReferralDTO.class, 
			ReferralSearchCriteriaDTO.class, 
			ReferralStatusCodeDTO.class, 
			ReferralStatusDTO.class,  
			ReferralTypeDTO.class,  
			ReviewAnswerDTO.class, 
			ReviewCodeAnswerDTO.class, 
			ReviewDateAnswerDTO.class, 
			ReviewDTO.class, 
			ReviewHeaderDTO.class, 
			ReviewQuestionDTO.class, 
			ReviewSectionDTO.class, 
			ReviewTaskDTO.class, 
			ReviewTextAnswerDTO.class, 
			RoleDTO.class, 
			SemiAnnualReportDTO.class, 
			StateDTO.class, 
			TestDTO.class, 
			TIUNoteDefinitionDTO.class, 
			TIUNoteEntryDTO.class, 
			TrainingDTO.class, 
			TrainingGoalCodeDTO.class, 
			TrainingPhaseTotalDTO.class, 
			TrainingSubjectTotalDTO.class, 
			UserDTO.class, 
			ValidCodesDTO.class, 
			VistAnnualReviewDTO.class, 
			VistFieldVisitDTO.class, 
			VistFieldVisitHeaderDTO.class, 
			VistRosterSummaryDTO.class, 
			WaitlistSearchCriteriaDTO.class, 
			WaitListSummaryDTO.class, 	
			ReadonlyInstitution.class,   
			ReadonlyInstitution.Key.class, 
			ReadonlyAddress.class, 
			Array.class,
			Enum.class ,
			Object.class ,
			Class.class,
			String.class,
			Number.class,
			Double.class,
			Long.class,
			Integer.class,
			Boolean.class,
			List.class,
			Timestamp.class,
			Date.class,
			ArrayList.class,
			Map.class,
			HashMap.class,
			LinkedHashMap.class,
			java.util.Date.class,
			Collection.class,
			HashSet.class,
			Set.class,
			SimpleDateFormat.class,
			BigDecimal.class,
			Day.class
	};
	
	/**
	 * Returns Arrays.asList over the static array itself, so no elements are copied and each call
	 * only builds a new thin wrapper. The list has a fixed size: add, remove and clear throw
	 * UnsupportedOperationException, while set writes straight into the array. For example,
	 * getList().set(0, X) would make every later getList() call report X in place of
	 * AddressBO.class. Iteration order and get(i) follow the array's declaration order.
	 */
	public static List<Class<?>> getList() {
		// The array's element type is Class<?>, so Arrays.asList yields List<Class<?>> with no
		// cast. contains(c) on this list is a linear scan using equals, which for Class objects is
		// identity, so each lookup walks the entries from the start.
		return Arrays.asList(saveClassArray);
	}

}
