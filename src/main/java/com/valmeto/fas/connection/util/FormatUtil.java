/*
 * Chooses and builds the Format for a column from its database type name. A static table, filled
 * once when the class loads, maps type names from FASConstants to formatter class names.
 * getFormatter looks up the column type, loads that class reflectively and calls its one-argument
 * or three-argument constructor, depending on whether the column is exotic. Columns whose type is
 * not in the table get null. Two test helpers set up a bean factory from test resources and check
 * that DateFormat can be built.
 */
package com.valmeto.fas.connection.util;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.format.Format;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public abstract class FormatUtil {

    /**
     * Keys are type names as listed in FASConstants. A name that appears in more than one list
     * keeps the class from the last loop that adds it, so NUMBER_TYPES overrides DATETIME_TYPES,
     * which overrides the character and exotic lists.
     */
    private static HashMap<String, String> typeFormatterMap = new HashMap <String, String>();

    private static final Log logger = LogFactory.getLog(FormatUtil.class);

    static {

        for (String type : FASConstants.EXOTIC_TYPES) {
            typeFormatterMap.put(type, "com.valmeto.fas.connection.format.ExoticFormat");
        }
        for (String type : FASConstants.CHAR_TYPES) {
            typeFormatterMap.put(type, "com.valmeto.fas.connection.format.ExoticFormat");
        }

        for (String type : FASConstants.DATETIME_TYPES) {
            typeFormatterMap.put(type, "com.valmeto.fas.connection.format.DateFormat");
        }

        for (String type : FASConstants.NUMBER_TYPES) {
            typeFormatterMap.put(type, "com.valmeto.fas.connection.format.NumberFormat");
        }
    }

    public static Format getFormatter(ColumnBean columnBean,
                                      TableBean tableBean,
                                      Integer repId, String category) {

        // Both lookups upper-case the column type, so a match only succeeds against upper-case
        // keys in the FASConstants lists.
        if (typeFormatterMap.containsKey(columnBean.getColumnType().toUpperCase())) {

            try {
                Class cls = null;

                cls = Class.forName(typeFormatterMap.get(columnBean.getColumnType().toUpperCase()));
                Object retobj = null;
                // An exotic column always gets the three-argument constructor. If its type maps to
                // DateFormat or NumberFormat, getConstructor throws and the call ends in a
                // RuntimeException.
                if (columnBean.isExotic()) {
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
                }
                //non-exotic types mapped to ExoticFormat (e.g. CHAR types) get no formatter
                else if (!columnBean.isExotic() &&
                         cls.toString().contains("com.valmeto.fas.connection.format.ExoticFormat")) {
                    //do nothing, just skip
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
                // The exception is logged at debug level only, then rethrown as a RuntimeException
                // that carries the original exception's text but not the exception itself as its
                // cause.
                logger.debug("Exception::" + e);
                throw new RuntimeException("The following exception occurred:" + e);
            }

        }
        return null;
    }


    /**
     * The match is exact and case-sensitive: only "DATE" maps to a bean name, while "date" and
     * null both return null.
     */
    public static String getBeanName(String typeName) {
        if (typeName != null && typeName.equals("DATE")) {
            return "DateFormatter";
        } else {
            return null;
        }
    }

    /**
     * Paths are resolved against the working directory, so this only finds its files when run from
     * the project root; the resulting factory is installed through AMBeanFactory's static setter.
     */
    public static void setUp() {
        Resource resource = new FileSystemResource("src/test/resources/fas-app-test.xml");
        XmlBeanFactory factory = new XmlBeanFactory(resource);
        PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
        cfg.setLocation(new FileSystemResource("src/test/resources/amhome.properties"));
        cfg.postProcessBeanFactory(factory);
        AMBeanFactory.setBeanFactory(factory);
    }

    /**
     * Checks that DateFormat has a public ColumnBean constructor; any failure, including errors,
     * is printed rather than thrown.
     */
    public static void main(String[] args) {

        try {
            //test DateFormat
            Class cls = Class.forName("com.valmeto.fas.connection.format.DateFormat");
            Class partypes[] = new Class[1];
            partypes[0] = ColumnBean.class;
            Constructor ct = cls.getConstructor(partypes);
            Object arglist[] = new Object[1];
            arglist[0] = new ColumnBean();
            ct.newInstance(arglist);

        } catch (Throwable e) {
            System.err.println(e);
        }

    }

}
