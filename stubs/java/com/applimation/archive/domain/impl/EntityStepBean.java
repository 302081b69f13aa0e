// Stand-in for the host's step of an entity (com.applimation.archive.domain.impl.EntityStepBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class EntityStepBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int entityId;
	private int entityTableId;
	private String stepName;
	private int stepSequence;
	private String stepType;
	private String statement;
	private boolean partOfCopyToStagingStep;
	private boolean partOfDeleteFromSourceStep;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getEntityTableId() {
		return entityTableId;
	}

	public void setEntityTableId(int entityTableId) {
		this.entityTableId = entityTableId;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public int getStepSequence() {
		return stepSequence;
	}

	public void setStepSequence(int stepSequence) {
		this.stepSequence = stepSequence;
	}

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String stepType) {
		this.stepType = stepType;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public boolean isPartOfCopyToStagingStep() {
		return partOfCopyToStagingStep;
	}

	public void setPartOfCopyToStagingStep(boolean partOfCopyToStagingStep) {
		this.partOfCopyToStagingStep = partOfCopyToStagingStep;
	}

	public boolean isPartOfDeleteFromSourceStep() {
		return partOfDeleteFromSourceStep;
	}

	public void setPartOfDeleteFromSourceStep(boolean partOfDeleteFromSourceStep) {
		this.partOfDeleteFromSourceStep = partOfDeleteFromSourceStep;
	}
}
