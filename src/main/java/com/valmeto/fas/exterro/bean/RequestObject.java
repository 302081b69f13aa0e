/*
 * JAXB bean for one outgoing or incoming request: the request name is bound to the NAME attribute,
 * and the parameters are bound as PARAM elements inside a PARAMS wrapper. Binding goes through the
 * fields, so the getters marked XmlTransient add nothing to the XML. Callers build an instance
 * with setRequestName and repeated addRequestParam calls.
 */
package com.valmeto.fas.exterro.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "requestName", "requestParam" })
public class RequestObject {

	@XmlAttribute(name="NAME")
	private String requestName;
	// Starts as an empty list so addRequestParam works on a new instance; getRequestParam hands
	// out this same list, so changes made through it alter the request.
	@XmlElementWrapper(name="PARAMS")
    @XmlElement(name="PARAM")
	private List<RequestObjectParam> requestParam = new ArrayList<>();

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	@XmlTransient
	public List<RequestObjectParam> getRequestParam() {
		return requestParam;
	}

	@XmlTransient
	public String getRequestName() {
		return requestName;
	}

	public void addRequestParam(RequestObjectParam requestParam) {
		this.requestParam.add(requestParam);
	}
}
