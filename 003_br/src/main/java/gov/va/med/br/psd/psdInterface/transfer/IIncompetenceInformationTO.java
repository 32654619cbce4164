package gov.va.med.br.psd.psdInterface.transfer;

/**
 * Whether and where a patient was ruled incompetent (VA and civil).
 */
public interface IIncompetenceInformationTO
{
}
