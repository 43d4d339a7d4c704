/*
 * Unit test of PageHelper's paging, where the listener records each page asked for as index/size.
 * Trace: page 1 done with a full PAGE_SIZE leaves more; page 2 fails, so the next call asks for
 * page 2 again; 3 items is a short page and ends the list; reset starts over at page 1, hence
 * 1/10, 2/10, 2/10, 1/10.
 */
package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PageHelperTest {

    @Test
    public void pagesAdvanceRepeatAfterFailureAndEndOnShortPage() {
        final List<String> asked = new ArrayList<String>();
        PageHelper pages = new PageHelper();
        pages.setOnPageHelperListener(new PageHelper.onPageHelperListener() {
            @Override
            public void onNextPage(int pageIdx, int pageSize) {
                asked.add(pageIdx + "/" + pageSize);
            }
        });
        pages.nextPage();
        assertEquals(1, pages.getCurPageIdx());
        pages.pageDone(PageHelper.PAGE_SIZE);
        assertTrue(pages.hasNextPage());

        pages.nextPage();
        pages.pageFail();
        // the failed reply still belongs to page 2 (not the first page's error view)
        assertEquals(2, pages.getCurPageIdx());
        pages.nextPage();
        pages.pageDone(3);
        assertFalse(pages.hasNextPage());

        pages.reset();
        assertTrue(pages.hasNextPage());
        pages.nextPage();
        assertEquals("[1/10, 2/10, 2/10, 1/10]", asked.toString());
    }
}
