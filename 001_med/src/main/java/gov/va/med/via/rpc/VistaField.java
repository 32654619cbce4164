/*
 * Holds where one field sits in a file's data (name, number, node, piece) and the name and type of
 * the object field it fills. VistaFile.toMdo looks these entries up by piece index, using mdoName
 * for reflection and mdoType to choose between plain and key-value handling.
 */
package gov.va.med.via.rpc;

public class VistaField {
	private int pos;
	private String vistaName;
	private String vistaNum;
	private String vistaNode; //the data node on the global (top, 0, 1, etc)
	private String vistaPiece;
	private String mdoName;
	private String mdoType;

	/**
	 * Left null, string fields keep the raw piece; a "decode" mapping replaces pieces through its
	 * decode map.
	 */
	VistaFieldMapping mapping; //holds the vista fileNum if this field maps to another file
	
	public VistaFieldMapping getMapping() {
		return mapping;
	}

	public void setMapping(VistaFieldMapping mapping) {
		this.mapping = mapping;
	}

	public String getMdoName() {
		return mdoName;
	}

	public void setMdoName(String mdoName) {
		this.mdoName = mdoName;
	}

	public String getMdoType() {
		return mdoType;
	}

	public void setMdoType(String mdoType) {
		this.mdoType = mdoType;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getVistaName() {
		return vistaName;
	}

	public void setVistaName(String vistaName) {
		this.vistaName = vistaName;
	}

	public String getVistaNode() {
		return vistaNode;
	}

	public void setVistaNode(String vistaNode) {
		this.vistaNode = vistaNode;
	}

	public String getVistaNum() {
		return vistaNum;
	}

	public void setVistaNum(String vistaNum) {
		this.vistaNum = vistaNum;
	}

	public String getVistaPiece() {
		return vistaPiece;
	}

	public void setVistaPiece(String vistaPiece) {
		this.vistaPiece = vistaPiece;
	}

}
