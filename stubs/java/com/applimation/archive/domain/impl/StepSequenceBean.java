// Stand-in for the host's step sequence choice of a definition (com.applimation.archive.domain.impl.StepSequenceBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class StepSequenceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stepSequence;
	private String stepSequenceDesc;

	public String getStepSequence() {
		return stepSequence;
	}

	public void setStepSequence(String stepSequence) {
		this.stepSequence = stepSequence;
	}

	public String getStepSequenceDesc() {
		return stepSequenceDesc;
	}

	public void setStepSequenceDesc(String stepSequenceDesc) {
		this.stepSequenceDesc = stepSequenceDesc;
	}
}
