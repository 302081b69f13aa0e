package com.valmeto.fas.search;

import com.valmeto.fas.domain.TableBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Transaction-data part of the search criteria of an entity: the entity's tables, each with the
 * columns that the search options make searchable and displayable.
 */
public class TransSearchCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TableBean> tableBeans = new ArrayList<TableBean>();

	public List<TableBean> getTableBeans() {
		return tableBeans;
	}

	public void setTableBeans(List<TableBean> tableBeans) {
		this.tableBeans = tableBeans;
	}
}
