/*
 * Turns database rows into Lucene documents and answers keyword searches over them, with one facet
 * category per archive folder, schema and table. Hits come back a page at a time, along with
 * per-archive, per-table and per-entity counts that the security DAO filters for the user.
 * Indexing runs initializeIndex, then index once per row, then closeIndex. Searching runs
 * initializeSearch and then search, which closes the taxonomy reader itself and, once any facet
 * passes the access check, the index reader too, so each search needs its own initializeSearch.
 * Paging hands the caller a "doc:score:shard" token for the last hit, which the caller sends back
 * to resume after that hit, and "-1" means no further page; updateResultsBasedOnFacetChange turns
 * unchecked facets into an AND NOT clause, reruns the search and re-marks the caller's facets.
 */
package com.valmeto.fas.quicksearch.lucene;

import com.valmeto.fas.quicksearch.IQuickSearchProcessor;
import com.valmeto.fas.quicksearch.dao.QuickSearchSecurityDAO;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchFacet;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchIndexDocument;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResult;
import com.valmeto.fas.quicksearch.domain.impl.QuickSearchResultWithFacets;
import com.valmeto.fas.quicksearch.domain.impl.TableInfoBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.index.FacetFields;
import org.apache.lucene.facet.params.FacetSearchParams;
import org.apache.lucene.facet.search.CountFacetRequest;
import org.apache.lucene.facet.search.FacetRequest;
import org.apache.lucene.facet.search.FacetResult;
import org.apache.lucene.facet.search.FacetResultNode;
import org.apache.lucene.facet.search.FacetsCollector;
import org.apache.lucene.facet.taxonomy.CategoryPath;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class QuickSearchLuceneProcessor implements IQuickSearchProcessor {
    private static final Log logger = LogFactory.getLog(QuickSearchLuceneProcessor.class);

    /**
     * Root folder taken from a system property; init opens the row index under its "data"
     * subfolder and the facet taxonomy under "facet". When it is null, init and dropAllIndexes
     * throw.
     */
    private static String luceneDirectory;
    private static final String SEPARATOR = " | ";
    /**
     * Separates doc id, score and shard index in the paging token, e.g. doc 42, score 1.5, shard 0
     * gives "42:1.5:0".
     */
    private static final String SCORE_SEPARATOR = ":";
    private static final String SPACE = " ";
    private static final String DOT = ".";
    private static final String SPACE_EQUALS = " = ";
    /**
     * Cap, in characters, on the content snippet built for each hit; a longer snippet is cut to
     * exactly this length.
     */
    private static final int MAX_LENGTH = 3000;

    /**
     * Single-letter Lucene field names; each "_FILTER" variant is the same name plus a colon for
     * query syntax, e.g. "a:" plus "A1" gives the clause a:A1.
     */
    private static final String ARCHIVE_FOLDER = "a";
    private static final String ARCHIVE_FOLDER_FILTER = "a:";
    private static final String TABLE_NAME = "t";
    private static final String TABLE_NAME_FILTER = "t:";
    private static final String SCHEMA_NAME = "s";
    private static final String UROWID = "u";
    /**
     * Header fallback text used when a row has no header of its own.
     */
    private static final String UROWID_TEXT = "UROWID";
    private static final String HEADER = "h";
    private static final String VARCHAR_FIELD = "v";
    private static final String NUMERIC_FIELD = "n";
    private static final String DATE_FIELD = "d";

    /**
     * Facet types that can arrive as the second element of userAction; they are compared ignoring
     * case.
     */
    private static final String APPLICATION = "APPLICATION";
    private static final String ENTITY = "ENTITY";
    private static final String TABLE = "TABLE";

    /**
     * Default cap on collector passes per search page, used when the property is missing or below
     * 1.
     */
    private static final int DEFUALT_MAX_ITERATION = 5000;
    /**
     * Paging token meaning there are no more pages; when search gets it back, it skips hit
     * collection and returns only the facets.
     */
    private static final String LAST_ROW_SCORE = "-1";

    /**
     * Passes per page; each pass collects up to fetchCount hits, so one page reads at most
     * fetchCount times this many hits.
     */
    private static int maxIterations = DEFUALT_MAX_ITERATION;

    /**
     * The same analyzer tokenizes text fields at index time and parses queries, so terms match on
     * both sides.
     */
    private StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_40);

    /**
     * Directory handles are set by init; the writers live from initializeIndex to closeIndex, and
     * the readers from initializeSearch to the end of a search or closeSearch.
     */
    private Directory indexDir = null;
    private Directory taxDir = null;
    private IndexWriter indexWriter = null;
    private DirectoryTaxonomyWriter taxoWriter = null;
    private TaxonomyReader taxoReader = null;
    private IndexReader reader = null;

    /**
     * Root of every facet category path; search counts only children whose label starts with this
     * root plus "/".
     */
    private static String FACET_INDEXING_KEY = "ast";

    /**
     * Parses date values given as eight-digit year-month-day strings; one static instance is
     * shared by all processors.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

    static {
        // Read once when the class loads, so later changes to these properties have no effect. A
        // non-numeric iteration value makes parseInt throw, which fails class initialization.
        luceneDirectory = System.getProperty("informia.keywordSearchIndexDir");
        if (System.getProperty("informia.keywordSearchMaxIterations") != null) {
            maxIterations = Integer.parseInt(System.getProperty("informia.keywordSearchMaxIterations"));
            // Zero or a negative value falls back to the default.
            if (maxIterations < 1) {
                maxIterations = DEFUALT_MAX_ITERATION;
            }
        }
    }

    /**
     * Supplies table access checks and entity maps. It must be set before search or the facet
     * helpers run, since they call it without a null check.
     */
    private QuickSearchSecurityDAO quickSearchSecurityDAO;

    public QuickSearchSecurityDAO getQuickSearchSecurityDAO() {
        return quickSearchSecurityDAO;
    }

    public void setQuickSearchSecurityDAO(QuickSearchSecurityDAO quickSearchSecurityDAO) {

        this.quickSearchSecurityDAO = quickSearchSecurityDAO;
    }

    /**
     * Checks that the configured root is writable and readable, then opens file-system directories
     * for its "data" and "facet" subfolders. Both initializeIndex and initializeSearch call it,
     * and each call replaces the directory handles.
     */
    private void init() throws Exception {
        if (luceneDirectory == null) {
            logger.error("Configuration informia.keywordSearchIndexDir is not specificed in conf.properties");
            throw new Exception("Configuration informia.keywordSearchIndexDir is not specificed in conf.properties");
        }

        File luceneDir = new File(luceneDirectory);
        // canWrite is also false when the path does not exist, so a missing root is reported as
        // not writable.
        if (luceneDir.canWrite() == false) {
            throw new Exception("Unable to write to informia.keywordSearchIndexDir :" + luceneDir + ":");
        }
        if (luceneDir.canRead() == false) {
            throw new Exception("Unable to read from informia.keywordSearchIndexDir :" + luceneDir + ":");
        }

        indexDir = FSDirectory.open(new File(luceneDir, "data"));
        taxDir = FSDirectory.open(new File(luceneDir, "facet"));
    }

    /**
     * Closes any open writers and readers so no handle holds index files, then deletes both
     * subfolders recursively. A subfolder that is absent is only logged, while one that cannot be
     * deleted throws. initializeIndex must run again before the next index call.
     */
    @Override
    public void dropAllIndexes() throws Exception {
        if (luceneDirectory == null) {
            logger.error("Configuration informia.keywordSearchIndexDir is not specificed in conf.properties");
            throw new Exception("Configuration informia.keywordSearchIndexDir is not specificed in conf.properties");
        }

        logger.info("Dropping all indexes; closing writers and readers");

        closeIndex();
        closeSearch();

        File luceneDir = new File(luceneDirectory);
        File data = new File(luceneDir, "data");
        File facet = new File(luceneDir, "facet");

        if (data.exists()) {
            if (!drop(data))
                throw new Exception("Unable to delete directory " + data.getAbsolutePath());
        }
        else {
            logger.info("Data directory " + data.getAbsolutePath() + " does not exists.");
        }

        if (facet.exists()) {
            if (!drop(facet))
                throw new Exception("Unable to delete directory " + facet.getAbsolutePath());
        }
        else {
            logger.info("Facet directory " + facet.getAbsolutePath() + " does not exists.");
        }

        logger.info("All indexes dropped");
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. Only the top-level
     * delete result is returned, so a child that stays behind shows up as the parent's delete
     * returning false.
     */
    private boolean drop(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files)
                drop(f);
            return file.delete();
        }
        else {
            return file.delete();
        }
    }

    /**
     * Opens an index writer with the default Lucene 4 open mode, create-or-append, so existing
     * documents are kept and new rows are added alongside them, plus a taxonomy writer for the
     * facet categories.
     */
    @Override
    public synchronized void initializeIndex() throws Exception {
        init();
        logger.info("Indexing initialized for " + luceneDirectory);
        indexWriter = new IndexWriter(indexDir, new IndexWriterConfig(Version.LUCENE_40, analyzer));
        taxoWriter = new DirectoryTaxonomyWriter(taxDir);
    }

    /**
     * Commits and closes the taxonomy writer, then the index writer, and nulls both so
     * indexDocument rejects further calls until initializeIndex runs. A writer that is not open is
     * skipped.
     */
    @Override
    public synchronized void closeIndex() throws Exception {
        if (taxoWriter != null) {
            taxoWriter.commit();
            taxoWriter.close();
            taxoWriter = null;
        }

        if (indexWriter != null) {
            indexWriter.commit();
            indexWriter.close();
            indexWriter = null;
        }
        logger.info("Indexing closed for " + luceneDirectory);
    }

    /**
     * FacetFields adds the category fields to the document and registers any new category in the
     * taxonomy writer, so both writers must be open. The document is then queued in the index
     * writer, and it only reaches disk on commit in closeIndex.
     */
    private synchronized void indexDocument(ArrayList<Field> fields, List<CategoryPath> categories) throws Exception {
        if (indexWriter == null || taxoWriter == null) {
            throw new Exception("Initialize api was not called.");
        }

        Document doc = new Document();
        for (Field f : fields) {
            doc.add(f);
        }

        FacetFields docBuilder = new FacetFields(taxoWriter);
        docBuilder.addFields(doc, categories);

        indexWriter.addDocument(doc);

    }

    /**
     * Maps one row to fields. Archive, table and schema are stored as analyzed text; the row id
     * and header are stored as single exact terms. Every non-blank date, numeric, varchar and clob
     * value is added again and again under one shared name per type, and clobs share the varchar
     * field. Each row gets exactly one facet path.
     */
    @Override
    public synchronized void index(QuickSearchIndexDocument document) throws Exception {
        ArrayList<Field> fields = new ArrayList<Field>();
        logger.trace("Indexing started for " + document.getArchiveFolder() + " " + document.getSchemaName() + DOT + document.getTableName() + ">> urowId: "
                + document.getUid());
        fields.add(new TextField(ARCHIVE_FOLDER, document.getArchiveFolder(), Field.Store.YES));
        fields.add(new TextField(TABLE_NAME, document.getTableName(), Field.Store.YES));
        fields.add(new TextField(SCHEMA_NAME, document.getSchemaName(), Field.Store.YES));
        fields.add(new StringField(UROWID, document.getUid(), Field.Store.YES));
        // A blank or missing header is replaced, e.g. row id "17" gives the header "UROWID = 17".
        fields.add(new StringField(HEADER, (document.getHeader() != null && document.getHeader().trim().length() != 0 ? document.getHeader() : UROWID_TEXT
                + SPACE_EQUALS + document.getUid()), Field.Store.YES));

        ArrayList<String> dateFields = document.getDateInYYYYMMDDFieldValues();
        for (String date : dateFields) {
            if (date != null && date.trim().length() > 0) {
                // The parsed date is stored as a DateTools day-resolution string, so it matches an
                // eight-digit year-month-day term. A value that cannot be parsed throws
                // ParseException and the row is not indexed.
                fields.add(new StringField(DATE_FIELD, DateTools.timeToString(formatter.parse(date).getTime(), DateTools.Resolution.DAY), Field.Store.YES));
            }
        }

        ArrayList<String> numericFields = document.getNumericFieldValues();
        for (String number : numericFields) {
            if (number != null && number.trim().length() > 0) {
                // As a StringField the number is one untokenized term, so a query must match the
                // whole string exactly.
                fields.add(new StringField(NUMERIC_FIELD, number, Field.Store.YES));
            }
        }

        ArrayList<String> varcharFields = document.getVarcharFieldValues();
        for (String varchar : varcharFields) {
            if (varchar != null && varchar.trim().length() > 0) {
                fields.add(new TextField(VARCHAR_FIELD, varchar, Field.Store.YES));
            }
        }

        ArrayList<String> clobFields = document.getClobFieldValues();
        for (String clob : clobFields) {
            if (clob != null && clob.trim().length() > 0) {
                fields.add(new TextField(VARCHAR_FIELD, clob, Field.Store.YES));
            }
        }
        List<CategoryPath> categories = new ArrayList<CategoryPath>();
        // The category has one component under the root: the quoted archive, schema and table
        // joined by dots, e.g. archive A, schema S, table T gives ast/"A"."S"."T". search splits
        // this back apart on the dots.
        categories.add(new CategoryPath(FACET_INDEXING_KEY, surroundWithDoubleQuotes(document.getArchiveFolder()) + DOT
                + surroundWithDoubleQuotes(document.getSchemaName()) + DOT + surroundWithDoubleQuotes(document.getTableName())));

        indexDocument(fields, categories);
        logger.trace("Indexing done for " + document.getArchiveFolder() + " " + document.getSchemaName() + DOT + document.getTableName() + ">> urowId: "
                + document.getUid());

    }

    /**
     * Opens a point-in-time reader over the committed index plus a taxonomy reader. Rows committed
     * later are not seen until initializeSearch runs again.
     */
    @Override
    public synchronized void initializeSearch() throws Exception {
        init();
        reader = DirectoryReader.open(indexDir);
        taxoReader = new DirectoryTaxonomyReader(taxDir);
        logger.info("Search initialized for " + luceneDirectory);
    }

    /**
     * Closes whichever readers are open; unlike closeIndex, it leaves the fields set.
     */
    @Override
    public synchronized void closeSearch() throws Exception {
        if (taxoReader != null) {
            taxoReader.close();
        }
        if (reader != null) {
            reader.close();
        }
        logger.info("Search closed for " + luceneDirectory);
    }

    /**
     * First page with the default page size.
     */
    @Override
    public QuickSearchResultWithFacets search(String text, List<String> archivesToSearch, String userId) throws Exception {
        return search(text, null, archivesToSearch, userId);
    }

    /**
     * Export collects 10000 hits per pass and keeps up to 100000 permitted rows in one page.
     */
    @Override
    public QuickSearchResultWithFacets searchForExport(String text, List<String> archivesToSearch, String userId) throws Exception {
        return search(text, null, archivesToSearch, userId, 10000, 100000);
    }

    /**
     * Collects 10 hits per pass and ends the page once 10 permitted results are kept.
     */
    @Override
    public QuickSearchResultWithFacets search(String text, String scoreDoc, List<String> archivesToSearch, String userId) throws Exception {
        return search(text, scoreDoc, archivesToSearch, userId, 10, 10);
    }

    /**
     * The query is run over all hits once to count categories. Each category the user may access
     * is then added to the archive, table and entity counts and recorded in accessList. The ranked
     * hits are read in batches that resume after the previous batch, and any hit whose table is
     * not in accessList is skipped. Collection stops when resultsPerPage results are kept, a batch
     * comes back short, or maxIterations passes are done.
     */
    private QuickSearchResultWithFacets search(String text, String scoreDoc, List<String> archivesToSearch, String userId, int fetchCount, int resultsPerPage) throws Exception {

        Map<String, Long> archiveFacetCount = new HashMap<String, Long>(10);
        Map<String, Long> tableFacetCount = new HashMap<String, Long>(1000);
        Map<String, Long> entityFacetCount = new HashMap<String, Long>(100);

        StringBuffer buffText = new StringBuffer();
        // Archive restriction, e.g. text "pump" with archives A1 and A2 gives "( pump ) AND ( a:A1
        // OR a:A2 )"; a null or empty list leaves the text unchanged.
        if (archivesToSearch != null) {

            for (String archive : archivesToSearch) {
                if (buffText.length() > 0) {
                    buffText.append(" OR ");
                }
                buffText.append(ARCHIVE_FOLDER_FILTER).append(archive);
            }
        }

        logger.info("Search text " + text);
        String textToSearch = null;
        if (buffText.length() > 0) {
            textToSearch = "( " + text + " ) AND ( " + buffText.toString() + " )";
        }
        else {
            textToSearch = text;
        }
        logger.debug("Search text for archive folder restriction " + textToSearch);

        QuickSearchResultWithFacets resultWithFacet = new QuickSearchResultWithFacets();

        // Terms without a prefix are searched in the table, header, date, numeric and varchar
        // fields. Archive and schema are matched only through an explicit prefix such as the a:
        // clauses. Invalid query syntax throws ParseException.
        Query q = new MultiFieldQueryParser(Version.LUCENE_40, new String[] { TABLE_NAME, HEADER, DATE_FIELD, NUMERIC_FIELD, VARCHAR_FIELD }, analyzer).parse(textToSearch);

        IndexSearcher searcher = new IndexSearcher(reader);

        List<FacetRequest> reqs = new ArrayList<FacetRequest>();
        // Asks for counts of every child of the root; the taxonomy size bounds the number of
        // categories, so no child is cut off.
        reqs.add(new CountFacetRequest(new CategoryPath(FACET_INDEXING_KEY), taxoReader.getSize()));
        FacetSearchParams fsp = new FacetSearchParams(reqs);

        FacetsCollector facetsCollector = FacetsCollector.create(fsp, reader, taxoReader);

        searcher.search(q, facetsCollector);

        // Collect data for top facets
        HashMap<String, TableInfoBean> accessList = new HashMap<String, TableInfoBean>();

        for (FacetResult fres : facetsCollector.getFacetResults()) {
            FacetResultNode root = fres.getFacetResultNode();
            for (FacetResultNode cat : root.subResults) {

                // Labels look like ast/"A"."S"."T"; anything not under the root is skipped.
                if (cat.label == null || !cat.label.toString().startsWith(FACET_INDEXING_KEY + '/')) {
                    continue;
                }

                // Removing the root and slash leaves "A"."S"."T", which splits on the dots into
                // the three quoted names.
                String name = cat.label == null ? "" : cat.label.toString().substring(FACET_INDEXING_KEY.length() + 1);

                String facets[] = name.split("\\.");

                String archiveFolderName = removeDoubleQuotes(facets[0]);
                String schemaName = removeDoubleQuotes(facets[1]);
                String tableName = removeDoubleQuotes(facets[2]);

                logger.debug("Facet " + name);
                // Table counts are keyed by table name alone, so the same table in two archives is
                // summed, e.g. T with 3 hits in A1 and 2 in A2 gives a table facet T of 5.
                if (quickSearchSecurityDAO.checkTableAccess(userId, archiveFolderName, tableName, schemaName)) {
                    if (archiveFacetCount.containsKey(archiveFolderName)) {
                        long count = archiveFacetCount.get(archiveFolderName);
                        archiveFacetCount.put(archiveFolderName, count + (long) cat.value);
                    }
                    else {
                        archiveFacetCount.put(archiveFolderName, (long) cat.value);
                    }

                    if (tableFacetCount.containsKey(tableName)) {
                        long count = tableFacetCount.get(tableName);
                        tableFacetCount.put(tableName, count + (long) cat.value);
                    }
                    else {
                        tableFacetCount.put(tableName, (long) cat.value);
                    }

                    TableInfoBean tableInfoBean = new TableInfoBean();
                    tableInfoBean.setArchiveFolderName(archiveFolderName);
                    tableInfoBean.setSchemaName(schemaName);
                    tableInfoBean.setTableName(tableName);

                    List<TableInfoBean> tblInfoBeanList = new ArrayList<TableInfoBean>();
                    tblInfoBeanList.add(tableInfoBean);

                    logger.debug("get entity list for " + archiveFolderName + DOT + schemaName + DOT + tableName);
                    // Element 0 of the DAO's filtered list is taken as this table with its entity
                    // map. It is stored under "archive.schema.table", the same key the hit loop
                    // builds from stored fields.
                    tblInfoBeanList = quickSearchSecurityDAO.getFilteredTableList(userId, tblInfoBeanList);
                    logger.debug("get entity list for " + archiveFolderName + DOT + schemaName + DOT + tableName + " entity size is "
                            + (tblInfoBeanList.get(0).getEntityMap() == null ? null : tblInfoBeanList.get(0).getEntityMap()));

                    accessList.put(archiveFolderName + DOT + schemaName + DOT + tableName, tblInfoBeanList.get(0));

                    // Each entity mapped to the table gets the table's whole hit count, so an
                    // entity spanning tables with 4 and 6 hits shows 10.
                    Map<Integer, String> entityMap = tblInfoBeanList.get(0).getEntityMap();
                    if (entityMap != null && entityMap.size() > 0) {
                        for (Integer entityId : entityMap.keySet()) {
                            String entity = entityMap.get(entityId);
                            logger.debug("found entity " + entity);
                            if (entityFacetCount.containsKey(entity)) {
                                long count = entityFacetCount.get(entity);
                                entityFacetCount.put(entity, count + (long) cat.value);
                            }
                            else {
                                entityFacetCount.put(entity, (long) cat.value);
                            }
                        }
                    }
                }
            }
        }

        // The taxonomy reader is closed and nulled on every search that gets this far, so the next
        // search needs initializeSearch.
        taxoReader.close();
        taxoReader = null;

        boolean pageSetReady = false;

        // When no category is accessible, an empty result with no facets is returned before the
        // index reader is closed below.
        if (accessList.size() == 0) {
            return resultWithFacet;
        }

        // With the "-1" token no hits are collected, but the facet lists are still filled.
        if (LAST_ROW_SCORE.equals(scoreDoc) == false) {

            // A null resume point (first page) starts at the top hit; otherwise the collector
            // keeps only hits ranked after the decoded hit.
            TopScoreDocCollector collector = TopScoreDocCollector.create(fetchCount, convertStringToScoreDoc(scoreDoc), true);

            ScoreDoc lastScoreDoc = null;

            int resultCount = 0;
            int pageSetScanCount = 0;
            // Each pass reruns the query for the next fetchCount hits after the resume point.
            // Skipped hits mean one page can take several passes.
            while (pageSetReady == false) {
                searcher.search(q, collector);
                ScoreDoc[] hits = collector.topDocs().scoreDocs;
                // Ends when the index has no more hits or after maxIterations passes. In the
                // second case the token keeps the last full-batch hit, so the next call resumes
                // there.
                if (hits == null || hits.length == 0 || pageSetScanCount == maxIterations) {
                    if (pageSetScanCount == maxIterations) {
                        logger.info("pageSetScanCount " + pageSetScanCount + " has reached max_iteration " + maxIterations + ". Exiting now.");
                    }
                    pageSetReady = true;
                }
                else {
                    pageSetScanCount++;
                    logger.debug("pageSetScanCount = " + pageSetScanCount);

                    for (int i = 0; i < hits.length; i++) {
                        int docId = hits[i].doc;
                        Document d = searcher.doc(docId);
                        String tableName = d.get(TABLE_NAME);
                        String schemaName = d.get(SCHEMA_NAME);
                        String archiveName = d.get(ARCHIVE_FOLDER);
                        // The last hit of a full batch becomes the resume point for the next pass,
                        // even when its table is filtered out.
                        if (fetchCount == (i + 1)) {
                            lastScoreDoc = hits[i];
                        }

                        if (accessList.containsKey(archiveName + DOT + schemaName + DOT + tableName) == false) {
                            logger.trace("pageSetScanCount = " + pageSetScanCount + " Ignoring " + archiveName + DOT + schemaName + DOT + tableName + ">" + d.get(UROWID));
                            continue;
                        }
                        else {
                            logger.trace("pageSetScanCount = " + pageSetScanCount + " Picked " + archiveName + DOT + schemaName + DOT + tableName + ">" + d.get(UROWID));
                        }
                        resultCount++;
                        QuickSearchResult result = new QuickSearchResult();
                        result.setTableName(tableName);
                        result.setTitle(d.get(HEADER));

                        // Snippet of the varchar, date and numeric values in that order, joined by
                        // " | ". Any append that reaches MAX_LENGTH is cut back, so the snippet
                        // never exceeds it, e.g. 2990 characters plus " | " and a 20-character
                        // value give 3013, cut to 3000.
                        String[] fieldTypes = { VARCHAR_FIELD, DATE_FIELD, NUMERIC_FIELD };
                        StringBuffer buff = new StringBuffer();
                        for (String fieldType : fieldTypes) {
                            String[] value = d.getValues(fieldType);
                            for (String v : value) {
                                if (v != null && v.trim().length() > 0) {
                                    if (buff.length() > 0) {
                                        buff.append(SEPARATOR);
                                    }
                                    buff.append(v);
                                    if (buff.length() >= MAX_LENGTH) {
                                        buff.setLength(MAX_LENGTH);
                                        break;
                                    }
                                }
                            }
                        }

                        result.setContent(buff.toString());
                        result.setArchiveArea(archiveName);
                        result.setUrowId(d.get(UROWID));
                        result.setSchemaName(schemaName);
                        resultWithFacet.getResults().add(result);

                        // When the page fills mid-batch, the kept hit becomes the resume point,
                        // and the unread rest of the batch is collected again on the next call.
                        if (resultCount == resultsPerPage) {
                            pageSetReady = true;
                            lastScoreDoc = hits[i];
                            break;
                        }
                        logger.debug("pageSetReady is " + pageSetReady + " resultCount so far " + resultCount);

                    }
                }
                // A short batch means the index has no more hits, so the token is set to "-1". If
                // the page also filled here, lastScoreDoc is still set and the branch below
                // replaces "-1" with that hit.
                if (hits.length < fetchCount) {
                    if (resultCount < resultsPerPage) {
                        lastScoreDoc = null;
                    }
                    pageSetReady = true;
                    resultWithFacet.setDocScoreForLastItem(LAST_ROW_SCORE);
                    logger.info("Page does not have all " + fetchCount + " records. Only " + resultCount + " rows found.");
                }

                // Another pass is needed; lastScoreDoc is set here, because a pass that neither
                // fills the page nor stops must have returned a full batch.
                if (pageSetReady == false) {
                    collector = TopScoreDocCollector.create(fetchCount, lastScoreDoc, true);
                }
                else if (lastScoreDoc != null) {
                    // Token for the next call; the caller returns it as scoreDoc to continue.
                    resultWithFacet.setDocScoreForLastItem(convertScoreDocToString(lastScoreDoc));
                }
            }
        }
        else {
            logger.info("Last page for the records");
        }
        // Each facet uses its name as both code and label, with counts from the first pass rather
        // than from the permitted hits on this page.
        for (Map.Entry<String, Long> entity : entityFacetCount.entrySet()) {
            resultWithFacet.getEntities().add(new QuickSearchFacet(entity.getKey(), entity.getKey(), entity.getValue()));
        }
        for (Map.Entry<String, Long> table : tableFacetCount.entrySet()) {
            resultWithFacet.getTables().add(new QuickSearchFacet(table.getKey(), table.getKey(), table.getValue()));
        }
        for (Map.Entry<String, Long> archive : archiveFacetCount.entrySet()) {
            resultWithFacet.getArchiveAreas().add(new QuickSearchFacet(archive.getKey(), archive.getKey(), archive.getValue()));
        }

        // The index reader is closed and nulled, so the next search needs initializeSearch.
        reader.close();
        reader = null;

        logger.info("search completed returning results");

        return resultWithFacet;
    }

    private String convertScoreDocToString(ScoreDoc scoreDoc) {
        return "" + scoreDoc.doc + SCORE_SEPARATOR + scoreDoc.score + SCORE_SEPARATOR + scoreDoc.shardIndex;
    }

    /**
     * Reverses convertScoreDocToString. Null or "-1" returns null, meaning start from the top.
     * Fewer than three parts throws RuntimeException, and a non-numeric part throws
     * NumberFormatException.
     */
    private ScoreDoc convertStringToScoreDoc(String scoreDocStr) {
        if (scoreDocStr == null) {
            return null;
        }
        if (LAST_ROW_SCORE.equals(scoreDocStr)) {
            return null;
        }
        String[] splits = scoreDocStr.split(SCORE_SEPARATOR);
        if (splits.length < 3) {
            logger.error("Lucene ScoreDoc: expected 3, have " + splits.length + " scoreDocStr=" + scoreDocStr);
            throw new RuntimeException("Lucene ScoreDoc: expected 3, have " + splits.length);
        }
        ScoreDoc s = new ScoreDoc(Integer.parseInt(splits[0]), Float.parseFloat(splits[1]), Integer.parseInt(splits[2]));
        return s;
    }

    /**
     * userAction is [CHECKED or other, facet type, facet name]. Checking a facet builds a set of
     * names kept out of the exclusion even when still unchecked in the lists: the user's tables in
     * that archive (APPLICATION), the archives holding that table (TABLE), or the archives and
     * tables mapped to that entity (ENTITY). Unchecking an entity excludes the tables mapped to
     * it. Any other list size ignores the action.
     */
    @Override
    public QuickSearchResultWithFacets updateResultsBasedOnFacetChange(String text, String scoreDoc, List<String> userAction, List<String> archivesToSearch, String userId,
            List<QuickSearchFacet> tables, List<QuickSearchFacet> archiveAreas, List<QuickSearchFacet> entities) throws Exception {

        StringBuffer buff = new StringBuffer();
        Set<String> ignoredFacetNameSet = new HashSet<String>();
        Set<String> entityTableExcludedSet = new HashSet<String>();
        Set<String> entityArchiveExcludedSet = new HashSet<String>();
        // userAction: action (CHECKED or not), facet type, facet name

        if (userAction != null && userAction.size() == 3) {
            boolean checkedByUser = userAction.get(0).equalsIgnoreCase("CHECKED");
            String updatedFacetType = userAction.get(1);
            String updatedFacetName = userAction.get(2);

            if (checkedByUser) {
                if (updatedFacetType.equalsIgnoreCase(APPLICATION)) {
                    ignoredFacetNameSet = getTables(userId, updatedFacetName.trim());
                }
                else if (updatedFacetType.equalsIgnoreCase(TABLE)) {
                    ignoredFacetNameSet = getArchiveFolders(userId, updatedFacetName.trim());
                }
                else if (updatedFacetType.equalsIgnoreCase(ENTITY)) {
                    Set<String>[] archiveFolderAndTables = getArchiveFoldersAndTables(userId, updatedFacetName.trim());
                    ignoredFacetNameSet = archiveFolderAndTables[0];
                    for (String s : archiveFolderAndTables[1]) {
                        ignoredFacetNameSet.add(s);
                    }
                }
            }
            else {
                if (updatedFacetType.equalsIgnoreCase(ENTITY)) {
                    Set<String>[] archiveFolderAndTables = getArchiveFoldersAndTables(userId, updatedFacetName.trim());
                    entityTableExcludedSet = archiveFolderAndTables[1];
                    entityArchiveExcludedSet = archiveFolderAndTables[0];
                }
            }
        }

        // build an AND NOT clause from the unchecked facets

        for (QuickSearchFacet archiveArea : archiveAreas) {
            // Each unchecked archive not in the set becomes an a: clause; tables follow as t:
            // clauses.
            if (!archiveArea.isChecked() && !ignoredFacetNameSet.contains(archiveArea.getFacetCode())) {
                if (buff.length() > 0) {
                    buff.append(" OR ");
                }
                buff.append(ARCHIVE_FOLDER_FILTER).append(archiveArea.getFacetCode());
            }
        }

        for (QuickSearchFacet table : tables) {
            if (!table.isChecked() && !ignoredFacetNameSet.contains(table.getFacetCode())) {
                if (buff.length() > 0) {
                    buff.append(" OR ");
                }
                buff.append(TABLE_NAME_FILTER).append(table.getFacetCode());
            }
        }

        for (String s : entityTableExcludedSet) {
            if (buff.length() > 0) {
                buff.append(" OR ");
            }
            buff.append(TABLE_NAME_FILTER).append(s);
        }
        String newSearchText = null;
        if (buff.length() > 0) {
            // E.g. text "pump" with unchecked archive A2 and table T9 gives "(pump) AND NOT (a:A2
            // OR t:T9)"; search then wraps this in the archive restriction.
            newSearchText = "(" + text + ") AND NOT (" + buff.toString() + ")";
        }
        else {
            newSearchText = text;
        }

        logger.debug("final text to search after update facet: " + newSearchText);

        // Runs a page of 10, resuming from the given token.
        QuickSearchResultWithFacets rWithF = search(newSearchText, scoreDoc, archivesToSearch, userId);

        List<QuickSearchFacet> newTables = rWithF.getTables();
        List<QuickSearchFacet> newArchiveAreas = rWithF.getArchiveAreas();
        List<QuickSearchFacet> newEntities = rWithF.getEntities();

        // A caller's facet found in the new results is checked and takes the new count; the rest
        // are unchecked. The caller's lists are returned in place of the fresh ones, so a facet
        // that appears only in the new results is not returned.
        for (QuickSearchFacet table : tables) {
            if (containsFacetsCode(newTables, table)) {
                table.checkFacet();
            }
            else {
                if (table.isChecked()) {
                    table.unCheckFacet();
                }
            }
        }
        rWithF.setTables(tables);

        for (QuickSearchFacet archiveArea : archiveAreas) {
            if (containsFacetsCode(newArchiveAreas, archiveArea)) {
                archiveArea.checkFacet();
            }
            else {
                if (archiveArea.isChecked()) {
                    archiveArea.unCheckFacet();
                }
            }
        }
        rWithF.setArchiveAreas(archiveAreas);

        for (QuickSearchFacet entity : entities) {
            if (containsFacetsCode(newEntities, entity)) {
                entity.checkFacet();
            }
            else {
                entity.unCheckFacet();
            }

        }
        rWithF.setEntities(entities);

        return rWithF;
    }

    /**
     * Matches by facet code. On a match it copies the found count into the passed facet as a side
     * effect.
     */
    private boolean containsFacetsCode(List<QuickSearchFacet> facets, QuickSearchFacet facet) {
        for (QuickSearchFacet f : facets) {
            if (f.getFacetCode().equals(facet.getFacetCode())) {
                facet.setFacetCount(f.getFacetCount());
                return true;
            }
        }
        return false;
    }

    private String surroundWithDoubleQuotes(String s) {
        return "\"" + s + "\"";
    }

    /**
     * Strips every double quote (a quote is literal in the regex) and trims, undoing the quoting
     * done for category paths.
     */
    private String removeDoubleQuotes(String s) {
        if (s.contains("\"")) {
            s = s.replaceAll("\"", "");
        }
        return s.trim();
    }

    /**
     * Sends one bean for the archive, with "%" as schema and table, and collects the table names
     * of the beans the DAO returns.
     */
    private Set<String> getTables(String userId, String archiveFolderName) throws Exception {
        TableInfoBean tableInfoBean = new TableInfoBean();
        tableInfoBean.setArchiveFolderName(archiveFolderName);
        tableInfoBean.setSchemaName("%");
        tableInfoBean.setTableName("%");

        List<TableInfoBean> tblInfoBeanList = new ArrayList<TableInfoBean>();
        tblInfoBeanList.add(tableInfoBean);

        tblInfoBeanList = quickSearchSecurityDAO.getFilteredTableList(userId, tblInfoBeanList);

        Set<String> tableSet = new HashSet<String>();

        for (TableInfoBean t : tblInfoBeanList) {
            tableSet.add(t.getTableName());
        }

        return tableSet;

    }

    /**
     * Sends one bean for the table, with "%" as archive and schema, and collects the archive names
     * of the returned beans.
     */
    private Set<String> getArchiveFolders(String userId, String tableName) throws Exception {
        TableInfoBean tableInfoBean = new TableInfoBean();
        tableInfoBean.setArchiveFolderName("%");
        tableInfoBean.setSchemaName("%");
        tableInfoBean.setTableName(tableName);

        List<TableInfoBean> tblInfoBeanList = new ArrayList<TableInfoBean>();
        tblInfoBeanList.add(tableInfoBean);

        tblInfoBeanList = quickSearchSecurityDAO.getFilteredTableList(userId, tblInfoBeanList);

        Set<String> archiveFolderSet = new HashSet<String>();

        for (TableInfoBean t : tblInfoBeanList) {
            archiveFolderSet.add(t.getArchiveFolderName());
        }

        return archiveFolderSet;

    }

    /**
     * Asks the DAO with "%" for all three names and keeps beans whose entity map has entityName as
     * a value. It returns their archives at index 0 and their tables at index 1.
     */
    private Set<String>[] getArchiveFoldersAndTables(String userId, String entityName) throws Exception {
        TableInfoBean tableInfoBean = new TableInfoBean();
        tableInfoBean.setArchiveFolderName("%");
        tableInfoBean.setSchemaName("%");
        tableInfoBean.setTableName("%");

        List<TableInfoBean> tblInfoBeanList = new ArrayList<TableInfoBean>();
        tblInfoBeanList.add(tableInfoBean);

        tblInfoBeanList = quickSearchSecurityDAO.getFilteredTableList(userId, tblInfoBeanList);

        Set<String> archiveFolderSet = new HashSet<String>();
        Set<String> tableSet = new HashSet<String>();
        for (TableInfoBean t : tblInfoBeanList) {
            if (t.getEntityMap() != null && t.getEntityMap().containsValue(entityName)) {
                archiveFolderSet.add(t.getArchiveFolderName());
                tableSet.add(t.getTableName());
            }
        }

        return new Set[] { archiveFolderSet, tableSet };

    }

    /**
     * True when either subfolder exists, which says nothing about whether it holds documents; the
     * non-short-circuit | evaluates both exists calls.
     */
    @Override
    public boolean isDataIndexed() {
        File luceneDir = new File(luceneDirectory);
        File data = new File(luceneDir, "data");
        File facet = new File(luceneDir, "facet");

        return data.exists() | facet.exists();
    }

}
