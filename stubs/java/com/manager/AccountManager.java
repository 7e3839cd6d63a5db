// Stand-in for the maker's account library (com.manager): the account service, a host; it is not here.
package com.manager;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    // Asks the account service for the account's state again; there is none here to ask.
    public void refresh() {
    }
}
