// Stand-in for SmartRefreshLayout 1.x (not served): the refresh layout type, under its obfuscated name, as handed to
// its refresh and load-more listener. Nothing in the app calls a member of it.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
