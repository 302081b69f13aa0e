/*
 * Writes the displayed, non-exotic columns of a result set to os as one PDF table using iText
 * directly. Page width grows with the column count, header cells are shaded and show the display
 * names, and each row's values are added cell by cell. The table is flushed incrementally as rows
 * are added. Errors are logged and rethrown as RuntimeException.
 */
package com.valmeto.fas.export.util;

import com.valmeto.fas.domain.ColumnBean;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PdfUtil {

    private static final Log logger = LogFactory.getLog(PdfUtil.class);
    /**
     * Font file name resolved through FontFactory. The Identity-H encoding used with it lets
     * FontSelector render Unicode text.
     */
    private static final String ILM_DEFAULT_UNICODE_FONT = "ARIALUNI.TTF";

    public static void export(List<ColumnBean> columnList, ResultSet resultSet, OutputStream os, Properties props) {


        int maxRows = -1;
        try {
            // -1 means no limit. A non-numeric MAX_ROW_COUNT throws and ends in the
            // RuntimeException below.
            if (props.getProperty("MAX_ROW_COUNT") != null) {
                maxRows = Integer.parseInt(props.getProperty("MAX_ROW_COUNT"));
            }

            Document document = new Document();
            PdfWriter.getInstance(document, os);

            int columnWidth = 200;
            int noOfColumns = 0;
            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    noOfColumns++;
                }
            }

            // Wide tables get narrower columns: 100 columns give 100 units each, a 10000-wide
            // page, and 150 columns give 50 each, 7500 wide.
            if (noOfColumns > 70) {
                columnWidth = 100;
            }

            if (noOfColumns > 140) {
                columnWidth = 50;
            }

            document.setPageSize(new Rectangle(columnWidth * noOfColumns, 5000));
            document.open();

            PdfPTable pdfTable = new PdfPTable(noOfColumns);
            pdfTable.setWidthPercentage(100);
            // The same font is listed under its given name and its lower-case name, so lookup is
            // attempted with both spellings. FontSelector.process splits text into chunks, using
            // for each character the first listed font that has it.
            String[][] FONTS =
            {
                {
                    ILM_DEFAULT_UNICODE_FONT, BaseFont.IDENTITY_H
                },
                {
                    ILM_DEFAULT_UNICODE_FONT.toLowerCase(), BaseFont.IDENTITY_H
                }
            };

            FontSelector fs = new FontSelector();
            for (int i = 0; i < FONTS.length; ++i) {
                fs.addFont(FontFactory.getFont(FONTS[i][0], FONTS[i][1], true));
            }

            for (ColumnBean column : columnList) {
                if (column.isDisplay() && !column.isExotic()) {
                    PdfPCell cell = new PdfPCell();
                    cell.addElement(fs.process(column.getDisplayName()));
                    cell.setColspan(1);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setBackgroundColor(new Color(0x80, 0xC8, 0x80));
                    cell.setPadding(5);
                    pdfTable.addCell(cell);
                } else {
                    logger.debug(" column " + column.getColumnName() + " do not have permission to export");
                }
            }

            int rowIndex = 0;
            // With the table marked incomplete, each document.add below writes the rows finished
            // so far and keeps only the partial row. setComplete(true) and the final add then
            // write whatever remains.
            pdfTable.setComplete(false);
            // next() is evaluated before the limit test, so when maxRows is reached the result set
            // moves one row further without writing it.
            while (resultSet.next() && (rowIndex < maxRows || maxRows == -1))
            {
                for (ColumnBean column : columnList)
                {
                    if (column.isDisplay() && !column.isExotic())
                    {
                        String columnValue = resultSet.getString(column.getColumnName());
                        if (columnValue == null)
                        {
                            columnValue = "";
                        }
                        PdfPCell cell = new PdfPCell(new Paragraph(fs.process(columnValue)));
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pdfTable.addCell(cell);
                        // Called once per cell, not once per row; a row still being filled stays
                        // in the table until it is complete.
                        document.add(pdfTable);
                    }
                }
                ++rowIndex;
            }
            pdfTable.setComplete(true);
            document.add(pdfTable);
            document.close();
        } catch (Exception e) {
            logger.error("Error While Exporting data to PDF", e);
            throw new RuntimeException("An error occurred while exporting data to the PDF file.", e);
        }
    }
}
