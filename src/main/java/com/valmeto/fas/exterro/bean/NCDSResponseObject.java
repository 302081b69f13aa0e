/*
 * The XML_INFA document returning a list of entities: the echoed REQUEST element first, then each
 * entity as NCDS inside one NCDS_LIST wrapper. Getters are marked transient so values bind only
 * through the fields.
 */
package com.valmeto.fas.exterro.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "XML_INFA")
@XmlType(propOrder={"requestObject","entities"})
public class NCDSResponseObject {

    @XmlElement(name = "REQUEST")
    private RequestObject requestObject;

    // Starts empty, so a response made with the no-argument constructor is written with an empty
    // NCDS_LIST wrapper.
    @XmlElementWrapper(name = "NCDS_LIST")
    @XmlElement(name = "NCDS")
    private List<NCDS> entities = new ArrayList<>();

    public NCDSResponseObject(){
    }

    // Keeps the caller's list itself, not a copy, so later changes to that list appear in the
    // written XML.
    public NCDSResponseObject(RequestObject requestObject, List<NCDS> entities) {
        this.requestObject = requestObject;
        this.entities = entities;
    }

    @XmlTransient
    public RequestObject getRequestObject() {
        return requestObject;
    }
    @XmlTransient
    public List<NCDS> getEntities() {
        return entities;
    }
}
