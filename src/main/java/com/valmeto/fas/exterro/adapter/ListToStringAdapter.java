/*
 * Joins a string list into one comma-separated value for XML and splits it back. StringUtils.split
 * drops empty tokens, so "a,,b" reads as [a, b], and the list it returns is fixed-size.
 */
package com.valmeto.fas.exterro.adapter;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang.StringUtils;

public class ListToStringAdapter extends XmlAdapter<String, List<String>>  {

    @Override
    public String marshal(List<String> list) throws Exception {
        return StringUtils.join(list, ",");
    }

    @Override
    public List<String> unmarshal(String value) throws Exception {
        return Arrays.asList(StringUtils.split(value, ","));
    }
}
