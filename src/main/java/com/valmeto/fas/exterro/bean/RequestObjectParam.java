/*
 * JAXB bean for one request parameter: a name in the NAME attribute and a list of values written
 * as the single VALUES attribute, converted to and from text by ListToStringAdapter. Fields drive
 * the binding, so the XmlTransient getters are for Java callers only.
 */
package com.valmeto.fas.exterro.bean;

import com.valmeto.fas.exterro.adapter.ListToStringAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlType(propOrder = { "name", "values" })
public class RequestObjectParam {

    @XmlAttribute(name = "NAME")
    private String name;

    @XmlAttribute(name = "VALUES")
	@XmlJavaTypeAdapter(ListToStringAdapter.class)
    private List<String> values = new ArrayList<>();

    // JAXB needs this no-argument constructor to create instances when unmarshalling; it keeps the
    // default empty values list.
    public RequestObjectParam () {}

    // Keeps the caller's list itself instead of copying it, so later changes to that list show
    // here, and a null argument replaces the empty default with null.
    public RequestObjectParam (String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    @XmlTransient
    public List<String> getValues() {
        return values;
    }

    @XmlTransient
    public String getName() {
        return name;
    }

}
