// Stand-in for the Yoda anti-fraud SDK (com.inno.yodasdk.pb): a host SDK; it issues no passport here.
package com.inno.yodasdk.pb;

public class Yoda {

    // The anti-fraud service that signs passports is not here: the passport is empty.
    public static String getPassport(String context) {
        return "";
    }
}
