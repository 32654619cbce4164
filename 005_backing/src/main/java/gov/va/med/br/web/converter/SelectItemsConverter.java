package gov.va.med.br.web.converter;

import gov.va.med.br.dto.CodeDTO;
import gov.va.med.br.dto.InstitutionDTO;
import gov.va.med.br.dto.ReferralStatusCodeDTO;
import gov.va.med.br.dto.ReferralTypeDTO;

import java.util.Arrays;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * Converter of the selects whose items are objects (institutions, referral types, codes and
 * referral status codes): an item is written as its key, and a submitted key is turned back into
 * the item with that key among the select's own f:selectItems, so the bean gets the very object
 * it listed. String items stand for themselves; for every select the empty choice gives null.
 */
@FacesConverter("selectItemsConverter")
public class SelectItemsConverter implements Converter<Object>
{
    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value)
    {
        if (value instanceof String)
        {
            return (String) value;
        }
        if (value instanceof InstitutionDTO)
        {
            return ((InstitutionDTO) value).getKeyString();
        }
        if (value instanceof ReferralTypeDTO)
        {
            return ((ReferralTypeDTO) value).getKeyString();
        }
        if (value instanceof ReferralStatusCodeDTO)
        {
            return ((ReferralStatusCodeDTO) value).getKeyString();
        }
        if (value instanceof CodeDTO)
        {
            return String.valueOf(((CodeDTO) value).getKey());
        }
        return "";
    }

    /**
     * @return the listed item of that key, null for the empty choice
     */
    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value)
    {
        if (value == null || value.isEmpty())
        {
            return null;
        }
        for (UIComponent child : component.getChildren())
        {
            Object items = child instanceof UISelectItems ? ((UISelectItems) child).getValue() : null;
            Iterable<?> list = items instanceof Object[] ? Arrays.asList((Object[]) items) : (Iterable<?>) items;
            for (Object item : list == null ? Arrays.asList() : list)
            {
                if (value.equals(getAsString(context, component, item)))
                {
                    return item;
                }
            }
        }
        return null;
    }
}
