/*
 * Plain mutable holder of a work-item attribute's name, value and type, all kept as strings and
 * set one by one through setters.
 */
package com.garlevel.omni.wfxml.data;

/**
 * One work-item attribute: name, value and type.
 */
public class WFAttributeBDO {
    private String name;
    private String value;
    private String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
