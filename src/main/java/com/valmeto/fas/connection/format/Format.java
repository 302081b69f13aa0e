/*
 * Single-method contract turning a raw column value into display form.
 */
package com.valmeto.fas.connection.format;

import java.io.Serializable;

public interface Format extends Serializable{
    public Object format(Object input);
}
