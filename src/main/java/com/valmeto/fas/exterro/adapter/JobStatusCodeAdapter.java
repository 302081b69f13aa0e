/*
 * Converts job status between the one-letter codes held in LegalHoldJob and the words written to
 * XML. marshal maps a code to its word and unmarshal maps a word back, over the same eight pairs,
 * so "R" becomes "Running" and back.
 */
package com.valmeto.fas.exterro.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class JobStatusCodeAdapter extends XmlAdapter<String, String> {

    private static final String STATUS_CODE_SUBMITTED = "S";

    private static final String STATUS_SUBMITTED = "Submitted";

    @Override
    public String marshal(String code) throws Exception {
        String status = "";
        // Switching on a null code throws NullPointerException, so callers must pass a non-null
        // status.
        switch(code){
            case "C":
                status = "Completed";
                break;
            case "E":
                status = "Error";
                break;
            case "T":
                status = "Terminated";
                break;
            case "R":
                status = "Running";
                break;
            case "P":
                status = "Paused";
                break;
            case "W":
                status = "Warning";
                break;
            case "N":
                status = "Not Executed";
                break;
            case STATUS_CODE_SUBMITTED:
                status = STATUS_SUBMITTED;
                break;

            // An unknown code such as "X" is written as an empty string, not passed through.
            default:
                break;
        }
        return status;
    }

    @Override
    public String unmarshal(String status) throws Exception {
        String code = "";
        switch (status){
            case "Completed":
                code = "C";
                break;
            case "Error":
                code = "E";
                break;
            case "Terminated":
                code = "T";
                break;
            case "Running":
                code = "R";
                break;
            case "Paused":
                code = "P";
                break;
            case "Warning":
                code = "W";
                break;
            case "Not Executed":
                code = "N";
                break;
            case STATUS_SUBMITTED:
                code = STATUS_CODE_SUBMITTED;
                break;

            // An unknown or differently cased word such as "running" reads back as an empty code.
            default:
                break;
        }
        return code;
    }
}
