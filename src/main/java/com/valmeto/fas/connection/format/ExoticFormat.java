/*
 * Renders a large-object column value as an HTML link that opens showLargeObjects.htm in a new
 * window. The link carries a criteria list with the repository id, schema, table, column, the
 * table's unique-record column, the column type and the trimmed cell value, so the viewer can
 * fetch that one object.
 */
package com.valmeto.fas.connection.format;

import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

public class ExoticFormat implements Format {

    private ColumnBean columnBean;
    private TableBean tableBean;
    private Integer repId;

    public ExoticFormat(ColumnBean colBean, TableBean tabBean, Integer repId) {
        this.columnBean = colBean;
        this.tableBean = tabBean;
        this.repId = repId;
    }

    public Object format(Object input) {
        try {
            // Null or empty values get no link, only an empty string.
            if (input == null || input.toString().isEmpty()) {
                return "";
            }
            String value = input + "";
            String url = "<a target=\"_blank\" href=\"showLargeObjects.htm?lobCriteriaText=[{'repId':'" + repId
                    + "','schemaName':'" + escapeAttribute(encodeString(tableBean.getFasSchema())) + "','tableName':'"
                    + escapeAttribute(encodeString(tableBean.getName())) + "','columnName':'"
                    + escapeAttribute(encodeString(columnBean.getColumnName())) + "','uniqueColumnName':'"
                    + tableBean.getUniqueRecordColumnBean().getColumnName().replace("\"", "&#34;")
                    + "','columnType':'" + columnBean.getColumnType()
                    + "','operator':'=','uniqueColumnValue':'" + escapeAttribute(value.trim()) + "'}]"
                    + " \">" + "Click To View" + "</a>";
            return url;
        } catch (Exception e) {
            throw new RuntimeException("The following exception occurred: " + e);
        }
    }


    /**
     * Swaps five characters for fixed text tokens before escaping. Because "&" and ">" are already
     * gone after this step, escapeAttribute only has "<", double quotes and apostrophes left to
     * act on in the names it wraps.
     */
    private String encodeString(String name) {
        name = name.replace("#", "x0024");
        name = name.replace("%", "x0025");
        name = name.replace("+", "x002B");
        name = name.replace(">", "x003E");
        name = name.replace("&", "x0026");
        return name;
    }

    /**
     * Escapes the five HTML-special characters so a value cannot close the href attribute or the
     * quoted criteria strings early; for example, O'Neil becomes O&#39;Neil.
     */
    private String escapeAttribute(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&#34;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
