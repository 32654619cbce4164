package gov.va.med.via.rpc;

import java.io.Serializable;

/**
 * An immutable key and value: an entry of a broker list parameter, a site id with its name, or a
 * looked-up field value (IEN and name).
 */
public class KeyValuePair<K, V> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final K key;

    private final V value;

    public KeyValuePair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }
}
