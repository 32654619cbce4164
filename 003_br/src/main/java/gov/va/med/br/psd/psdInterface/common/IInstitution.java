package gov.va.med.br.psd.psdInterface.common;

/**
 * The VistA institution that answered a patient service request; it is only kept and printed.
 */
public interface IInstitution
{
}
