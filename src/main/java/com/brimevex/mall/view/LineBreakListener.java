/*
 * A single callback that hands the implementer the break position and the totals as plain ints.
 */
package com.brimevex.mall.view;

/**
 * Told by QPFlowLayout when a child no longer fits a line: the child's index, the rows so far and
 * the child count.
 */
public interface LineBreakListener {

    void onLineBreak(int index, int rows, int count);
}
