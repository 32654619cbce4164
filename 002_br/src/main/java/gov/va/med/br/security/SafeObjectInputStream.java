package gov.va.med.br.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;

/**
 * An ObjectInputStream that reads only objects of the allowed classes (such as
 * {@link SafeClasses#getList()}). Every class in the stream, the serialisable superclasses of an
 * object included, must be in the list as that exact class; an array is judged by its component
 * type, and primitive types (and arrays of them) are always allowed. Any other class stops the
 * read with an InvalidClassException before an object of it is made.
 */
public class SafeObjectInputStream extends ObjectInputStream {

  private final List<Class<?>> allowedClasses;

  public SafeObjectInputStream(InputStream in, List<Class<?>> allowedClasses) throws IOException {
    super(in);
    this.allowedClasses = allowedClasses;
  }

  @Override
  protected Class<?> resolveClass(ObjectStreamClass desc)
      throws IOException, ClassNotFoundException {
    Class<?> cls = super.resolveClass(desc);
    Class<?> type = cls;
    while (type.isArray()) {
      type = type.getComponentType();
    }
    if (!type.isPrimitive() && !allowedClasses.contains(type)) {
      throw new InvalidClassException(desc.getName(), "class not allowed to be read");
    }
    return cls;
  }
}
