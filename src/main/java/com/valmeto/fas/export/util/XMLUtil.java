/*
 * Streams database rows to an output stream as an XML archive: a fixed header with a date format
 * and empty metadata, a TRANSACTION_DATA element holding one TABLE element per table, and a
 * closing footer. Both export overloads write the same envelope and hand each table's result set
 * to writeTableData, which emits a ROW per result row and a CDATA-wrapped COLUMN per displayed
 * column. Exotic columns are written instead to separate .lob files in the export directory named
 * in props, and only the file name goes into the XML. The multi-table overload also opens the
 * connection, statement and search results for each table itself.
 */
package com.valmeto.fas.export.util;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchEngine;
import com.valmeto.fas.services.impl.ExportSearchDataServiceImpl;
import com.valmeto.fas.util.SandConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

public class XMLUtil {

    private static final Log logger = LogFactory.getLog(XMLUtil.class);

    /**
     * Exports the result set obtained from the search criteria to the output stream in XML format
     *
     * @param table
     * @param resultSet
     * @param os
     * @param props
     * @param platformId
     * @throws Exception
     */
    public static void export(TableBean table, ResultSet resultSet, OutputStream os, Properties props, int platformId)
            throws Exception {

        // Writes the envelope around a single table; the caller owns resultSet and os, and os is
        // flushed but not closed. Errors are logged and rethrown unchanged.
        try {
            //Write the xml tags
            os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());
            os.write("\n".getBytes());
            os.write("<XML_ARCHIVE>".getBytes());
            os.write("\n".getBytes());
            os.write("<GLOBAL><DATE_FORMAT>dd-MMM-yyyy HH:mm:ss</DATE_FORMAT></GLOBAL>".getBytes());
            os.write("\n".getBytes());
            os.write("<METADATA><FILENAME></FILENAME></METADATA>".getBytes());
            os.write("\n".getBytes());
            os.write("<TRANSACTION_DATA>".getBytes());
            os.write("\n".getBytes());

            //write the data in XML format
            writeTableData(table, resultSet, os, props,platformId);


            os.write("\n".getBytes());
            //complete the tags
            os.write("</TRANSACTION_DATA>".getBytes());
            os.write("\n".getBytes());
            os.write("</XML_ARCHIVE>".getBytes());
            os.flush();
        } catch (Exception e) {
            logger.error("Error While Exporting data ", e);
            throw e;
        }
    }

    /**
     * Write the table data in XML format using the resultSet
     *
     * @param table
     * @param resultSet
     * @param os
     * @param props
     * @param platformId
     * @throws Exception
     */
    private static void writeTableData(TableBean table, ResultSet resultSet, OutputStream os, Properties props, int platformId)
            throws Exception {

        //Get the export directory location from props
        String exportDirectory = props.getProperty(ExportSearchDataServiceImpl.PARAM_EXPORT_DIRECTORY_PATH);

        //Format for writing the CDATA
        String beginCdata = "<![CDATA[";
        // Column values go between these markers so markup characters in data need no escaping;
        // only the closing marker itself must be split, which the inline branch below does.
        String endCdata = "]]>";

        //Start the table tag
        os.write(new StringBuffer().append("<TABLE NAME=\"").append(table.getName().replaceAll("\"", "")).append("\">").append("\n").append("<ROWS>").append("\n").toString().getBytes());

        //If resultSet has data iterate over result set and write data
        while (resultSet.next()) {
            //start ROW tag
            os.write("<ROW>".getBytes());
            // Each result row becomes one ROW element, with its columns in the order of the table
            // bean's column list.
            os.write("\n".getBytes());

            //iterate over all columns and write data
            for (ColumnBean column : table.getColumnList()) {
                // Only displayed columns are written, and exotic columns are included. The COLUMN
                // name is the database column name, and the opening CDATA marker is written before
                // branching so the output of either branch lands inside it.
                if (column.isDisplay()) {
                    //Start COLUMN tag
                    os.write(new StringBuffer().append("<COLUMN NAME=\"").append(column.getColumnName()).append("\">").append(beginCdata).toString().getBytes());
                    /* If any column is having exotic attribute set to true then write the column data to
                    * file and add file info to xml.
                    */
                    if (column.isExotic() && exportDirectory != null) {
                        // Exotic branch, taken only when an export directory is set; an exotic
                        // column without one falls through to the inline branch and its value is
                        // written as text.
                        InputStream dataStream = null;
                        byte[] dataBytes = null;
                        String binaryData = "";
                        //create the files for exotic data as TABLENAME_COLUMNNAME_UNIQUCOL.lob
                        String exoticFileName = exportDirectory + File.separator + table.getName() + "_" + column.getColumnName() + "_" + resultSet.getString(table.getUniqueRecordColumnBean().getDisplayName()).trim() + ".lob";
                        File exoticFile = new File(exoticFileName);
                        File exoticDirectory = new File(exportDirectory + File.separator);
                        // Rejects any name whose canonical parent is not exactly the export
                        // directory, such as a key value containing a path separator or .., so
                        // each .lob file is created directly inside that directory.
                        if (!exoticDirectory.getCanonicalFile().equals(exoticFile.getCanonicalFile().getParentFile())) {
                            throw new IOException("Invalid export file name: " + exoticFileName);
                        }

                        // On the FAS platform these flags decide how the value is read: CLOB
                        // content as text, BLOB through its binary stream, and anything else
                        // through getBinaryStream.
                        boolean isClob = false, isBlob = false;
                        //Read the data from result set
                        if (platformId == FASConstants.FAS_PLATFORM_ID) {
                            // A VARCHAR with length -1 counts as a CLOB; otherwise the column type
                            // must match an entry of the SAND variant lists exactly and
                            // case-sensitively, checked in the order CLOB, UDT (also read as
                            // CLOB), BLOB, with the first match winning.
                            if (column.getColumnType().equalsIgnoreCase("VARCHAR") && column.getLength() == -1) {

                                isClob = true;

                            } else {
                                for (String clobVariant : SandConstants.SAND_CLOB_VARIANTS) {
                                    if (clobVariant.equals(column.getColumnType())) {
                                        isClob = true;
                                        break;
                                    }
                                }
                                if (!isClob) {
                                    for (String udtVariant : SandConstants.SAND_UDT_VARIANTS) {
                                        if (udtVariant.equals(column.getColumnType())) {
                                            isClob = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isClob) {
                                    for (String blobVariant : SandConstants.SAND_BLOB_VARIANTS) {
                                        if (blobVariant.equals(column.getColumnType())) {
                                            isBlob = true;
                                            break;
                                        }
                                    }
                                }
                            }


                            if (isClob) {
                                char readChars[] = new char[1024];
                                Clob clob = resultSet.getClob(column.getColumnName());
                                if (clob != null) {
                                    // The whole CLOB is read into one string and re-encoded as
                                    // UTF-8, so its full size is held in memory; getSubString
                                    // positions start at 1. A null CLOB leaves dataStream null.
                                    dataStream = new ByteArrayInputStream(clob.getSubString(1, (int) clob.length()).getBytes(StandardCharsets.UTF_8));
                                }

                            } else if (isBlob) {
                                Blob blobData = resultSet.getBlob(column.getColumnName());
                                if (blobData != null) {
                                    // A null BLOB leaves dataStream null, which produces an empty
                                    // .lob file.
                                    dataStream = blobData.getBinaryStream();
                                }
                            } else {
                                dataStream = resultSet.getBinaryStream(column.getColumnName());
                            }
                        } else if (platformId == 10) {
                            // For platform id 10 the value is always fetched as a string; binary
                            // column types are decoded as MIME Base64, which accepts line breaks
                            // in the text, while other types are written as the string's bytes in
                            // the platform default charset. Null or blank values leave no stream.
                            Base64.Decoder decoder = Base64.getMimeDecoder();
                            binaryData = resultSet.getString(column.getColumnName());
                            if (binaryData != null && binaryData.trim().length() > 0) {
                                // BLOB and BFILE are matched case-sensitively, RAW, LONG RAW and
                                // IMAGE ignoring case, and any type containing VARBINARY by
                                // substring.
                                if ("BLOB".equals(column.getColumnType())
                                        || "RAW".equalsIgnoreCase(column.getColumnType())
                                        || "LONG RAW".equalsIgnoreCase(column.getColumnType())
                                        || "BFILE".equals(column.getColumnType())
                                        || column.getColumnType().contains("VARBINARY")
                                        || "IMAGE".equalsIgnoreCase(column.getColumnType())) {
                                    dataBytes = decoder.decode(binaryData);
                                } else {
                                    dataBytes = binaryData.getBytes();
                                }
                                dataStream = new ByteArrayInputStream(dataBytes);
                            }
                        }
                        /* Copy the data stream into exoticFile in chunks.
                        */
                        byte data[] = new byte[4096];
                        // The .lob file is created or overwritten even when dataStream is null, as
                        // it is for a null value or a platform id other than the two handled
                        // above, so an empty file is made and its name still goes into the XML.
                        OutputStream exoticStream = new FileOutputStream(exoticFile);
                        int read = 0;
                        try {
                            // Copies in 4096-byte chunks until end of stream; if a read or write
                            // fails, the file stream is closed before the exception propagates.
                            while (dataStream != null && (read = dataStream.read(data)) != -1
                                    && read != -1) {
                                exoticStream.write(data, 0, read);

                            }
                        } catch (Exception e) {
                            exoticStream.close();
                            throw e;
                        }
                        //Add the exotic filename information to xml.
                        os.write(exoticFile.getName().getBytes());
                        exoticStream.flush();
                        exoticStream.close();
                    } else {
                        //If the data is non exotic data write it to xml
                        String data = resultSet.getString(column.getColumnName());
                        if (data != null) {
                            // A literal ]]> in the data would end the CDATA section early, so it
                            // is split across two sections: a]]>b becomes a]]]]><![CDATA[>b, which
                            // a parser reads back as a]]>b. Null values leave the CDATA section
                            // empty.
                            data = data.replace("]]>", "]]]]><![CDATA[>");
                            os.write(data.getBytes());
                        }
                    }
                    /*Write the </COLUMN tag>*/
                    os.write(endCdata.getBytes());
                    os.write("</COLUMN>".getBytes());
                    os.write("\n".getBytes());

                }
            }
            //Write the <ROW tag>>
            os.write("</ROW>".getBytes());
            os.write("\n".getBytes());
        }

        //close table tag
        os.write("</ROWS>".getBytes());
        os.write("\n".getBytes());
        os.write("</TABLE>".getBytes());

    }

    /**
     * @param repositoryBean
     * @param tableSelectQueryMap
     * @param os
     * @param props
     * @param platformId
     * @throws Exception
     */
    public static void export(DataRepositoryDefBean repositoryBean, Map<TableBean, String> tableSelectQueryMap, OutputStream os, Properties props, int platformId)
            throws Exception {

        // Declared outside the try so the finally block can reach them; each loop pass reassigns
        // them to the current table's connection, statement and result set.
        Connection connection = null;
        FASStatement statement = null;
        ResultSet resultSet = null;
        try {
            //Write the xml tags
            os.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());
            os.write("\n".getBytes());
            os.write("<XML_ARCHIVE>".getBytes());
            os.write("\n".getBytes());
            os.write("<GLOBAL><DATE_FORMAT>dd-MMM-yyyy HH:mm:ss</DATE_FORMAT></GLOBAL>".getBytes());
            os.write("\n".getBytes());
            os.write("<METADATA><FILENAME></FILENAME></METADATA>".getBytes());
            os.write("\n".getBytes());
            os.write("<TRANSACTION_DATA>".getBytes());
            // The connection factory is looked up once for the repository's platform; each table
            // then gets its own connection, built from that table's columns, and a statement
            // created on it before the search engine runs the query.
            FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repositoryBean.getPlatformId());
            String tableData = "";
            // Tables are written in the map's iteration order, each preceded by a newline, so the
            // opening TRANSACTION_DATA tag is followed directly by the first table's newline.
            for (Map.Entry<TableBean, String> tableQueryEntry : tableSelectQueryMap.entrySet()) {
                connection = connectionFactory.getConnection(repositoryBean, true, tableQueryEntry.getKey().getColumnList(), tableQueryEntry.getKey());
                TableBean tableBean = tableQueryEntry.getKey();
                statement = (FASStatement) connection.createStatement();
                SearchEngine searchEngine = (SearchEngine) AMBeanFactory.get("fasSearchEngine");
                // The map value for each table is the select query that the search engine runs for
                // it.
                resultSet = searchEngine.getSearchResults(repositoryBean, tableQueryEntry.getKey(), tableQueryEntry.getValue(), connection, statement);
                os.write("\n".getBytes());
                writeTableData(tableBean, resultSet, os, props, platformId);
                os.write(tableData.getBytes());
            }
            os.write("\n".getBytes());
            //complete the tags
            os.write("</TRANSACTION_DATA>".getBytes());
            os.write("\n".getBytes());
            os.write("</XML_ARCHIVE>".getBytes());
            os.flush();
        } catch (Exception e) {
            logger.error("Error While Exporting data ", e);
            throw e;
        } finally {
            // Each resource is closed only if still open, and a SQLException while closing is
            // printed rather than thrown, so it cannot replace an exception already propagating
            // from the try block.
            try {
                if (resultSet != null && !resultSet.isClosed()) {
                    resultSet.close();
                }
                if (statement != null && !statement.isClosed()) {
                    statement.close();
                }
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
