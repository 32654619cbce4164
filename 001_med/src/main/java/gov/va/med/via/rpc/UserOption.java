package gov.va.med.via.rpc;

/**
 * A menu option held by a VistA user: its number, id and name.
 */
public class UserOption
{
    private String number;

    private String id;

    private String name;

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
