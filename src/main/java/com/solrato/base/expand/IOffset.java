/*
 * RefreshLoadWrapper reads this offset to choose the next request.
 */
package com.solrato.base.expand;

/**
 * A page of a list answer: its offset is where the next page starts, empty when there is none.
 */
public interface IOffset {
    String getOffset();
}
