package com.valmeto.fas.exterro.adapter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes the job times of the Exterro beans as "MM/dd/yyyy HH:mm:ss" (the date format of the
 * Exterro requests, with the time of day) and reads them back.
 */
public class DateXMLAdapter extends XmlAdapter<String, Timestamp> {

    private static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

    @Override
    public String marshal(Timestamp timestamp) throws Exception {
        if (timestamp == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(timestamp);
    }

    @Override
    public Timestamp unmarshal(String value) throws Exception {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return new Timestamp(new SimpleDateFormat(DATE_TIME_FORMAT).parse(value.trim()).getTime());
    }
}
