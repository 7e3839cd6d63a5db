// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk, obfuscated as called): the auth page's look.
package com.cmic.sso.sdk.a_2;

import android.view.View;

import com.cmic.sso.sdk.b.c_2;

/**
 * Collects what the auth page shows: the caller's view, the login button, the agreement with its
 * check box and the page's transitions. Sizes and offsets of the SDK's own page are taken and left
 * aside: the stand-in page stacks its parts.
 */
public class a_3 {
    public View customView;
    public String loginText = "";
    public int loginTextColor;
    public String loginBackground;
    public String checkedImage;
    public String uncheckedImage;
    public String privacyText = "";
    public int backgroundColor = 0xFFFFFFFF;
    public String enterAnim, exitAnim, finishEnterAnim, finishExitAnim;
    public c_2 clickListener;

    // transitions when the page opens
    public a_3 a(String enter, String exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    // transitions when the page closes
    public a_3 b(String enter, String exit) {
        finishEnterAnim = enter;
        finishExitAnim = exit;
        return this;
    }

    public a_3 a(View view) {
        customView = view;
        return this;
    }

    // title bar colour
    public a_3 b(int color) {
        return this;
    }

    // number text size
    public a_3 a(int size) {
        return this;
    }

    // number offset
    public a_3 c(int offsetY) {
        return this;
    }

    // login button background (a drawable's name)
    public a_3 a(String drawableName) {
        loginBackground = drawableName;
        return this;
    }

    public a_3 a(String text, int color, int size) {
        loginText = text;
        loginTextColor = color;
        return this;
    }

    // login button offset
    public a_3 d(int offsetY) {
        return this;
    }

    // login button size
    public a_3 a(int width, int height) {
        return this;
    }

    // check box size
    public a_3 b(int width, int height) {
        return this;
    }

    public a_3 b(String checkedDrawable) {
        checkedImage = checkedDrawable;
        return this;
    }

    public a_3 c(String uncheckedDrawable) {
        uncheckedImage = uncheckedDrawable;
        return this;
    }

    public a_3 a(String checkedDrawable, String uncheckedDrawable, int width, int height) {
        checkedImage = checkedDrawable;
        uncheckedImage = uncheckedDrawable;
        return this;
    }

    public a_3 a(c_2 listener) {
        clickListener = listener;
        return this;
    }

    /** The agreement; "$$" marks where the operator's terms go (their name in the text). */
    public a_3 a(String text, String name1, String url1, String name2, String url2) {
        privacyText = text.replace("$$", "");
        return this;
    }

    // agreement text size and colours; the flag is not the box's state (the box starts unticked)
    public a_3 a(int size, int color, int linkColor, boolean flag) {
        return this;
    }

    // agreement offset
    public a_3 e(int offsetY) {
        return this;
    }

    // status bar colours
    public a_3 c(int color, int textColor) {
        return this;
    }

    public a_3 f(int color) {
        backgroundColor = color;
        return this;
    }

    /** The finished look, handed to the helper. */
    public a_3 a() {
        return this;
    }
}
