/*
 * Packs an XSL file into a one-row delimited data file and writes a properties load script that
 * loads it into XA_ENTITY_XSL in the given schema. createXslBcpFile writes the row and then calls
 * createLoadConfig with that file's name, so the script points at it.
 */
package com.valmeto.fas.loader.util;

import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.loader.RainLoaderEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

public class ConvertXslToBcp implements FASConstants {

    /**
     * Both files are in mdExecutionDir; the script name is the data file name with ".bcp" replaced
     * by ".xml".
     */
    public void createLoadConfig(File mdExecutionDir, String schemaName, String xslBcpFileName) throws Exception {
        String fileName = xslBcpFileName.replace(".bcp", ".xml");
        File bcpFile = new File(mdExecutionDir, xslBcpFileName);
        File xslConfigFile = new File(mdExecutionDir, fileName);
        PrintWriter load_script = new PrintWriter(new BufferedWriter(new FileWriter(xslConfigFile)));
        try {
            load_script.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            load_script.println("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">");
            load_script.println("<properties>");
            load_script.println("<entry key=\"treeOptimisation\">COPT</entry>");
            load_script.println("<entry key=\"splitExpr\">" + RainLoaderEngine.getSplitExpr() + "</entry>");
            load_script.println("<entry key=\"sourceFileFormat\">UTF8</entry>");
            // write field and row separator with proper escape sequences
            load_script.println("<entry key=\"fieldDelimiter\">&lt;&lt;column&gt;&gt;\\n</entry>");
            load_script.println("<entry key=\"rowDelimiter\">&lt;&lt;row&gt;&gt;\\n</entry>");

            load_script.println("<entry key=\"table1\">" + schemaName + ".XA_ENTITY_XSL" + "</entry>");
            load_script.println("<entry key=\"table1.bcpData\">" + bcpFile.getAbsolutePath() + "</entry>");

            load_script.println("</properties>");
        } finally {
            load_script.close();
        }
    }

    /**
     * Row layout: jobId, the literal 1, the file name, and then the XSL text. Each field ends with
     * <<column>> and a newline, and the row ends with <<row>> and a newline.
     */
    public void createXslBcpFile(File mdExecutionDir, String schemaName, File xslFile, int jobId) throws Exception {
        String fileName = xslFile.getName().replace(".xsl", ".bcp");
        File xslBcpFile = new File(mdExecutionDir, fileName);

        RandomAccessFile xslBcp = new RandomAccessFile(xslBcpFile, "rw");
        // Opening in "rw" mode keeps existing bytes, so the file is truncated before writing.
        xslBcp.setLength(0);
        xslBcp.writeBytes("" + jobId);
        xslBcp.writeBytes("<<column>>");
        xslBcp.writeBytes("\n");
        xslBcp.writeBytes("1");
        xslBcp.writeBytes("<<column>>");
        xslBcp.writeBytes("\n");
        xslBcp.writeBytes(xslFile.getName());
        xslBcp.writeBytes("<<column>>");
        xslBcp.writeBytes("\n");
        RandomAccessFile xslF = new RandomAccessFile(xslFile, "r");
        String line = null;

        // readLine maps each byte to one char and writeBytes writes each char's low byte, so the
        // content bytes are copied unchanged; only line endings become "\n".
        while ((line = xslF.readLine()) != null) {
            xslBcp.writeBytes(line);
            xslBcp.writeBytes("\n");
        }
        xslBcp.writeBytes("<<row>>");
        xslBcp.writeBytes("\n");
        xslF.close();
        xslBcp.close();

        createLoadConfig(mdExecutionDir, schemaName, fileName);
    }
}
