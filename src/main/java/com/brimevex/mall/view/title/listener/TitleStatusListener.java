/*
 * Callback taking one boolean, named dark, for the status text mode.
 */
package com.brimevex.mall.view.title.listener;

public interface TitleStatusListener {
    void changeStatusTextMode(boolean dark);
}
