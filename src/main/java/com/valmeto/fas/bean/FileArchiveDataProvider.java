/*
 * Holds a map from integer keys to arrays of long offsets, which starts empty, and an exception
 * slot that stays null until a caller records a failure.
 */
package com.valmeto.fas.bean;

import java.util.HashMap;
import java.util.Map;

public class FileArchiveDataProvider {
    private Map<Integer, long[]> rowOffsets = new HashMap<Integer, long[]>();
    private Exception exception = null;

    public Map<Integer, long[]> getRowOffsets() {
        return rowOffsets;
    }

    public void setRowOffsets(Map<Integer, long[]> rowOffsets) {
        this.rowOffsets = rowOffsets;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
