/*
 * Picks a formatter by the caller's category instead of the column's database type. Its own table
 * maps three categories, TIMESTAMP, NUMBER and LOB, to DateFormat, NumberFormat and ExoticFormat.
 * The matching class is loaded reflectively and built with the column alone, or with column, table
 * and repository id for LOB. Unknown categories yield null.
 */
package com.valmeto.fas.connection.util;

import com.valmeto.fas.connection.format.Format;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandFormatUtil extends FormatUtil {
    /**
     * This table is separate from FormatUtil's, which is private there, so lookups through this
     * class never consult column type names.
     */
    private static HashMap<String, String> typeFormatterMap = new HashMap <String, String>();
        
    private static final Log logger = LogFactory.getLog(SandFormatUtil.class);
    
    static {
        typeFormatterMap.put("TIMESTAMP",
                             "com.valmeto.fas.connection.format.DateFormat");
        typeFormatterMap.put("NUMBER",
                             "com.valmeto.fas.connection.format.NumberFormat");
        typeFormatterMap.put("LOB",
                             "com.valmeto.fas.connection.format.ExoticFormat");
    }
    
    public static Format getFormatter(ColumnBean columnBean,
                                      TableBean tableBean,
                                      Integer repId, String category) {
        logger.info("category is " + category);
        // category must be non-null: the log line tolerates null, but toUpperCase here would
        // throw. Matching ignores case, so "lob" selects ExoticFormat.
        if (typeFormatterMap.containsKey(category.toUpperCase())) {
            
            try {
                
                Class cls =
                    Class.forName(typeFormatterMap.get(category.toUpperCase()));
                Object retobj = null;
                // Unlike FormatUtil, the column's exotic flag plays no part here; the category
                // alone decides which constructor is used.
                if ("LOB".equalsIgnoreCase(category)) {
                    Class partypes[] = new Class[3];
                    partypes[0] = ColumnBean.class;
                    partypes[1] = TableBean.class;
                    partypes[2] = Integer.class;
                    Constructor ct = cls.getConstructor(partypes);
                    Object arglist[] = new Object[3];
                    arglist[0] = columnBean;
                    arglist[1] = tableBean;
                    arglist[2] = repId;
                    retobj = ct.newInstance(arglist);
                } else {
                    Class partypes[] = new Class[1];
                    partypes[0] = ColumnBean.class;
                    Constructor ct = cls.getConstructor(partypes);
                    Object arglist[] = new Object[1];
                    arglist[0] = columnBean;
                    retobj = ct.newInstance(arglist);
                }
                
                return (Format)retobj;
                
            } catch (Exception e) {
                // Same handling as the base class: a debug log, then a RuntimeException carrying
                // only the message text.
                logger.debug("Exception::" + e);
                throw new RuntimeException("The following exception occurred:" +
                                           e);
            }
            
        }
        return null;
    }
    
}
