// Stand-in for the host's job of a schedule (com.applimation.domain.impl.ScheduleJobBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleJobBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int defId;
	private String defName;
	private String defDescription;
	private String datedDefnId;
	private String product;
	private String type;
	private int selectedOrder;
	private List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
	private List<ProcessStepBean> processStepBean = new ArrayList<ProcessStepBean>();

	public int getDefId() {
		return defId;
	}

	public void setDefId(int defId) {
		this.defId = defId;
	}

	public String getDefName() {
		return defName;
	}

	public void setDefName(String defName) {
		this.defName = defName;
	}

	public String getDefDescription() {
		return defDescription;
	}

	public void setDefDescription(String defDescription) {
		this.defDescription = defDescription;
	}

	public String getDatedDefnId() {
		return datedDefnId;
	}

	public void setDatedDefnId(String datedDefnId) {
		this.datedDefnId = datedDefnId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSelectedOrder() {
		return selectedOrder;
	}

	public void setSelectedOrder(int selectedOrder) {
		this.selectedOrder = selectedOrder;
	}

	public List<ProgramParamBean> getParams() {
		return params;
	}

	public void setParams(List<ProgramParamBean> params) {
		this.params = params;
	}

	public List<ProcessStepBean> getProcessStepBean() {
		return processStepBean;
	}

	public void setProcessStepBean(List<ProcessStepBean> processStepBean) {
		this.processStepBean = processStepBean;
	}
}
