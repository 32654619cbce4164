package gov.va.med.via.rpc;

import java.util.Map;

/**
 *
 * If this field will be mapped to another file, this will hold additional information
 * about the mapping:
 *
 * It can either map to an actual vista file, or use a decode table on this file
 * type:
 * 'file'
 * 'decode'
 */
public class VistaFieldMapping {
	/**
	 * VistaFile.toMdo compares this against "decode" and "kvp". Nothing here restricts it to the
	 * values listed above.
	 */
	private String type;
	private String vistaFileNum;
	/**
	 * Neither constructor sets this map. It is only consulted when type is "decode".
	 */
	private Map<String, String> decodeMap;

	public VistaFieldMapping() {
	}

	public VistaFieldMapping(String type) {
		this.type = type;
	}

	public Map<String, String> getDecodeMap() {
		return decodeMap;
	}

	public void setDecodeMap(Map<String, String> decodeMap) {
		this.decodeMap = decodeMap;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVistaFileNum() {
		return vistaFileNum;
	}

	public void setVistaFileNum(String vistaFileNum) {
		this.vistaFileNum = vistaFileNum;
	}
}
