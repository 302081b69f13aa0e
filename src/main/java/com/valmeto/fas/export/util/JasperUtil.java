/*
 * Builds a JasperReports layout at run time from the displayable, non-exotic columns, loads the
 * result set into memory as maps, fills the report and writes it to the caller's stream as CSV,
 * XLS, PDF or XML. export lays out one 200-unit field, header text and detail text field per
 * column and compiles the design. It then calls getdataMapList repeatedly to drain the result set
 * in batches, until a batch comes back empty or the MAX_ROW_COUNT budget is spent. Each report
 * field and each map key is the column's display name, which is what lets the $F{...} expressions
 * find their values.
 */
package com.valmeto.fas.export.util;

import com.valmeto.fas.domain.ColumnBean;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperUtil {

    /**
     * Values of exportType are matched against the four format constants ignoring case; any other
     * value, including the delimited-text one, selects no exporter and writes nothing.
     */
    public static String EXPORT_TYPE_XLS = "xls";
    public static String EXPORT_TYPE_PDF = "pdf";
    public static String EXPORT_TYPE_XML = "xml";
    public static String EXPORT_TYPE_CSV = "csv";
    public static String EXPORT_TYPE_DELIMETED_TEXT = "Delimited Text";
    /**
     * These three are keys looked up in the props passed to export, not text written to the
     * output.
     */
    public static String EXPORT_COLUMN_SEPARATOR = "EXPORT_COLUMN_SEPARATOR";
    public static String EXPORT_ROW_SEPARATOR = "EXPORT_ROW_SEPARATOR";
    public static String EXPORT_SURROUND_DATA_WITH_QUOTES = "SURROUND_DATA_WITH_QUOTES";
    /**
     * Row cap per batch in getdataMapList; because the loop there tests rowIndex <=
     * EXPORT_FETCH_SIZE, a full batch holds 10001 rows.
     */
    public static int EXPORT_FETCH_SIZE = 10000;

    private static final Log logger = LogFactory.getLog(PdfUtil.class);

    /**
     * Reads the optional MAX_ROW_COUNT and SURROUND_DATA_WITH_QUOTES settings from props, builds
     * and compiles the layout, loads every remaining row up to the cap into one list, then fills
     * and exports it in a single pass. os is written to but not flushed or closed. Any failure,
     * including a non-numeric MAX_ROW_COUNT, is logged and rethrown as a RuntimeException naming
     * the export type.
     */
    public static void export(List<ColumnBean> columnList, ResultSet resultSet, OutputStream os, String exportType, Properties props) {

        // -1 means no row limit; any other value is the number of rows still allowed and is
        // reduced as batches arrive.
        int maxRows = -1;

        try {
            if (props.getProperty("MAX_ROW_COUNT") != null) {
                maxRows = Integer.parseInt(props.getProperty("MAX_ROW_COUNT"));
            }
            boolean surrondDataWithQuotes = false;
            // Only the text "true", in any case, turns quoting on; a missing or different value
            // leaves data unquoted.
            if (props != null && "true".equalsIgnoreCase(props.getProperty(EXPORT_SURROUND_DATA_WITH_QUOTES))) {
                surrondDataWithQuotes = true;
            }
            JasperDesign reportDeign = new JasperDesign();
            int x = 0;
            int visibleColumns = 0;
            // The same isDisplay && !isExotic filter appears in all three layout loops and in
            // getdataMapList, so fields, headers, detail cells and map keys stay in the same order
            // and count.
            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    String fieldName = column.getDisplayName();
                    JRDesignField field = new JRDesignField();
                    field.setName(fieldName);
                    field.setValueClass(String.class);
                    reportDeign.addField(field);
                    visibleColumns++;
                }
            }
            reportDeign.setColumnCount(1);
            // Every column gets a fixed 200-unit slot, so the width scales with the column count;
            // three visible columns give a 600-unit column and page.
            reportDeign.setColumnWidth(200 * visibleColumns);
            reportDeign.setPageWidth(200 * visibleColumns);
            // A maximum-height page with pagination ignored keeps the whole data set on a single
            // page.
            reportDeign.setPageHeight(Integer.MAX_VALUE);
            reportDeign.setIgnorePagination(true);
            reportDeign.setColumnSpacing(0);

            reportDeign.setLeftMargin(0);
            reportDeign.setRightMargin(0);
            reportDeign.setTopMargin(0);
            reportDeign.setBottomMargin(0);
            reportDeign.setName("Export Table Data");

            JRDesignBand columnHeader = new JRDesignBand();
            columnHeader.setHeight(15);
            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    String fieldName = column.getDisplayName();
                    JRDesignStaticText staticText = new JRDesignStaticText();
                    staticText.setWidth(200);
                    staticText.setHeight(15);
                    // x advances by 200 per visible column, so headers sit at 0, 200, 400 and so
                    // on, matching the width given to each slot.
                    staticText.setX(x);
                    staticText.setText(fieldName);
                    columnHeader.addElement(staticText);
                    x = x + 200;
                }
            }
            // Reset so the detail text fields start at the left edge and line up under their
            // headers.
            x = 0;
            reportDeign.setColumnHeader(columnHeader);

            JRDesignBand detail = new JRDesignBand();
            detail.setHeight(30);

            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    String fieldName = column.getDisplayName();
                    JRDesignTextField textField = new JRDesignTextField();
                    textField.setWidth(200);
                    textField.setHeight(15);
                    // Long values make the cell grow downwards instead of being cut off, and null
                    // values print as blank.
                    textField.setStretchWithOverflow(true);
                    textField.setBlankWhenNull(true);
                    textField.setX(x);
                    JRDesignExpression expression = new JRDesignExpression();
                    expression.setValueClass(String.class);
                    // Refers to the field added in the first loop by the same display name, which
                    // is also the key getdataMapList uses in each row map.
                    expression.setText("$F{" + fieldName + "}");
                    textField.setExpression(expression);

                    detail.addElement(textField);
                    x = x + 200;
                }
            }
            reportDeign.setDetail(detail);
            int exportedRows = 0;


            JasperReport report = JasperCompileManager.compileReport(reportDeign);
            List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
            // Trace with MAX_ROW_COUNT 25000: batches of 10001, 10001 and 4998 rows bring maxRows
            // to 14999, 4998 and 0; the next call then returns an empty list because rowIndex < 0
            // never holds, ending the loop. All rows are held in memory before the report is
            // filled.
            List<Map<String, String>> batch = getdataMapList(columnList, resultSet, surrondDataWithQuotes, maxRows);
            while (batch.size() > 0) {
                dataMapList.addAll(batch);
                if (maxRows != -1) {
                    maxRows -= batch.size();
                }
                batch = getdataMapList(columnList, resultSet, surrondDataWithQuotes, maxRows);
            }
            // The body sets dataMapList to null at its end, so this runs at most once, and not at
            // all when the result set yielded no rows, in which case nothing is written to os.
            while (dataMapList != null && dataMapList.size() > 0) {
                JRDataSource dataSurce = new JRMapCollectionDataSource(dataMapList);

                // No report parameters are passed; every printed value comes from the map data
                // source.
                JasperPrint jasperPrint = JasperFillManager.fillReport(report, null, dataSurce);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Each exporter writes into the byte buffer first, and the bytes are copied to os
                // only after exportReport returns.
                JRAbstractExporter exporter = null;
                if (EXPORT_TYPE_CSV.equalsIgnoreCase(exportType)) {
                    exporter = new JRCsvExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
                    if (props != null) {
                        // The field delimiter is only overridden when it differs from a comma;
                        // otherwise the exporter keeps its own default.
                        if (props.containsKey(EXPORT_COLUMN_SEPARATOR) && !",".equalsIgnoreCase(props.getProperty(EXPORT_COLUMN_SEPARATOR))) {
                            exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, props.getProperty(EXPORT_COLUMN_SEPARATOR));
                        }
                        // The default compared here is the two-character text backslash-n as
                        // stored in props, not a newline character; any other value replaces the
                        // record delimiter exactly as given.
                        if (props.containsKey(EXPORT_ROW_SEPARATOR) && !"\\n".equalsIgnoreCase(props.getProperty(EXPORT_ROW_SEPARATOR))) {
                            exporter.setParameter(JRCsvExporterParameter.RECORD_DELIMITER, props.getProperty(EXPORT_ROW_SEPARATOR));
                        }
                    }
                    exporter.exportReport();
                    os.write(byteArrayOutputStream.toByteArray());
                } else if (EXPORT_TYPE_XLS.equalsIgnoreCase(exportType)) {
                    exporter = new JRXlsExporter();
                    // Every field is declared as String, so cell-type detection lets the exporter
                    // decide the spreadsheet cell type from each text value.
                    exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
                    exporter.setParameter(JRXlsExporterParameter.IS_AUTO_DETECT_CELL_TYPE, Boolean.TRUE);
                    exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
                    exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
                    exporter.setParameter(JRXlsExporterParameter.IS_COLLAPSE_ROW_SPAN, Boolean.TRUE);
                    exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
                    exporter.exportReport();
                    os.write(byteArrayOutputStream.toByteArray());
                } else if (EXPORT_TYPE_PDF.equalsIgnoreCase(exportType)) {
                    exporter = new JRPdfExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
                    exporter.exportReport();
                    os.write(byteArrayOutputStream.toByteArray());
                } else if (EXPORT_TYPE_XML.equalsIgnoreCase(exportType)) {
                    exporter = new JRXmlExporter();
                    exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
                    exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
                    exporter.exportReport();
                    os.write(byteArrayOutputStream.toByteArray());
                }


                exportedRows += dataMapList.size();
                if (maxRows != -1) {
                    maxRows -= dataMapList.size();
                }
                dataMapList = null;
            }

        }

        catch (Exception e) {
            logger.error("Error While esporing data", e);
            throw new RuntimeException("An error occurred while exporting data to the " + exportType + " file.", e);
        }
    }

    /**
     * Reads one batch of rows from the current cursor position into maps keyed by display name,
     * fetching each value by column name, with null values turned into empty strings before
     * optional quoting. A call made with maxRows 0 returns an empty list without calling next.
     */
    private static List<Map<String, String>> getdataMapList(List<ColumnBean> columnList, ResultSet resultSet, boolean surrondWithQuotes, int maxRows) throws Exception {
        List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
        int rowIndex = 0;
        // The limits are checked before advancing so no row is skipped between batches
        while ((maxRows == -1 || (rowIndex < maxRows)) && (rowIndex <=EXPORT_FETCH_SIZE) && resultSet.next()) {
            Map<String, String> dataMap = new HashMap<String, String>();
            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    String columnValue = resultSet.getString(column.getColumnName());
                    if (columnValue == null) {
                        columnValue = "";
                    }
                    columnValue = surrondWithQuotes ? surroundWithDoubleQuotes(columnValue) : columnValue;
                    dataMap.put(column.getDisplayName(), columnValue);
                }
            }
            ++rowIndex;
            dataMapList.add(dataMap);
        }
        return dataMapList;
    }

    /**
     * Trims the value and wraps it in double quotes unless it is blank; for example "  abc "
     * becomes abc in quotes and "   " becomes the empty string. Quotes already inside the value
     * are left as they are.
     */
    private static String surroundWithDoubleQuotes(String value) {
        if (value.trim().length() > 0) {
            return "\"" + value.trim() + "\"";
        }
        return value.trim();
    }

}
