/*
 * The XML_INFA document returning one legal hold: the echoed REQUEST element first, then
 * LEGALHOLD. Getters are marked transient so each value binds only through its field.
 */
package com.valmeto.fas.exterro.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "XML_INFA")
@XmlType(propOrder={"requestObject","legalHold"})
public class LegalHoldResponseObject {

    @XmlElement(name = "REQUEST")
    private RequestObject requestObject;

    @XmlElement(name = "LEGALHOLD")
    private LegalHold legalHold;


    // Needed so JAXB can create the object when reading XML.
    public LegalHoldResponseObject(){
    }
    public LegalHoldResponseObject(RequestObject requestObject, LegalHold hold) {
        this.requestObject = requestObject;
        this.legalHold = hold;
    }

    @XmlTransient
    public RequestObject getRequestObject() {
        return requestObject;
    }

    @XmlTransient
    public LegalHold getLegalHold() {
        return legalHold;
    }
}
