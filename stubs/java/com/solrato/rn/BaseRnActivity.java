// Stand-in for the maker's React Native host (com.solrato.rn; React Native is a runtime host that is not rebuilt here):
// loadApp shows a plain placeholder view that names the component instead of running its JS bundle.
package com.solrato.rn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import javax.annotation.Nullable;

public abstract class BaseRnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getMainComponentName();
        if (name != null) {
            loadApp(name);
        }
    }

    /** The component the activity opens with; null when it picks one itself. */
    @Nullable
    protected abstract String getMainComponentName();

    protected void loadApp(String componentName) {
        if (componentName == null || componentName.isEmpty()) {
            throw new IllegalArgumentException("no component to load");
        }
        TextView placeholder = new TextView(this);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(0xFFE3F2FD);
        placeholder.setText("React Native: " + componentName);
        setContentView(placeholder);
    }
}
