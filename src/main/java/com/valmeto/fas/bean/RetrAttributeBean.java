package com.valmeto.fas.bean;

import com.applimation.domain.impl.DomainImpl;

/**
 * Holds one attribute's name, prompt, data type, display element and value. It also holds the ids
 * that tie it to a definition, a rep and a job.
 */
public class RetrAttributeBean extends DomainImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * The int ids default to 0, so an id that was never set cannot be told apart from an id of 0.
	 */
	private int attributeValueId;
	private int attributeId;
	private String attributeName;
	private String attributeValue;
	private String attributePrompt;
	private String attributeDataType;
	private String attributeDisplayElement;
	private int defnAttributeValueId;
	private int defnId;
	/**
	 * Stored as free text rather than a boolean. No value is checked or normalised here.
	 */
	private String mandatory;
	private int repId;
	private int applimationJobId;
	private String defName;

	/**
	 * @return the attributeDisplayElement
	 */
	public String getAttributeDisplayElement() {
		return attributeDisplayElement;
	}

	/**
	 * @param _attributeDisplayElement
	 *            the attributeDisplayElement to set
	 */
	public void setAttributeDisplayElement(String _attributeDisplayElement) {
		this.attributeDisplayElement = _attributeDisplayElement;
	}

	/**
	 * @return the attributeValueId
	 */
	public int getAttributeValueId() {
		return attributeValueId;
	}

	/**
	 * @param _attributeValueId
	 *            the attributeValueId to set
	 */
	public void setAttributeValueId(int _attributeValueId) {
		this.attributeValueId = _attributeValueId;
	}

	/**
	 * @return the attributeId
	 */
	public int getAttributeId() {
		return attributeId;
	}

	/**
	 * @param _attributeId
	 *            the attributeId to set
	 */
	public void setAttributeId(int _attributeId) {
		this.attributeId = _attributeId;
	}

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * @param _attributeName
	 *            the attributeName to set
	 */
	public void setAttributeName(String _attributeName) {
		this.attributeName = _attributeName;
	}

	/**
	 * @return the attributeValue
	 */
	public String getAttributeValue() {
		return attributeValue;
	}

	/**
	 * @param _attributeValue
	 *            the attributeValue to set
	 */
	public void setAttributeValue(String _attributeValue) {
		this.attributeValue = _attributeValue;
	}

	/**
	 * @return the attributeDataType
	 */
	public String getAttributeDataType() {
		return attributeDataType;
	}

	/**
	 * @param _attributeDataType
	 *            the attributeDataType to set
	 */
	public void setAttributeDataType(String _attributeDataType) {
		this.attributeDataType = _attributeDataType;
	}

	/**
	 * @return the defnAttributeValueId
	 */
	public int getDefnAttributeValueId() {
		return defnAttributeValueId;
	}

	/**
	 * @param _defnAttributeValueId
	 *            the defnAttributeValueId to set
	 */
	public void setDefnAttributeValueId(int _defnAttributeValueId) {
		this.defnAttributeValueId = _defnAttributeValueId;
	}

	public int getDefnId() {
		return defnId;
	}

	public void setDefnId(int _defnId) {
		this.defnId = _defnId;
	}

	/**
	 * @return the repId
	 */
	public int getRepId() {
		return repId;
	}

	/**
	 * @param _repId
	 *            the repId to set
	 */
	public void setRepId(int _repId) {
		this.repId = _repId;
	}

	/**
	 * @return the defName
	 */
	public String getDefName() {
		return defName;
	}

	/**
	 * @param _defName
	 *            the defName to set
	 */
	public void setDefName(String _defName) {
		this.defName = _defName;
	}

	/**
	 * @return the mandatory
	 */
	public String getMandatory() {
		return mandatory;
	}

	/**
	 * @param _mandatory
	 *            the mandatory to set
	 */
	public void setMandatory(String _mandatory) {
		this.mandatory = _mandatory;
	}

	/**
	 * @return the applimationJobId
	 */
	public int getApplimationJobId() {
		return applimationJobId;
	}

	/**
	 * @param _applimationJobId
	 *            the applimationJobId to set
	 */
	public void setApplimationJobId(int _applimationJobId) {
		this.applimationJobId = _applimationJobId;
	}

	/**
	 * @return the attributePrompt
	 */
	public String getAttributePrompt() {
		return attributePrompt;
	}

	/**
	 * @param _attributePrompt
	 *            the attributePrompt to set
	 */
	public void setAttributePrompt(String _attributePrompt) {
		this.attributePrompt = _attributePrompt;
	}

}
