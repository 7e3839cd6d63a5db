// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk): its auth page.
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.sso.sdk.a_2.a_3;
import com.cmic.sso.sdk.b.a_2;

import org.json.JSONObject;

/**
 * The caller's view, the device's number, the login button and the agreement check box, as the
 * helper's look (a_3) gives them. The box starts unticked: the login button waits for the user's tick.
 */
public class LoginAuthActivity extends Activity {
    private a_2 mHelper;
    private CheckBox mAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = a_2.current();
        final a_3 config = mHelper.config();
        overridePendingTransition(anim(config.enterAnim), anim(config.exitAnim));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(config.backgroundColor);
        page.setPadding(32, 32, 32, 32);
        if (config.customView != null) {
            if (config.customView.getParent() != null) {
                ((ViewGroup) config.customView.getParent()).removeView(config.customView);
            }
            page.addView(config.customView);
        }
        TextView number = new TextView(this);
        // This stub shows a fixed label here, where the SDK's real auth page shows the device's
        // masked phone number.
        number.setText("本机号码");
        number.setTextSize(20);
        page.addView(number);

        TextView login = new TextView(this);
        login.setText(config.loginText);
        login.setTextColor(config.loginTextColor);
        login.setBackgroundResource(drawable(config.loginBackground));
        login.setPadding(0, 24, 0, 24);
        login.setGravity(android.view.Gravity.CENTER);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAgree.isChecked()) {
                    Toast.makeText(LoginAuthActivity.this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (config.clickListener != null) {
                    config.clickListener.a(LoginAuthActivity.this, new JSONObject());
                }
                mHelper.onLogin();
            }
        });
        page.addView(login);

        mAgree = new CheckBox(this);
        mAgree.setText(config.privacyText);
        mAgree.setButtonDrawable(drawable(config.uncheckedImage));
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgree.setButtonDrawable(drawable(mAgree.isChecked() ? config.checkedImage : config.uncheckedImage));
                if (config.clickListener != null) {
                    config.clickListener.b(LoginAuthActivity.this, new JSONObject());
                }
            }
        });
        page.addView(mAgree);
        setContentView(page);
        mHelper.onPageShown(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mHelper.onCancel();
    }

    @Override
    public void finish() {
        super.finish();
        a_3 config = mHelper.config();
        overridePendingTransition(anim(config.finishEnterAnim), anim(config.finishExitAnim));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.onPageClosed(this);
    }

    private int anim(String name) {
        return name == null ? 0 : getResources().getIdentifier(name, "anim", getPackageName());
    }

    private int drawable(String name) {
        return name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
    }
}
