// Stand-in for hackware's MagicIndicator (not served): what a MagicIndicator hosts, under the obfuscated names
// the app calls: a(int) selects a tab, c() rebuilds the tabs from the adapter.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void a(int position);

    void c();
}
