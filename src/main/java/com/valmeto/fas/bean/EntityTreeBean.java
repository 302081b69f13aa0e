/*
 * Models one node in a tree of tables. Each node wraps a TableBean, records whether it is the
 * driving table, and holds the join condition to its parent. Its list of child nodes makes the
 * structure recursive.
 */
package com.valmeto.fas.bean;

import com.valmeto.fas.domain.TableBean;

import java.util.List;

public class EntityTreeBean {

	private TableBean tableBean;
	
	public TableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(TableBean tableBean) {
		this.tableBean = tableBean;
	}

	private boolean isDrivingTable;

	/**
	 * Join text that links this node's table to its parent's table.
	 */
	private String joinConditionWithParent;

	private List<EntityTreeBean> childTables;

	public boolean isDrivingTable() {
		return isDrivingTable;
	}

	public void setDrivingTable(boolean isDrivingTable) {
		this.isDrivingTable = isDrivingTable;
	}

	public String getJoinConditionWithParent() {
		return joinConditionWithParent;
	}

	public void setJoinConditionWithParent(String joinConditionWithParent) {
		this.joinConditionWithParent = joinConditionWithParent;
	}

	public List<EntityTreeBean> getChildTables() {
		return childTables;
	}

	public void setChildTables(List<EntityTreeBean> childTables) {
		this.childTables = childTables;
	}

}
