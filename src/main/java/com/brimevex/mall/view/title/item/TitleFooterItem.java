/*
 * Subclass of TitleItemBase with no fields of its own; it carries only the inherited size, margins
 * and click listener.
 */
package com.brimevex.mall.view.title.item;

public class TitleFooterItem extends TitleItemBase {

}
