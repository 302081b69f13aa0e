// Stand-in for the host's parameter value of a definition (com.applimation.domain.impl.ProgramDefinitionParamsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProgramDefinitionParamsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int defnId;
	private int pgmDefnParamId;
	private String pgmDefnParamValue;
	private String pgmDefnParamDisplay;

	public int getDefnId() {
		return defnId;
	}

	public void setDefnId(int defnId) {
		this.defnId = defnId;
	}

	public int getPgmDefnParamId() {
		return pgmDefnParamId;
	}

	public void setPgmDefnParamId(int pgmDefnParamId) {
		this.pgmDefnParamId = pgmDefnParamId;
	}

	public String getPgmDefnParamValue() {
		return pgmDefnParamValue;
	}

	public void setPgmDefnParamValue(String pgmDefnParamValue) {
		this.pgmDefnParamValue = pgmDefnParamValue;
	}

	public String getPgmDefnParamDisplay() {
		return pgmDefnParamDisplay;
	}

	public void setPgmDefnParamDisplay(String pgmDefnParamDisplay) {
		this.pgmDefnParamDisplay = pgmDefnParamDisplay;
	}
}
