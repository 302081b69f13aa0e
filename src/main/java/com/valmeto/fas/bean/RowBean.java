/*
 * Holds one table row as a list of ColumnBean objects, along with a beyondCent flag and a nullable
 * beyondCentCount that callers set and read back unchanged.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.domain.ColumnBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row bean class that store columns bean objects of a table
 *
 */
public class RowBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean beyondCent;
	private Integer beyondCentCount;
	public Integer getBeyondCentCount() {
		return beyondCentCount;
	}

	public void setBeyondCentCount(Integer beyondCentCount) {
		this.beyondCentCount = beyondCentCount;
	}

	public boolean getBeyondCent() {
		return beyondCent;
	}

	public void setBeyondCent(boolean beyondCent) {
		this.beyondCent = beyondCent;
	}

	/**
	 * Starts as an empty ArrayList, so the getter never returns null unless the setter is given
	 * null; the setter keeps the caller's list reference.
	 */
	private List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();

	public List<ColumnBean> getColumnBeanList() {
		return columnBeanList;
	}

	public void setColumnBeanList(List<ColumnBean> columnBeanList) {
		this.columnBeanList = columnBeanList;
	}

}
