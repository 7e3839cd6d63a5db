// Stand-in for the maker's event-tracking library (com.report): the on-device store the tracker writes to.
package com.report;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Appends one JSON object a line to files/report/events.jsonl. Events that come before any
 * context is known wait in memory and are written once one is.
 */
final class EventStore {
    static final String FILE = "report/events.jsonl";

    private static final Gson GSON = new Gson();
    private static final List<String> sWaiting = new ArrayList<>();
    private static Context sContext;

    private EventStore() {
    }

    static synchronized void attach(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        if (!sWaiting.isEmpty()) {
            List<String> lines = new ArrayList<>(sWaiting);
            sWaiting.clear();
            write(sContext, lines);
        }
    }

    static synchronized void append(Map<String, ?> event) {
        String line = GSON.toJson(event);
        // The running Application comes first: a context given earlier may belong to an
        // Application that is gone (a host that starts the app again in the same process).
        Context context = currentApplication();
        if (context == null) {
            context = sContext;
        }
        if (context == null) {
            sWaiting.add(line);
            return;
        }
        List<String> lines = new ArrayList<>(1);
        lines.add(line);
        write(context, lines);
    }

    private static void write(Context context, List<String> lines) {
        File file = new File(context.getFilesDir(), FILE);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Log.e("EventStore", "cannot write " + file, e);
        }
    }

    // The process's running Application, from ActivityThread.
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }
}
