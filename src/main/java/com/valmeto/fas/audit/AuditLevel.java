/*
 * Holds the audit level choices offered for selection and the chosen one. The choice is a plain
 * int, and this class never checks it against the list of types.
 */
package com.valmeto.fas.audit;

import com.applimation.audit.AuditLevelType;

import java.util.ArrayList;
import java.util.List;

public class AuditLevel {
	private List<AuditLevelType> types = new ArrayList<AuditLevelType>();
	private int selectedAuditLevel ;
	
	/**
	 * Fills the list in a fixed order: NONE first, then DATA_DEL, META_MODIFY and DATA_ACCESS.
	 * setTypes replaces the whole list.
	 */
	public AuditLevel (){
		types.add(AuditLevelType.NONE);
		types.add(AuditLevelType.DATA_DEL);
		types.add(AuditLevelType.META_MODIFY);
		types.add(AuditLevelType.DATA_ACCESS);
	}
	

	public int getSelectedAuditLevel() {
		return selectedAuditLevel;
	}

	public void setSelectedAuditLevel(int selectedAuditLevel) {
		this.selectedAuditLevel = selectedAuditLevel;
	}

	public List<AuditLevelType> getTypes() {
		return types;
	}

	public void setTypes(List<AuditLevelType> types) {
		this.types = types;
	}
	
	
}
