package gov.va.med.br.psd.psdInterface.common;

import java.io.Serializable;

/**
 * Class to hold a person's name and degree.  This is intended to be a generic
 * name object that can be used by any object that needs to hold a person's
 * personal information.
 */
public class Name implements Serializable, IName
{
    /**
     * Constructor.  Creates a Name with blank firstName, middleName,
     * lastName, namePrefix, nameSuffix and degree.
     */
    public Name()
    {
        // Every field starts as "" so that toString can compare each one with "" and leave out the
        // ones that were never set.
        _firstName = "";
        _middleName = "";
        _lastName = "";
        _namePrefix = "";
        _nameSuffix = "";
        _degree = "";
    }
  
    /**
     * Constructor.
     * @param fname First name.
     * @param mname Middle name.
     * @param lname Last name.
     * @param prefix Prefix.
     * @param suffix Suffix.
     * @param degree Degree.
     */
    public Name(String fname, String mname, String lname, String prefix,
        String suffix, String degree)
    {
        // Arguments are stored as given, without checks. Callers read them back only through the
        // getters, which pass each value through getNonNullString.
        _firstName = fname;
        _middleName = mname;
        _lastName = lname;
        _namePrefix = prefix;
        _nameSuffix = suffix;
        _degree = degree;
    }
    
    public String getFirstName()
    {
        // Each getter wraps its field in getNonNullString. The setters below store the argument
        // unchanged.
        return StringAndListTools.getNonNullString(_firstName);
    }

    public String getMiddleName()
    {
        return StringAndListTools.getNonNullString(_middleName);
    }

    public String getLastName()
    {
        return StringAndListTools.getNonNullString(_lastName);
    }

    public String getNamePrefix()
    {
        return StringAndListTools.getNonNullString(_namePrefix);
    }

    public String getNameSuffix()
    {
        return StringAndListTools.getNonNullString(_nameSuffix);
    }

    public String getDegree()
    {
        return StringAndListTools.getNonNullString(_degree);
    }

    public void setFirstName(String name)
    {
        _firstName = name;
    }

    public void setMiddleName(String name)
    {
        _middleName = name;
    }

    public void setLastName(String name)
    {
        _lastName = name;
    }

    public void setNamePrefix(String prefix)
    {
        _namePrefix = prefix;
    }

    public void setNameSuffix(String suffix)
    {
        _nameSuffix = suffix;
    }

    public void setDegree(String degree)
    {
        _degree = degree;
    }
    
    /**
     * Gets a string representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
	public String toString()
	{
		// Each non-empty field goes on its own line, with a leading space and a label, in a fixed
		// order. For example, first "X" and last "Y" give " First: X\n Last: Y\n".
		StringBuffer sb = new StringBuffer();
		if(_firstName != null && !_firstName.equals(""))
		{
			sb.append(" First: ");
			sb.append(_firstName);
			sb.append("\n");
		}
		if(_middleName != null && !_middleName.equals(""))
		{
			sb.append(" Middle: ");
			sb.append(_middleName);
			sb.append("\n");
		}
		if(_lastName != null && !_lastName.equals(""))
		{
			sb.append(" Last: ");
			sb.append(_lastName);
			sb.append("\n");
		}
		if(_namePrefix != null && !_namePrefix.equals(""))
		{
			sb.append(" Prefix: ");
			sb.append(_namePrefix);
			sb.append("\n");
		}
		if(_nameSuffix != null && !_nameSuffix.equals(""))
		{
			sb.append(" Suffix: ");
			sb.append(_nameSuffix);
			sb.append("\n");
		}
		if(_degree != null && !_degree.equals(""))
		{
			sb.append(" Degree: ");
			sb.append(_degree);
			sb.append("\n");
		}
		return sb.toString();
	}

    /**
     * The serial id is fixed. Fields added later deserialize from older streams as null.
     */
    private static final long serialVersionUID = 1L;
	private String _firstName;
    private String _middleName;
    private String _lastName;
    private String _namePrefix;
    private String _nameSuffix;
    private String _degree;
}
