package gov.va.med.br.web.converter;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Keeps a null as null when EL sets it into a String property, where EL would coerce it to "":
 * the empty choice that selectItemsConverter gives as null (the "Offer accepted" selects) then
 * reaches the beans as the null they test for. It resolves nothing else.
 */
public class NullStringELResolver extends ELResolver
{
    @Override
    public Object convertToType(ELContext context, Object obj, Class<?> type)
    {
        if (obj == null && String.class.equals(type))
        {
            context.setPropertyResolved(true);
        }
        return null;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        return null;
    }

    @Override
    public Class<?> getType(ELContext context, Object base, Object property)
    {
        return null;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        return false;
    }

    @Override
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
    {
        return null;
    }

    @Override
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        return null;
    }
}
