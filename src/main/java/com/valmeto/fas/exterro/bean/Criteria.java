/*
 * Holds one CRITERIA element, written as its DISPLAY and ACTUAL attributes. It is built by
 * chaining the add methods, each of which returns the same instance.
 */
package com.valmeto.fas.exterro.bean;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class Criteria {

    @XmlAttribute(name = "DISPLAY")
    private String display;
    @XmlAttribute(name = "ACTUAL")
    private String actual;

    public Criteria addDisplay(String display) {
        this.display = display;
        return this;
    }

    public Criteria addActual(String actual) {
        this.actual = actual;
        return this;
    }
}
