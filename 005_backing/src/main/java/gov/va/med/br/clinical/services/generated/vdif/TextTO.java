package gov.va.med.br.clinical.services.generated.vdif;

import gov.va.med.web.ssoi.core.model.AbstractTO;

/**
 * A text answer of the VDIF patient service (e.g. a patient inquiry), or a fault.
 */
public class TextTO extends AbstractTO
{
    private static final long serialVersionUID = 1L;

    private String text;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
