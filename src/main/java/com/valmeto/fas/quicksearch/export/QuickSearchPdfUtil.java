/*
 * Renders a quick-search result and its facets as a PDF. The page shows a logo, a heading, then
 * user, search text, timestamp and folder lines, and a separator image. Next come one line per
 * facet group, a second separator, and each result's title, content, application and table. export
 * writes the PDF to a caller's OutputStream and shows every result. exportAll writes it to a file,
 * caps the rows at maxRows, then reads the file back into a byte array. Both build their three
 * facet summaries with the same ten-item truncation helpers before the document is opened.
 */
package com.valmeto.fas.quicksearch.export;

import com.applimation.services.exception.CompletedWithWarningsException;
import com.valmeto.fas.export.util.PdfUtil;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchFacet;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResult;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuickSearchPdfUtil
{
    private static final Log logger = LogFactory.getLog(PdfUtil.class);

    private static final String ILM_DEFAULT_UNICODE_FONT = "ARIALUNI.TTF";

    /**
     * Row cap read only by exportAll. The loop there lets rowIndex reach maxRows + 1 before
     * stopping, and a value of -1 stops it before the first row.
     */
    private static int maxRows = 100000;

    /**
     * amLogo and separator are passed to Image.getInstance, so each must be a location the PDF
     * library can load. The document is closed in the finally block even when a step fails.
     */
    public static void export(QuickSearchResultWithFacets rwf, OutputStream outputStrem, String searchText,
            String repIdList, int userId, String userName, String amLogo, String separator, String folders) throws Exception
    {
        Document doc = new Document();

        List<QuickSearchFacet> app = rwf.getArchiveAreas();
        List<QuickSearchFacet> entity = rwf.getEntities();
        List<QuickSearchFacet> table = rwf.getTables();

        List<QuickSearchResult> resultSet = rwf.getResults();
        // The facet summaries are built before the document opens, so a null facet list fails
        // before anything is written.
        String appFacetString = getAppFacetString(app);
        String entityFacetString = getEntityFacetString(entity);
        String tableFacetString = getTableFacetString(table);

        try
        {
            logger.info("Start printing Results in PDF");
            // The writer must be registered with the document before doc.open() so that it
            // receives everything added afterwards.
            PdfWriter.getInstance(doc, outputStrem);
            doc.addTitle("ILM | Search Results");
            doc.addCreationDate();
            doc.addAuthor("Acme ILM");

            doc.open();

            try
            {
                // A logo that cannot be loaded is logged and rethrown. The export stops after the
                // document has been opened, and the finally block closes it.
                Image img = Image.getInstance(amLogo);
                img.setAlignment(Image.ALIGN_LEFT);
                doc.add(img);
            }
            catch (MalformedURLException me)
            {
                logger.info("Error while fetching the Acme Logo");
                throw me;
            }
            catch (IOException e)
            {
                logger.info("Error while fetching the acme logo");
                throw e;
            }

            // Setting heading
            Font fontHead = new Font();
            fontHead.setStyle(Font.BOLD);
            fontHead.setSize(18);
            Paragraph header = new Paragraph();
            header.add(Chunk.NEWLINE);
            header.add(new Chunk("Search Results", fontHead));
            doc.add(header);

            Font fontBold = new Font();
            fontBold.setStyle(Font.BOLD);

            // search date in the default time zone
            Date date = new Date();
            // hh is a 12-hour clock and the pattern has no AM/PM field, so 14:05:09 prints as
            // 02:05:09.
            SimpleDateFormat ft = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss");
            ft.setTimeZone(TimeZone.getDefault());

            Paragraph pHead = new Paragraph();
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("User Name: ", fontBold));
            pHead.add(new Chunk(userName));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Search Text: '", fontBold));
            pHead.add(new Chunk(searchText + "'"));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Searched on: ", fontBold));
            pHead.add(new Chunk(ft.format(date).toString()));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Folders selected for Search: ", fontBold));
            pHead.add(new Chunk(folders));
            pHead.add(Chunk.NEWLINE);
            doc.add(pHead);

            Image sepImg = Image.getInstance(separator);
            sepImg.setSpacingAfter(10);
            sepImg.setWidthPercentage(50);
            sepImg.setAlignment(Image.ALIGN_CENTER);
            doc.add(sepImg);

            Paragraph pFacet = new Paragraph();
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Applications: ", fontBold));
            pFacet.add(new Chunk(appFacetString));
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Entities: ", fontBold));
            pFacet.add(new Chunk(entityFacetString));
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Tables: ", fontBold));
            pFacet.add(new Chunk(tableFacetString));
            pFacet.add(Chunk.NEWLINE);

            doc.add(pFacet);
            sepImg = Image.getInstance(separator);
            sepImg.setSpacingAfter(10);
            sepImg.setWidthPercentage(50);
            sepImg.setAlignment(Image.ALIGN_CENTER);
            doc.add(sepImg);

            // adding the search results
            Paragraph para = new Paragraph();
            para.setAlignment(Paragraph.ALIGN_LEFT);
            para.add(new Chunk("\n"));

            // Each result yields a title line in a colored font, then its content, Application and
            // Table Name lines, and a blank line; no row limit applies here.
            for (QuickSearchResult qsr : resultSet)
            {
                Font f = new Font();
                f.setColor(new java.awt.Color(51, 102, 153));
                para.add(new Chunk(qsr.getTitle(), f));
                para.add(Chunk.NEWLINE);

                String columnValue = qsr.getContent();

                para.add(new Chunk(columnValue));
                para.add(Chunk.NEWLINE);

                Font f2 = new Font();
                f2.setStyle(Font.BOLD);
                f2.setColor(new java.awt.Color(0, 0, 0));
                para.add(new Phrase("Application: ", fontBold));
                para.add(new Chunk(qsr.getArchiveArea()));
                para.add(Chunk.NEWLINE);
                para.add(new Chunk("Table Name: ", fontBold));
                para.add(new Chunk(qsr.getTableName()));
                para.add(Chunk.NEWLINE);
                para.add(Chunk.NEWLINE);
            }

            doc.add(para);

        }
        catch (DocumentException e)
        {
            // Only DocumentException is caught for logging; other exceptions reach the caller
            // unlogged once doc.close() has run.
            logger.info("Error in writing Results to pdf");
            throw e;
        }
        finally
        {
            doc.close();
        }

    }

    /**
     * The PDF is written to exportFile and then read back, so the file must be both writable and
     * readable; the returned array holds the whole file.
     */
    public static byte[] exportAll(File exportFile, QuickSearchResultWithFacets rwf, String searchText,
            String repIdList, int userId, String userName, String amLogo, String separator, String folders) throws Exception
    {

        List<QuickSearchFacet> app = rwf.getArchiveAreas();
        List<QuickSearchFacet> entity = rwf.getEntities();
        List<QuickSearchFacet> table = rwf.getTables();
        List<QuickSearchResult> resultSet = rwf.getResults();
        String appFacetString = getAppFacetString(app);
        String entityFacetString = getEntityFacetString(entity);
        String tableFacetString = getTableFacetString(table);

        Document doc = new Document();
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        byte[] byteArray = null;

        try
        {

            // The FileOutputStream goes to the writer. doc.close() in the finally block finishes
            // the PDF so the read-back below sees the full content.
            PdfWriter.getInstance(doc, new FileOutputStream(exportFile));

            doc.open();

            Image img = Image.getInstance(amLogo);
            img.setAlignment(Image.ALIGN_LEFT);
            doc.add(img);

            // Setting heading
            Font fontHead = new Font();
            fontHead.setStyle(Font.BOLD);
            fontHead.setSize(18);
            Paragraph header = new Paragraph();
            header.add(Chunk.NEWLINE);
            header.add(new Chunk("Search Results:Export All", fontHead));
            doc.add(header);

            Font fontBold = new Font();
            fontBold.setStyle(Font.BOLD);

            Date date = new Date();
            // Unlike export, no time zone is set here; a new SimpleDateFormat already uses the
            // default zone, so both methods print local time.
            SimpleDateFormat ft = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss");

            Paragraph pHead = new Paragraph();
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("User Name: ", fontBold));
            pHead.add(new Chunk(userName));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Search Text: '", fontBold));
            pHead.add(new Chunk(searchText + "'"));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Searched on: ", fontBold));
            pHead.add(new Chunk(ft.format(date).toString()));
            pHead.add(Chunk.NEWLINE);
            pHead.add(new Chunk("Folders selected for Search: ", fontBold));
            pHead.add(new Chunk(folders));
            pHead.add(Chunk.NEWLINE);
            doc.add(pHead);

            Image sepImg = Image.getInstance(separator);
            sepImg.setSpacingAfter(10);
            sepImg.setWidthPercentage(50);
            sepImg.setAlignment(Image.ALIGN_CENTER);
            doc.add(sepImg);

            Paragraph pFacet = new Paragraph();
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Applications: ", fontBold));
            pFacet.add(new Chunk(appFacetString));
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Entities: ", fontBold));
            pFacet.add(new Chunk(entityFacetString));
            pFacet.add(Chunk.NEWLINE);
            pFacet.add(new Chunk("Tables: ", fontBold));
            pFacet.add(new Chunk(tableFacetString));
            pFacet.add(Chunk.NEWLINE);
            doc.add(pFacet);
            sepImg = Image.getInstance(separator);
            sepImg.setSpacingAfter(10);
            sepImg.setWidthPercentage(50);
            sepImg.setAlignment(Image.ALIGN_CENTER);
            doc.add(sepImg);

            // adding the search results

            Paragraph para = new Paragraph();

            para.setAlignment(Paragraph.ALIGN_LEFT);
            para.add(new Chunk("\n"));

            int rowIndex = 0;

            for (QuickSearchResult qsr : resultSet)
            {
                // With maxRows at 100000, results are added while rowIndex runs from 0 to 100000,
                // 100001 rows in all. On the next result rowIndex is 100001 and the loop stops.
                if (rowIndex > maxRows || maxRows == -1)
                    break; // export of rows upto maxRows value only

                Font f = new Font();
                f.setColor(new java.awt.Color(51, 102, 153));
                para.add(new Chunk(qsr.getTitle(), f));
                para.add(Chunk.NEWLINE);

                String columnValue = qsr.getContent();

                para.add(new Chunk(columnValue));
                para.add(Chunk.NEWLINE);

                Font f2 = new Font();
                f2.setStyle(Font.BOLD);
                f2.setColor(new java.awt.Color(0, 0, 0));
                para.add(new Phrase("Application : ", fontBold));
                para.add(new Chunk(qsr.getArchiveArea()));
                para.add(Chunk.NEWLINE);
                para.add(new Chunk("Table Name : ", fontBold));
                para.add(new Chunk(qsr.getTableName()));
                para.add(Chunk.NEWLINE);
                para.add(Chunk.NEWLINE);
                rowIndex++;
            }

            logger.info(rowIndex + " rows exported to Pdf");
            // When the loop stopped at the cap, this throws before doc.add(para). The results
            // paragraph never reaches the document, and the method ends with the exception instead
            // of returning bytes.
            if (rowIndex > maxRows)
                throw new CompletedWithWarningsException(
                        "Number of records exceeding the limit of 100000");

            doc.add(para);

        }
        catch (Exception e)
        {
            // Every failure, including the row-limit exception, is logged as an error and rethrown
            // unchanged; the read-back below is then skipped.
            logger.error("Error in writing results to pdf");
            throw e;
        }
        finally
        {
            doc.close();
        }

        // converting file into byte array
        try
        {
            // Copies the finished file into memory 4096 bytes at a time; read returns -1 at end of
            // file.
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(exportFile);
            int read = 0;
            while ((read = ios.read(buffer)) != -1)
            {
                ous.write(buffer, 0, read);
            }
            byteArray = ous.toByteArray();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // ios stays null if opening the file failed, while ous is created before the file is
            // opened and so is set by here.
            if (ios != null)
            {
                ios.close();
            }
            ous.close();
        }
        return byteArray;
    }

    /**
     * Joins the first ten table facets as "display(count)" separated by commas and, past ten,
     * appends a remainder note. For example, 12 facets give ten entries followed by "....2 more",
     * and an empty list gives an empty string.
     */
    private static String getTableFacetString(List<QuickSearchFacet> table)
    {
        StringBuffer tableFacet = new StringBuffer();
        int tableCount = 0;
        // Get the facets String
        for (QuickSearchFacet t : table)
        {
            // Facets past the tenth are skipped for display but still counted, so the remainder
            // can be computed.
            if (tableCount < 10)
            {
                tableFacet.append(t.getFacetDisplay() + "(" + t.getFacetCount() + ")" + ",");
            }
            tableCount++;
        }

        int lastComma = tableFacet.lastIndexOf(",");
        // Each entry ends with a comma, so the last comma is always the trailing separator. An
        // empty list has none, and lastIndexOf returns -1.
        if (lastComma >= 0)
        {
            tableFacet = tableFacet.deleteCharAt(lastComma);
        }

        // Exactly ten facets add no suffix; eleven add "....1 more".
        if (tableCount > 10)
        {
            tableFacet = tableFacet.append("...." + Integer.toString((tableCount - 10)) + " more");
        }
        return tableFacet.toString();
    }

    /**
     * Same ten-item summary as getTableFacetString, applied to the entity facets.
     */
    private static String getEntityFacetString(List<QuickSearchFacet> entity)
    {
        StringBuffer entityFacet = new StringBuffer();
        int entityCount = 0;
        // Get the facets String
        for (QuickSearchFacet e : entity)
        {
            if (entityCount < 10)
            {
                entityFacet.append(e.getFacetDisplay() + "(" + e.getFacetCount() + ")" + ",");
            }
            entityCount++;
        }

        int lastComma = entityFacet.lastIndexOf(",");
        if (lastComma >= 0)
        {
            entityFacet = entityFacet.deleteCharAt(lastComma);
        }

        if (entityCount > 10)
        {
            entityFacet = entityFacet.append("...." + Integer.toString((entityCount - 10)) + " more");
        }
        return entityFacet.toString();
    }

    /**
     * Same ten-item summary as getTableFacetString, applied to the archive-area facets shown as
     * Applications.
     */
    private static String getAppFacetString(List<QuickSearchFacet> app)
    {
        StringBuffer appFacet = new StringBuffer();
        int appCount = 0;
        // Get the facets String
        for (QuickSearchFacet a : app)
        {
            if (appCount < 10)
            {
                appFacet.append(a.getFacetDisplay() + "(" + a.getFacetCount() + ")" + ",");
            }
            appCount++;
        }

        int lastComma = appFacet.lastIndexOf(",");
        if (lastComma >= 0)
        {
            appFacet = appFacet.deleteCharAt(lastComma);
        }

        if (appCount > 10)
        {
            appFacet = appFacet.append("...." + Integer.toString((appCount - 10)) + " more");
        }
        return appFacet.toString();
    }
}
