/*
 * Fills number, id and name from the first three caret-separated fields of a VistA line.
 */
package gov.va.med.via.rpc;

public class RPCUserOption extends UserOption {

    public RPCUserOption() {

    }
   
    public RPCUserOption(String vistaRtn) {
        String flds[] = RPCStringUtils.split(vistaRtn, "^");
        setNumber(flds[0]);
        setId(flds[1]);
        setName(flds[2]);
    }

}
