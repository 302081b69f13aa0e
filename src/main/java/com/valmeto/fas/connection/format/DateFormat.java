/*
 * Converts a date or timestamp column value into display text. The value becomes a Timestamp, is
 * cut to midnight for date-only metadata columns, and is then rendered with the column's own
 * pattern or the default result pattern at the column's precision.
 */
package com.valmeto.fas.connection.format;

import com.applimation.util.DateUtil;
import com.valmeto.fas.dao.TaggingDAO;
import com.valmeto.fas.domain.ColumnBean;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class DateFormat implements Format {

    private ColumnBean columnBean;

    public DateFormat(ColumnBean columnBean) {
        this.columnBean = columnBean;

    }

    /**
     * Any input that is neither a java.sql.Date nor a Timestamp fails the cast and surfaces as a
     * RuntimeException.
     */
    public Object format(Object input) {
        try {
            Timestamp ts = null;
            if (input instanceof Date) {
                Date dt = (Date) input;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                ts = new Timestamp(calendar.getTimeInMillis());
            } else {
                ts = (Timestamp) input;
            }
            if(columnBean.isMetaColumn()){
                boolean isDateTag = false;
                // Metadata date tags carry an "ilm_" prefix, so a column named "ILM_" plus any
                // listed name, compared ignoring case, counts as a date tag.
                for(String dateMetafield: TaggingDAO.dateColumns){
                    dateMetafield = "ilm_" + dateMetafield;
                    if(dateMetafield.equalsIgnoreCase(columnBean.getColumnName())){
                        isDateTag=true;
                        break;
                    }
                }
            if(ts != null && (columnBean.getDisplayName().equalsIgnoreCase("Retention Expiration Date") || isDateTag)){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(ts);
                    // Hour, minute and second are set to zero in the default time zone, so
                    // 14:30:12 on a given day becomes 00:00:00 on that same day.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    ts = new java.sql.Timestamp(calendar.getTimeInMillis());
                }
            }
            String formatter;
            // An empty pattern is treated the same as a missing one.
            if (columnBean.getDataFormat() != null && columnBean.getDataFormat().length() > 0) {
                formatter = columnBean.getDataFormat();
            } else {
                formatter = DateUtil.getDefaultResultDateFormat();
            }


            String formattedValue = DateUtil.formatTimestampBasedOnPrecision(formatter, ts, columnBean.getPrecision());
            return formattedValue;
        } catch (Exception e) {
            throw new RuntimeException("The following exception occurred: " + e);
        }
    }


}
