package gov.va.med.br.psd.psdInterface.common;

/**
 * The parts of a person's name (implemented by {@link Name}).
 */
public interface IName
{
    String getFirstName();

    String getMiddleName();

    String getLastName();

    String getNamePrefix();

    String getNameSuffix();

    String getDegree();
}
