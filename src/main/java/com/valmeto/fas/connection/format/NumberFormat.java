/*
 * Formats numeric column values as text. A column whose data conversion is "JTOG" is read as a
 * two-digit year plus a day of the year and handed to DateFormat. Otherwise a non-empty data
 * format is applied through DecimalFormat, and without one the plain value is shown without
 * trailing zeros.
 */
package com.valmeto.fas.connection.format;

import com.valmeto.fas.domain.ColumnBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NumberFormat implements Format {

    private ColumnBean columnBean;

    public NumberFormat(ColumnBean columnBean) {
        this.columnBean = columnBean;
    }

    public Object format(Object input) {
        try {
            String formattedValue = null;
            // Null input yields null, not the empty string that ExoticFormat returns.
            if (input == null) {
                return formattedValue;
            }
            String inputStr = input.toString();
            if (columnBean.getDataConversion() != null && columnBean.getDataConversion().length() > 0
                    && "JTOG".equalsIgnoreCase(columnBean.getDataConversion())) {

                // For example, "24032" parses as year 24, day 32 of that year, which is February
                // 1.
                Date d = new SimpleDateFormat("yyD").parse(inputStr);
                return new DateFormat(columnBean).format(new java.sql.Date(d.getTime()));
            } else {
                if (columnBean.getDataFormat() != null && columnBean.getDataFormat().length() > 0) {
                    String formatter = columnBean.getDataFormat();
                    DecimalFormat numberFormatter = new DecimalFormat(formatter);
                    // The input goes through BigDecimal so the exact value is formatted; with the
                    // pattern "0.00", "2.5" renders as "2.50".
                    formattedValue = numberFormatter.format(new BigDecimal(inputStr));
                } else {
                    formattedValue = getNumericValue(inputStr);
                }
            }
            return formattedValue;
        } catch (Exception e) {
            throw new RuntimeException("The following exception occurred: " + e);
        }
    }
    
    /**
     * Examples: "12.500" gives "12.5"; "100" gives "100", because toPlainString avoids 1E+2;
     * "0.000" gives "0". Non-numeric text throws NumberFormatException.
     */
    private String getNumericValue(String s){
    	String result = "";
    	String result1 = "";
    	String finalResult = "";
    	BigDecimal bd = new BigDecimal(s);
        if(bd!=null){
    		bd = bd.stripTrailingZeros();
    		result = bd.toPlainString();	
    	}
    	if(result.indexOf(".")>-1){
			result1=result.substring(result.indexOf(".")+1);
			if(result1.matches("[0]*")){
				finalResult ="0";
			}else{
				finalResult=result;
			}
		}else{
			finalResult=result;
		}
    	
        return finalResult;
    }
}
