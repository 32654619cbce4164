package gov.va.med.br.web.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deep copies of serializable objects, made by writing the object out and reading it back.
 */
public final class PipedDeepCopy
{
    private static final Logger log = LogManager.getLogger(PipedDeepCopy.class);

    private PipedDeepCopy()
    {
    }

    /**
     * @return a deep copy of the object, or null when it cannot be copied (logged)
     */
    public static Object copy(Object original)
    {
        try
        {
            return serializedCopy(original);
        }
        catch (IOException | ClassNotFoundException e)
        {
            log.error("Unable to copy " + original, e);
            return null;
        }
    }

    static Object serializedCopy(Object original) throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(original);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            return in.readObject();
        }
    }
}
