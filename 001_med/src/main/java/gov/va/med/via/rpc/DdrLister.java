package gov.va.med.via.rpc;

import java.util.ArrayList;
import java.util.List;

/**
 * A FileMan lister query ("DDR LISTER") run through {@link DdrQuery}.
 */
public class DdrLister
{
    private final RPCConnection cxn;

    private final String file;

    private final String fields;

    private final String flags;

    private final String max;

    private DdrLister(RPCConnection cxn, String file, String fields, String flags, String max)
    {
        this.cxn = cxn;
        this.file = file;
        this.fields = fields;
        this.flags = flags;
        this.max = max;
    }

    /**
     * Lists the IEN and the .01 field (name) of every entry of a file, packed and internal.
     */
    public static DdrLister buildIenNameQuery(RPCConnection cxn, String fileNum)
    {
        return new DdrLister(cxn, fileNum, ".01", "IP", "*");
    }

    /**
     * Runs the query.
     *
     * @return the data lines, "ien^name" each
     * @throws RPCException when the broker fails or FileMan reports errors (their text)
     */
    public String[] execute() throws RPCException
    {
        VistaQuery vq = new VistaQuery("DDR LISTER");
        DictionaryHashList lst = new DictionaryHashList();
        lst.add("FILE", file);
        lst.add("FIELDS", fields);
        lst.add("FLAGS", flags);
        lst.add("MAX", max);
        vq.addParameter(vq.LIST, lst);
        String response = new DdrQuery(cxn).execute(vq.buildMessage());

        List<String> data = new ArrayList<>();
        StringBuilder errors = new StringBuilder();
        String section = null;
        for (String line : RPCStringUtils.split(response, "\r\n"))
        {
            if ( line.equals(VistaConstants.BEGIN_DATA) || line.equals(VistaConstants.BEGIN_ERRS) )
            {
                section = line;
            }
            else if ( line.equals(VistaConstants.END_DATA) || line.equals(VistaConstants.END_ERRS) )
            {
                section = null;
            }
            else if ( VistaConstants.BEGIN_DATA.equals(section) )
            {
                data.add(line);
            }
            else if ( VistaConstants.BEGIN_ERRS.equals(section) )
            {
                // an error line ends with its text: "^1^^^Unknown file 9"
                errors.append(errors.length() > 0 ? "; " : "").append(line.substring(line.lastIndexOf('^') + 1));
            }
        }
        if ( errors.length() > 0 )
        {
            throw new RPCException(errors.toString());
        }
        return data.toArray(new String[0]);
    }
}
