package com.fennovel.app.common;

/**
 * Paging of a list screen. nextPage() asks the listener for the page after the last one loaded
 * (again the same page after a failure); the screen reports pageDone(rows) or pageFail(). A page
 * shorter than the page size is the last one. reset() starts again from page 1.
 */
public class PageHelper {
    public static final int PAGE_SIZE = 10;

    public interface onPageHelperListener {
        void onNextPage(int pageIdx, int pageSize);
    }

    private onPageHelperListener mListener;
    private int mCurPageIdx = 0;
    private int mLoadedPageIdx = 0;
    private boolean mHasNextPage = true;

    public void setOnPageHelperListener(onPageHelperListener pListener) {
        mListener = pListener;
    }

    public void nextPage() {
        mCurPageIdx = mLoadedPageIdx + 1;
        if (mListener != null) {
            mListener.onNextPage(mCurPageIdx, PAGE_SIZE);
        }
    }

    public void pageDone(int pRows) {
        mLoadedPageIdx = mCurPageIdx;
        mHasNextPage = pRows >= PAGE_SIZE;
    }

    /** Nothing was loaded: the page stays current and the next nextPage() asks for it again. */
    public void pageFail() {
    }

    public void reset() {
        mCurPageIdx = 0;
        mLoadedPageIdx = 0;
        mHasNextPage = true;
    }

    /** The page requested last (the one a reply belongs to). */
    public int getCurPageIdx() {
        return mCurPageIdx;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }
}
