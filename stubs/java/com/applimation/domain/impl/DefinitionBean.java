// Stand-in for the host's job definition (com.applimation.domain.impl.DefinitionBean): a plain data bean. The repository attributes are keyed by attribute name.
package com.applimation.domain.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DefinitionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private int processId;
	private int userId;
	private int sourceRepositoryId;
	private int sourcePlatformId;
	private int destinationRepositoryId;
	private int destinationPlatformId;
	private Map<String, RepositoryAttributeBean> sourceRepositoryAttributes = new HashMap<String, RepositoryAttributeBean>();
	private Map<String, RepositoryAttributeBean> destinationRepositoryAttributes = new HashMap<String, RepositoryAttributeBean>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSourceRepositoryId() {
		return sourceRepositoryId;
	}

	public void setSourceRepositoryId(int sourceRepositoryId) {
		this.sourceRepositoryId = sourceRepositoryId;
	}

	public int getSourcePlatformId() {
		return sourcePlatformId;
	}

	public void setSourcePlatformId(int sourcePlatformId) {
		this.sourcePlatformId = sourcePlatformId;
	}

	public int getDestinationRepositoryId() {
		return destinationRepositoryId;
	}

	public void setDestinationRepositoryId(int destinationRepositoryId) {
		this.destinationRepositoryId = destinationRepositoryId;
	}

	public int getDestinationPlatformId() {
		return destinationPlatformId;
	}

	public void setDestinationPlatformId(int destinationPlatformId) {
		this.destinationPlatformId = destinationPlatformId;
	}

	public Map<String, RepositoryAttributeBean> getSourceRepositoryAttributes() {
		return sourceRepositoryAttributes;
	}

	public void setSourceRepositoryAttributes(Map<String, RepositoryAttributeBean> sourceRepositoryAttributes) {
		this.sourceRepositoryAttributes = sourceRepositoryAttributes;
	}

	public Map<String, RepositoryAttributeBean> getDestinationRepositoryAttributes() {
		return destinationRepositoryAttributes;
	}

	public void setDestinationRepositoryAttributes(Map<String, RepositoryAttributeBean> destinationRepositoryAttributes) {
		this.destinationRepositoryAttributes = destinationRepositoryAttributes;
	}

	public RepositoryAttributeBean getSourceRepositoryAttribute(String attributeName) {
		return sourceRepositoryAttributes.get(attributeName);
	}

	public RepositoryAttributeBean getDestinationRepositoryAttribute(String attributeName) {
		return destinationRepositoryAttributes.get(attributeName);
	}
}
