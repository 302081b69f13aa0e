/*
 * Static helper that hides FormatUtil.getFormatter with the same signature and passes every
 * argument through unchanged, so its results are the same as the type-based lookup.
 */
package com.valmeto.fas.connection.util;

import com.valmeto.fas.connection.format.Format;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

public class RainFormatUtil extends FormatUtil {

    public static Format getFormatter(ColumnBean columnBean,
                                      TableBean tableBean,
                                      Integer repId, String category){
        return FormatUtil.getFormatter(columnBean, tableBean, repId, category);
    }

}
