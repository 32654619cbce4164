package gov.va.med.via.rpc;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 *  This is a class that encapsulates data dictionary information from a vista
 * system.  There are Domain Objects that the system uses.  Orders is one example:
 * file: 100
 * name: "Utilities, Orders"
 * fileNum: 100
 * global: "^OR"
 * mdoName: "gov.va.med.via.om.VistaSDOrder"
 * mfo: manager functional object (this calls ORWOR set of RPCs)
 * sfo: service functional object (this calls LOR set of RPCs)
 *
 * fields: (this is a hashlist - ie ordered)
 *  {
 *  {1, value = (pos, vistaName, vistaNum, vistapiece, mdoName)
 *  {2, value = (pos, vistaName, vistaNum, vistapiece, mdoName)
 *  {3, value = (pos, vistaName, vistaNum, vistapiece, mdoName)
 *  {4, value = (pos, vistaName, vistaNum, vistapiece, mdoName)
 *  {5, value = (pos, vistaName, vistaNum, vistapiece, mdoName)
 *  }
 */

public class VistaFile {
	private String fileName;
	private String fileNum;
	private String global;  //this is more like the location of the map entry - ie 100^Type -
		//since we want this file to be easily generated as RPC output
	private String mdoName;
	/**
	 * Fields are ordered by position. toMdo pairs the Nth caret piece of a line with the Nth
	 * entry, so this order must match the response layout.
	 */
	DictionaryHashList fields;

	public DictionaryHashList getFields() {
		return fields;
	}

	public void setFields(DictionaryHashList fields) {
		this.fields = fields;
	}



	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileNum() {
		return fileNum;
	}

	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}

	public String getGlobal() {
		return global;
	}

	public void setGlobal(String global) {
		this.global = global;
	}

	public String getMdoName() {
		return mdoName;
	}

	public void setMdoName(String mdoName) {
		this.mdoName = mdoName;
	}

	/**
	 * Joins each field's vistaNum with ';' in list order, e.g. "0.01;2;5". An empty list gives "",
	 * and null fields throws NullPointerException.
	 */
	public String getFieldString() {
		String result = "";

		for (int i = 0; i < fields.size(); i++) {
			KeyValuePair e = (KeyValuePair) fields.get(i);
			result += ((VistaField) e.getValue()).getVistaNum() + ';';
		}

		if (!result.equals("")) {
			// Drops the trailing ';' left by the loop.
			result = RPCStringUtils.CSubstring(result, 0, result.length() - 1);
		}

		return result;
	}


	//this isnt perfect, but it is completely generated. may want to pump up the actual field type to avoid using two
	//different lines for each field.
	public LinkedHashMap<String, Object> toMdo(RPCConnection cxn, String[] response, String mdoName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchFieldException, Exception {
		// Builds one mdoName instance per response line, keyed by the line's first piece. A
		// repeated first piece keeps only the last instance, in the first one's position.
		if (response == null || response.length == 0) {
			return null;
		}

		//get MDO and loop through each record
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>(response.length);

		for (int lineIdx = 0; lineIdx < response.length; lineIdx++) {
			// The class is resolved through the context class loader on every line. It needs an
			// accessible no-argument constructor.
			Object theMdo = Class.forName(mdoName, true, Thread.currentThread().getContextClassLoader()).newInstance();
			Class theClass = theMdo.getClass();

			//set the fields
			String[] flds = RPCStringUtils.split(response[lineIdx], "^");
			// Pieces are matched to fields by index, so a line must not have more pieces than
			// fields has entries. MDO fields with no matching piece keep their defaults.
			for (int fldIdx = 0; fldIdx < flds.length; fldIdx++) {
				VistaField vf = (VistaField) fields.get(fldIdx).getValue();
				// getField only finds public fields, including inherited ones.
				Field theField = theClass.getField(vf.getMdoName());
				if (vf.getMdoType().equals("string")) {
					//if this hs a decode table - then use it
					if (vf.getMapping() != null && vf.getMapping().getType().equals("decode")) {
						//this MIGHT not have a value in the decode table...if it does not, then just use the raw value
						if (vf.getMapping().getDecodeMap().containsKey(flds[fldIdx])) {
							theField.set(theMdo, vf.getMapping().getDecodeMap().get(flds[fldIdx]));
						} else {
							theField.set(theMdo, flds[fldIdx]);
						}
					} else {
						theField.set(theMdo, flds[fldIdx]);
					}
				} else {
					// Non-string fields are set only when the mapping type is "kvp". Any other
					// type leaves the field at its default.
					if (vf.getMapping().getType().equals("kvp")) {
						String key = flds[fldIdx];
						String value =  "";

						if ( vf.getMapping() != null && vf.getMapping().getType().equals("decode")) {
							value = vf.getMapping().getDecodeMap().get(key);
						} else {
							Map<String, String> lookupTbl = cxn.getLookupTable(vf.getMapping().getVistaFileNum());
							// The value stays "" when the key is absent from the lookup table.
							if (lookupTbl.containsKey(key)) {
								value = lookupTbl.get(key);
							}
						}
						// The field receives both the raw piece and its resolved text.
						theField.set(theMdo, new KeyValuePair<>(key, value));
					}
				}
			}

			//now add it to the hash list
			result.put(flds[0], theMdo);
		}

		return result;
	}
}
