/*
 * Ordered list of key-value pairs; duplicate keys are kept, not replaced.
 */
package gov.va.med.via.rpc;

import java.util.ArrayList;

public class DictionaryHashList
  extends ArrayList<KeyValuePair>
{
  public DictionaryHashList() {}

  public void add(String key, Object value)
  {
    add(new KeyValuePair(key, value));
  }
}
