package gov.va.med.via.rpc;

import gov.va.med.crypto.VistaKernelHash;
import gov.va.med.crypto.VistaKernelHashCountLimitExceededException;

import java.util.ArrayList;

public class VistaQuery
{
    private String rpcName;

    private ArrayList<Parameter> parameters;

    /**
     * *
     * Literal type indicator. <p>Strings passed as parameters with this type
     * are encoded and copied to the replicate of the VistA job's local symbol
     * table (its partition).</p> <p>The string is simply stored at the
     * specified location.</p>
     */
    public int LITERAL = 1;

    /**
     * *
     * Reference type indicator. <p> Strings passed as parameters with this type
     * are encoded and copied to the specified location in the VistA
     * Broker-Listener's private (not replicated) job symbol table.</p>
     */
    public int REFERENCE = 2;

    /**
     * *
     * List type indicator. <p> Strings passed as a list with this type are
     * encoded and copied to the specified location in the VistA
     * Broker-Listener's private (not replicated) job symbol table with the
     * naming convention: &lt;parameterLocation&gt;,<listkey>
     */
    public int LIST = 3;

    /**
     * *
     * WordProcessor type indicator. <p>Strings passed as a list with this type
     * are encoded and copied to the specified location in the VistA
     * Broker-Listener's private (not replicated) job symbol table with the
     * naming convention: &lt;parameter name&gt;,1,<count> for the first line,
     * &lt;parameter name&gt;,2,<count>,etc</p>
     */
    public int WORDPROC = 4;

    /**
     * *
     * Global type indicator. <p>Strings passed as a list with this type are
     * encoded and copied to the specified location in the VistA's local data
     * space with the naming convention <parameter name>,1,1,<count -1> for the
     * first line, <parameter name>,1,2,<count - 1> for the second,
     * <parameter name>,1,3,<count - 1> for the third, etc</p>
     */
    public int GLOBAL = 5;
    public static final String concatStr = "_\"^\"_";

    public VistaQuery()
    {
        parameters = new ArrayList<>();

    }


    /**
     * Constructor - initializes rpcName
     *
     * @param rpcName - String
     */
    public VistaQuery(String rpcName)
    {
        if ( rpcName != null )
        {
            this.rpcName = rpcName;
        }

        parameters = new ArrayList<>();
    }


    @Override
    public String toString()
    {
        return this.buildMessage();
    }


    public ArrayList getParameters()
    {
        return parameters;
    }


    public void setParameters(ArrayList parameters)
    {
        this.parameters = parameters;
    }


    public String getRpcName()
    {
        return rpcName;
    }


    public void setRpcName(String rpcName)
    {
        this.rpcName = rpcName;
    }


    public void addParameter(int type, String value)
    {
        Parameter vp = new Parameter(type, value);
        parameters.add(vp);
    }


    public void addParameter(int type, String value, String text)
    {
        Parameter vp = new Parameter(type, value, text);
        parameters.add(vp);
    }


    public void addParameter(int type, DictionaryHashList lst)
    {
        Parameter vp = new Parameter(type, lst);
        parameters.add(vp);
    }


    public void addEncryptedParameter(int type, String value)
    {
        Parameter vp = new Parameter(type, encrypt(value));
        parameters.add(vp);
    }


    public String buildMessage()
    {
        return buildMessage_NatBroker();
    }

    //Natural Broker

    private String buildMessage_NatBroker()
    {
        final String PREFIX = "[XWB]";
        final int COUNT_WIDTH = 3;
        final String RPC_VERSION = "2.0";

        Parameter vp;
        String sParams = "5";

        for (int i = 0;i < parameters.size();i++)
        {
            vp = parameters.get(i);
            int pType = vp.getType();

            if ( pType == LITERAL )
            {
                sParams += new Character('0') + RPCStringUtils.lPack(vp.getValue(),
                        COUNT_WIDTH) + new Character('f');
            }
            else if ( pType == REFERENCE )
            {
                sParams += new Character('1') + RPCStringUtils.lPack(vp.getValue(),
                        COUNT_WIDTH) + new Character('f');
            }
            else if ( pType == LIST )
            {
                sParams += new Character('2') + list2String(vp.lst);
            }
            else if ( pType == GLOBAL )
            {
                sParams += new Character('3') + list2String(vp.lst);
            }
        }
        // Some parameter has to be sent
        if ( sParams.equals("5") )
        {
            sParams += "4f";
        }

        //build message from pieces
        StringBuffer msg = new StringBuffer();
        msg.append(PREFIX);
        msg.append("11302");//todo - make config constant
        msg.append(RPCStringUtils.sPack(RPC_VERSION));
        msg.append(RPCStringUtils.sPack(rpcName));
        msg.append(sParams);
        // end-of-transmission marker
        msg.append('\u0004');

        return msg.toString();
    }


    private String list2String(DictionaryHashList lst)
    {
        //pack the key and the value, sep them with a 't', and append a final 'f'
        final int COUNT_WIDTH = 3;
        String NULL_MARKER = "\001";

        if ( lst == null || lst.size() == 0 )
            return RPCStringUtils.lPack("", COUNT_WIDTH) + 'f';

        String msg = "";

        for (int j = 0;j < lst.size();j++)
        {
            KeyValuePair entry = (KeyValuePair)lst.get(j);
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            if ( value == null || value.equals("") )
            {
                value = NULL_MARKER;
            }

            msg += RPCStringUtils.lPack(key, COUNT_WIDTH) + RPCStringUtils.lPack(
                    value, COUNT_WIDTH) + 't';
        }

        //now substring off that last 't' and add a 'f' instead
        msg = RPCStringUtils.CSubstring(msg, 0, msg.length() - 1) + 'f';

        return msg;
    }

    public static String encrypt(String inString)
    {
        try
        {
            return VistaKernelHash.encrypt(inString, false);
        }
        catch ( VistaKernelHashCountLimitExceededException e )
        {
            throw new RuntimeException("Unexpected Exception ", e);
        }
    }


    public class Parameter
    {
        int type;

        String value;

        String text;

        DictionaryHashList lst;

        /**
         * *
         * Constructor.
         */
        public Parameter()
        {
            this.type = -1;
            this.value = "";

        }


        /**
         * *
         * Constructor - requires both type and value be set.
         *
         * @param type - int
         * @param value - String
         *
         */
        public Parameter(int type, String value)
        {
            this.type = type;
            this.value = value;
        }


        /**
         * *
         * Constructor - requires type and value, and the text of the literal
         * arg
         *
         * @param type - int
         * @param text - String
         * @param value - String
         *
         */
        public Parameter(int type, String value, String text)
        {
            this.type = type;
            this.value = value;
            this.text = text;
        }


        /**
         * Constructor sets type, value and list Type should be Vistaquery.LIST
         * or Vistaquery.GLOBAL value should be the varname List is the list of
         * kvps
         *
         * @param type - int
         * @param lst - DictionaryHashList
         *
         */
        public Parameter(int type, DictionaryHashList lst)
        {
            this.type = type;
            this.value = ".x";
            this.lst = lst;
        }


        public void setType(int type)
        {
            this.type = type;
        }


        public int getType()
        {
            return this.type;
        }


        public void setValue(String value)
        {
            this.value = value;
        }


        public String getValue()
        {
            return this.value;
        }


        public void setText(String text)
        {
            this.text = text;
        }


        public String getText()
        {
            return this.text;
        }


        public void setList(DictionaryHashList lst)
        {
            this.lst = lst;
        }


        public DictionaryHashList getList()
        {
            return this.lst;
        }

    }
}
