/*
 * InflateChecker calls these in a fixed order: beginTraversal, then each round canSkip and, unless
 * skipped, beginAnalyse, followed by onSnapshotSuccess and analyseSuccess when a snapshot was
 * taken; onTraversalStop comes before the final onInflateSuccess or onInflateFailed.
 */
package com.brimevex.mall.webview.checker;

/**
 * Steps of an {@link InflateChecker} run, reported to its owner.
 */
public interface Hook {
    void beginTraversal();

    void onTraversalStop();

    /**
     * @return true to skip this round (e.g. the page is not loaded yet)
     */
    boolean canSkip();

    void analyseSuccess();

    void beginAnalyse();

    void onSnapshotSuccess();

    void onInflateSuccess(long durationInMill, long start, long end, Object tag);

    void onInflateFailed(long timeInMill, Object tag);
}
