/*
 * A legal hold written with NAME and STATUS attributes, an optional JOB element, then its entities
 * wrapped in NCDS_LIST. Entities can be set through the constructor or appended one at a time or
 * in bulk.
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
@XmlType(propOrder = {"removeJob", "entities"})
public class LegalHold {


    @XmlAttribute(name = "NAME")
    private String name;

    @XmlAttribute(name = "STATUS")
    private String status;

    // Written as JOB and left out of the XML while null.
    @XmlElement(name = "JOB")
    private LegalHoldJob removeJob;

    // Each entity is written as an NCDS element inside one NCDS_LIST wrapper.
    @XmlElementWrapper(name = "NCDS_LIST")
    @XmlElement(name = "NCDS")
    private List<NCDS> entities = new ArrayList<>();

    public LegalHold() {
    }

    // Keeps the given list itself, so later addEntity calls also change the caller's list, and a
    // null list makes them throw NullPointerException.
    public LegalHold(String name, String status, List<NCDS> entities) {
        this.name = name;
        this.status = status;
        this.entities = entities;
    }


    // Marked transient so JAXB binds these values only through the fields.
    @XmlTransient
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @XmlTransient
    public List<NCDS> getEntities() {
        return entities;
    }

    @XmlTransient
    public LegalHoldJob getRemoveJob() {
        return removeJob;
    }

    public void setRemoveJob(LegalHoldJob removeJob) {
        this.removeJob = removeJob;
    }

    // Appends to the list from the constructor or the default empty list.
    public void addEntity(NCDS ncds) {
        this.entities.add(ncds);
    }
    public void addAllEntities(List<NCDS> ncds) {
        this.entities.addAll(ncds);
    }
}
