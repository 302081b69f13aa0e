/*
 * Builds a new Lucene-backed processor on every getInstance call and injects the security DAO
 * taken from the bean factory, so no two callers share a processor instance.
 */
package com.valmeto.fas.quicksearch;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.quicksearch.dao.QuickSearchSecurityDAO;
import com.valmeto.fas.quicksearch.lucene.QuickSearchLuceneProcessor;

public class QuickSearchProcessorFactory {

    private static IQuickSearchProcessor search = null;

    public static IQuickSearchProcessor getInstance() {
        QuickSearchSecurityDAO quickSearchSecurityDAO = (QuickSearchSecurityDAO) AMBeanFactory
                .get("quickSearchSecurityDAO");
        QuickSearchLuceneProcessor qslp = null;
        qslp = new QuickSearchLuceneProcessor();
        qslp.setQuickSearchSecurityDAO(quickSearchSecurityDAO);
        return qslp;
    }

}
