/*
 * Runs the app under Robolectric, driven by system properties. The static startServer starts the
 * API server and seeds its JSON state; run then sets up the device (Build fields, an exit trap, an
 * Rx clock) and launches the first activity. Each comma-separated step goes through tap, and
 * settle then idles the main looper, follows the activities and services the app started, drops
 * finished ones, and prints and saves the top screen. mStack, with the top activity at its head,
 * is shared by launch, toRunning, finish and every step. A @restart step copies the stored files
 * out and leaves the remaining steps in a system property, and the Processes runner runs the whole
 * class again in a fresh sandbox that picks them up.
 */
package com.brimevex.mall;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host (Robolectric), as the README's start command:
 * mvn -q test -Dtest=AppLauncher [-Dapp.link=<deep link>] [-Dapp.activity=<class> -Dapp.extra.<name>=<value>]
 * [-Dapp.broadcast=<action> -Dapp.extra.<name>=<value> (sent to the app's receivers, as a tapped notification is)]
 * [-Dapp.taps=text1,text2 (@back sends the Back key, @scroll scrolls the lists down, hint=value types into a field, @wechat:<errCode> answers as WeChat,
 * @long:text presses the view long, @wait lets app.wait pass, @open:<link> opens a link from outside, @restart starts the app
 * again in a new process, @state:<user|common|app>.<field>=<json> changes the server's state)] [-Dapp.build.<FIELD>=<value> (android.os.Build)]
 * [-Dapp.state.<user|common|app>.<field>=<json value> (the server's state)] [-Dapp.login=<mobile> (logged in first)] [-Dapp.wait=<ms to let pass after each step>]
 * [-Dapp.pick=file1,file2 (the system picker's answer to a pick)] [-Dapp.smartpush=true (its config loaded first)] [-Dapp.log=true]
 * ({server} in a link or extra value stands for the server stand-in's base URL)
 * Starts the API server stand-in, opens the launcher activity (or app.activity), taps the views showing the
 * given texts in order, follows every activity started, prints each screen and saves it to target/screens/.
 * Not a test: its name keeps it out of a plain mvn test run.
 */
@RunWith(AppLauncher.Processes.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = AppLauncher.PhoneWebView.class)
public class AppLauncher {

    /** The host's WebView keeps the http pages it opens in its history, as a phone's does. */
    @org.robolectric.annotation.Implements(WebView.class)
    public static class PhoneWebView extends org.robolectric.shadows.ShadowWebView {
        @Override
        @org.robolectric.annotation.Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Only URLs beginning with "http" (so https too) enter the history; finishPageLoads
            // later reads its current item to report the page as loaded.
            if (url != null && url.startsWith("http")) {
                pushEntryToHistory(url);
            }
        }
    }

    /**
     * Each launch after @restart is a new process of the app: the test runs again in a new sandbox (new classes, so
     * no singleton, timer or thread of the last launch lives on), with the app's stored files of the last one.
     * The server stand-in (and the JSON of its state) lives on outside the app's processes.
     */
    public static class Processes extends RobolectricTestRunner {
        /**
         * Counts the runs so far, starting from 0, so the first run is 1; each run's class name
         * below carries this number.
         */
        private static int sProcess;

        public Processes(Class<?> test) throws org.junit.runners.model.InitializationError {
            super(test);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            // The apiserver package and Gson stay outside the sandbox, so the server object and
            // the JsonObjects of its state are the same across runs. The excluded class name
            // differs on every run, which makes each run's configuration differ from the one
            // before.
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("apiserver").doNotAcquirePackage("com.google.gson")
                    .doNotAcquireClass("app.process" + sProcess).build();
        }

        @Override
        public void run(org.junit.runner.notification.RunNotifier notifier) {
            // sProcess goes up before every run, so createClassLoaderConfig sees a new number. The
            // loop repeats only while RESTART is set, and run clears it at its start, so a run
            // with no @restart step ends the loop.
            do {
                sProcess++;
                super.run(notifier);
            } while (System.getProperty(RESTART) != null);
        }
    }

    /** Set by @restart: the taps left for the next process, which finds the stored files in STORED. */
    private static final String RESTART = "app.restart.taps";
    /**
     * Holds data/ (the app's data dir) and external/ (external storage); endProcess writes both
     * and restoreStoredFiles reads them back.
     */
    private static final File STORED = new File("target/app-stored").getAbsoluteFile();

    /**
     * Set by startServer; withServer puts it wherever {server} appears.
     */
    private static String sServer;

    /**
     * Started activities, top at the head (push and peek). The one below the top is stopped, and
     * an activity is destroyed when it leaves the stack.
     */
    private final Deque<Started> mStack = new ArrayDeque<>();
    private final File mScreens = new File("target/screens");
    /**
     * Number of the last saved screenshot; save increments it before naming the file.
     */
    private int mScreenCount;
    /**
     * Index of the first shown toast not yet printed.
     */
    private int mToastCount;

    /**
     * The intent is kept so finish can pass it to receiveResult. requestCode is -1 when no result
     * was asked for. stopped records that the activity was already paused and stopped, so finish
     * skips stopping it and toRunning knows to restart it rather than pause it.
     */
    private static class Started {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Started(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Before the Application is created, so that it already reads the server's base URL. */
    @BeforeClass
    public static void startServer() {
        apiserver.ApiServer server = apiserver.ApiServer.start();
        sServer = server.baseUrl();
        System.out.println("API server stand-in at " + sServer);
        // the server's state is set once: a restarted app finds it as the last process left it
        for (Map.Entry<Object, Object> e : System.getProperty(RESTART) != null ? Map.of().entrySet() : System.getProperties().entrySet()) {
            String[] key = e.getKey().toString().split("\\.", 4);
            if (key.length == 4 && key[1].equals("state")) {
                // a member of one of the server state's JSON objects (user, common, app)
                com.google.gson.JsonObject object = ReflectionHelpers.getField(server.state(), key[2]);
                // The value is parsed as JSON, so 5 and true become a number and a boolean, and a
                // string needs its quotes inside the property value.
                object.add(key[3], com.google.gson.JsonParser.parseString(e.getValue().toString()));
            }
        }
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("app.log")) {
            // Sends the app's android.util.Log output to the console.
            ShadowLog.stream = System.out;
        }
        String restart = System.getProperty(RESTART);
        // Cleared at once, so the Processes loop runs again only if a @restart step in this run
        // sets it anew.
        System.clearProperty(RESTART);
        mScreens.mkdirs();
        File[] old = mScreens.listFiles();
        // A restarted process keeps the earlier screenshots and numbers on from their count: with
        // 4 files in the folder the next is 05. A first run deletes them, and save's first
        // increment makes it 01.
        mScreenCount = restart != null && old != null ? old.length : 0;
        for (int i = 0; restart == null && old != null && i < old.length; i++) {
            old[i].delete();
        }

        // the device's build (android.os.Build fields, e.g. TAGS=test-keys on a rooted system)
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            if (e.getKey().toString().startsWith("app.build.")) {
                // The part after the prefix names a static field of Build:
                // -Dapp.build.TAGS=test-keys sets Build.TAGS to "test-keys". The value is always
                // set as a String.
                ReflectionHelpers.setStaticField(android.os.Build.class, e.getKey().toString().substring("app.build.".length()), e.getValue().toString());
            }
        }
        // the app ending its process (System.exit) ends the run instead of the host's JVM
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // AppExit escapes System.exit on the app's thread and reaches run's catch, which
                // ends the steps.
                throw new AppExit(status);
            }
        });
        // the app's Rx timers keep the device's clock (SystemClock), which passes only as the run lets time pass, as
        // its Handler timers do: the host's slow first start of a screen is no time on a phone
        android.os.HandlerThread timers = new android.os.HandlerThread("rx-timers");
        timers.start();
        // Every computation scheduler Rx asks for, which its timed operators such as delay,
        // interval and timer use by default, becomes one that posts to the rx-timers looper.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new DeviceClockScheduler(timers.getLooper()));
        // the user has let the app draw over other apps (the live room's floating video window)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        if (restart != null) {
            // started again from its icon, in a new process
            System.out.println("\n>>> the app starts again (a new process, the stored files kept)");
            Application app = RuntimeEnvironment.getApplication();
            // -1 marks a start with no result asked for; it is the same code launch and finish
            // test with requestCode >= 0.
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else if (!startFirst()) {
            return;
        }
        settle();
        // The steps left by @restart replace app.taps. An empty string splits to one blank step,
        // which the loop's isEmpty test stops at once; a blank step as in "a,,b" also ends the run
        // there.
        String[] steps = (restart != null ? restart : System.getProperty("app.taps", "")).split(",");
        try {
            for (int i = 0; i < steps.length && !steps[i].trim().isEmpty(); i++) {
                String text = steps[i].trim();
                // with every activity finished, only the steps from outside the app go on
                if (mStack.isEmpty() && !text.matches("@(restart|wait|open:.*|state:.*)")) {
                    break;
                }
                if ("@restart".equals(text)) {
                    // the user leaves the app and its process ends: the next process goes on with the rest
                    endProcess();
                    // With steps a,@restart,b,c the next process gets "b,c". A trailing @restart
                    // leaves "", which is still non-null, so the next process starts the app and
                    // then has no steps.
                    System.setProperty(RESTART, String.join(",", java.util.Arrays.copyOfRange(steps, i + 1, steps.length)));
                    return;
                }
                tap(text);
                settle();
            }
        } catch (AppExit exit) {
            // wasKilled is true when the app called Process.killProcess on its own pid before
            // exiting.
            System.out.println("\n>>> the app ended its process (exit " + exit.status + ", killed: "
                    + org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()) + ")");
        } finally {
            // Removes the exit trap on every way out, so the runner and the next process can exit
            // normally.
            System.setSecurityManager(null);
        }
    }

    /** The first launch: its options, then the activity it starts; false when none is started. */
    private boolean startFirst() throws Exception {
        if (Boolean.getBoolean("app.smartpush")) {
            // the smart-push config, loaded first as the start loads it (StartupManager)
            com.brimevex.mall.smart.SmartPushConfig.getInstance().reloadConfig();
            // Lets the config's requests finish before the first activity starts.
            idle();
        }
        String login = System.getProperty("app.login");
        if (login != null) {
            // logged in as with the login screen: the number and the server user's sms code
            com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), null,
                    apiserver.ApiServer.start().state().user.get("sms_code").getAsString(), login, 1, "");
            // Lets the login's requests answer before the IM login reads their result.
            idle();
            // and to the IM, as the start does after a login (SplashActivity)
            com.brinotia.im.BrinotiaIMManager.getInstance().login(null);
            idle();
            System.out.println("logged in: " + com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().getIsLogin());
        }
        String broadcast = System.getProperty("app.broadcast");
        if (broadcast != null) {
            // as the system delivers it (a tapped notification): to the app's receivers, with app.extra.*
            Intent intent = withExtras(new Intent(broadcast).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
            System.out.println("\n>>> broadcast " + broadcast + " " + describe(intent));
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            idle();
            // Prints toasts the receivers showed, since no screen follows if nothing is started.
            printToasts();
            // what was started from outside an activity, read through an activity that is not started
            ShadowActivity.IntentForResult started = shadowOf(Robolectric.buildActivity(Activity.class).get()).getNextStartedActivityForResult();
            if (started == null) {
                System.out.println("\n>>> no activity started");
                // run returns at once on false, before its try block, so the exit trap is removed
                // here.
                System.setSecurityManager(null);
                return false;
            }
            // Started with -1: a start from outside an activity asks no result.
            launch(started.intent, -1);
        } else {
            launch(firstIntent(), -1);
        }
        return true;
    }

    /** The app's process ends (its pages stopped, its stored files written out and kept in STORED for the next one). */
    private void endProcess() throws Exception {
        System.out.println("\n>>> restart the app: it leaves the screen, its process ends");
        if (!mStack.isEmpty() && !mStack.peek().stopped) {
            // The top gets onPause and onStop so it can write its state, as it would on leaving
            // the screen; one that launch already stopped is skipped.
            mStack.peek().controller.pause().stop();
        }
        // Cleared without destroy, so no activity gets onDestroy, as when a process is killed.
        mStack.clear();
        // QueuedWork.waitToFinish blocks until pending asynchronous writes, such as those of
        // SharedPreferences.apply(), are on disk, so the copy below sees them.
        ReflectionHelpers.callStaticMethod(android.app.QueuedWork.class, "waitToFinish");
        // Shuts down Rx's standard scheduler threads before the sandbox is left.
        io.reactivex.schedulers.Schedulers.shutdown();
        Application app = RuntimeEnvironment.getApplication();
        // fresh clears the earlier copy first, so a file this process deleted does not come back
        // in the next one.
        copyFiles(app.getDataDir(), new File(STORED, "data"), true);
        copyFiles(android.os.Environment.getExternalStorageDirectory(), new File(STORED, "external"), true);
    }

    /** Called by the host's Application before the app's onCreate: a new process finds what the last one stored. */
    public static void restoreStoredFiles(Context context) throws java.io.IOException {
        // Only a process started by @restart restores; the first one starts with the sandbox's own
        // empty folders.
        if (System.getProperty(RESTART) != null) {
            // fresh is false here: the files are copied over whatever the new process already has.
            copyFiles(new File(STORED, "data"), context.getDataDir(), false);
            copyFiles(new File(STORED, "external"), android.os.Environment.getExternalStorageDirectory(), false);
        }
    }

    private static void copyFiles(File from, File to, boolean fresh) throws java.io.IOException {
        if (fresh && to.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(to.toPath())) {
                // Reverse path order puts children before their parents, so each directory is
                // already empty when it is deleted.
                old.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // A missing source leaves the target empty (when fresh) and copies nothing.
        if (!from.exists()) {
            return;
        }
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from.toPath())) {
            // walk gives the source folder first and every folder before what it holds, so each
            // target folder exists before its files are copied.
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                // The path relative to from is re-rooted under to: from/a/b.xml becomes
                // to/a/b.xml.
                java.nio.file.Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (java.nio.file.Files.isDirectory(path)) {
                    java.nio.file.Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets a stored file overwrite one the new process already
                    // wrote.
                    java.nio.file.Files.copy(path, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Runs Rx's timed work on a looper of the device's clock, and tells its time. */
    private static class DeviceClockScheduler extends io.reactivex.Scheduler {
        /**
         * Posts work to the rx-timers looper, whose delays count on the same uptime clock that
         * now() reads.
         */
        private final io.reactivex.Scheduler mLooper;

        DeviceClockScheduler(Looper looper) {
            mLooper = io.reactivex.android.schedulers.AndroidSchedulers.from(looper);
        }

        @Override
        public long now(java.util.concurrent.TimeUnit unit) {
            // Uptime in milliseconds converted to the unit asked: 1500 ms read in SECONDS gives 1.
            return unit.convert(SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        @Override
        public Worker createWorker() {
            // One looper worker for each Rx worker, so disposing one cancels only that worker's
            // tasks.
            Worker worker = mLooper.createWorker();
            return new Worker() {
                @Override
                public io.reactivex.disposables.Disposable schedule(Runnable run, long delay, java.util.concurrent.TimeUnit unit) {
                    return worker.schedule(run, delay, unit);
                }

                @Override
                public long now(java.util.concurrent.TimeUnit unit) {
                    // Overrides the worker's clock too, since Rx operators may read the time from
                    // the worker rather than from the scheduler.
                    return DeviceClockScheduler.this.now(unit);
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }

                @Override
                public boolean isDisposed() {
                    return worker.isDisposed();
                }
            };
        }
    }

    /**
     * A SecurityException subclass, the type checkExit is declared to throw, so it can leave
     * System.exit and carry the exit code to run.
     */
    private static class AppExit extends SecurityException {
        final int status;

        AppExit(int status) {
            this.status = status;
        }
    }

    private Intent firstIntent() {
        Application app = RuntimeEnvironment.getApplication();
        String activity = System.getProperty("app.activity");
        // With no app.link, link stays null and the data step below is skipped.
        String link = withServer(System.getProperty("app.link"));
        Intent intent;
        // app.activity wins over the launcher and is the only case that takes app.extra.* extras
        // here.
        if (activity != null) {
            intent = withExtras(new Intent().setClassName(app, activity));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest has no MAIN/LAUNCHER activity");
            }
        }
        if (link != null) {
            // as a phone would: the activity whose filter takes the link, else the launcher activity
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
            // A link goes to the activity whose filter takes it only when no app.activity was
            // given. With app.activity set, or with no matching filter, the link becomes the data
            // of the intent chosen above: then an unmatched link reaches the launcher activity.
            if (info != null && activity == null) {
                intent = view.setClassName(app, info.activityInfo.name);
            } else {
                intent.setData(Uri.parse(link));
            }
        }
        return intent;
    }

    /**
     * Every -Dapp.extra.<name> becomes a String extra with {server} replaced: -Dapp.extra.id=42
     * puts the String "42", never an int.
     */
    private static Intent withExtras(Intent intent) {
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            String key = e.getKey().toString();
            if (key.startsWith("app.extra.")) {
                intent.putExtra(key.substring("app.extra.".length()), withServer(e.getValue().toString()));
            }
        }
        return intent;
    }

    /** {server} in a link or extra stands for the server stand-in's base URL (its port is free-chosen). */
    private static String withServer(String value) {
        // Replaces every occurrence; null stays null so an unset property passes through.
        return value == null ? null : value.replace("{server}", sServer);
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        // An explicit component names the activity; an implicit intent is resolved within the
        // app's package manager.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("\n>>> started outside the app: " + intent);
                // Nothing in the app takes it, so it is treated as a system screen; only a pick
                // for result gets an answer.
                answerPick(intent, requestCode);
                return;
            }
            name = info.activityInfo.name;
        }
        // A start that reaches an activity already in the stack gets onNewIntent and no new
        // instance.
        if (toRunning(name, intent)) {
            return;
        }
        if (!mStack.isEmpty()) {
            // The covered activity is paused and stopped, and the flag tells finish to restart it
            // later rather than stop it twice.
            mStack.peek().controller.pause().stop();
            mStack.peek().stopped = true;
        }
        System.out.println("\n>>> start " + name + " " + describe(intent) + (requestCode >= 0 ? " for result " + requestCode : ""));
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // Released in finally, so a failing create still calls hold(false).
        apiserver.ApiServer.hold(true);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // started into the app's running task: not its root
            shadowOf(controller.get()).setIsTaskRoot(mStack.isEmpty());
            // an activity that finishes in onCreate goes no further, as on a phone
            controller.create();
            // An activity finished in onCreate is still pushed below, so settle's next pass finds
            // it finishing, calls finish and resumes the one beneath.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            mStack.push(new Started(controller, intent, requestCode));
            // Moves the main looper's clock 50 ms so work the new activity posted runs before
            // settle idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } finally {
            apiserver.ApiServer.hold(false);
        }
    }

    /**
     * A start that goes to a running activity, as Android does: a singleTask one in the task, a singleTop one (or
     * FLAG_ACTIVITY_SINGLE_TOP) on top, or with FLAG_ACTIVITY_CLEAR_TOP any one, the activities above it finished;
     * it gets the intent in onNewIntent. A standard one that CLEAR_TOP finds is finished too and started anew.
     */
    private boolean toRunning(String name, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch mode from the manifest; singleTask is handled below as a clear-top start.
        int mode = app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, name), 0).launchMode;
        boolean singleTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        Started running = null;
        // The stack is read from the head, so the topmost matching instance is found. A singleTop
        // match counts only when it is on top; a clear-top match can be anywhere.
        for (Started s : mStack) {
            if (s.controller.get().getClass().getName().equals(name) && !s.controller.get().isFinishing()
                    && (clearTop || (singleTop && s == mStack.peek()))) {
                running = s;
                break;
            }
        }
        if (running == null) {
            return false;
        }
        // Read before the loop below, because finishing the activities above does not restart it
        // (resumeBelow is false), so its stopped flag still tells whether it was on top.
        boolean wasTop = !running.stopped;
        // Each one above is marked finishing first, then removed and destroyed without resuming
        // the one beneath.
        while (mStack.peek() != running) {
            mStack.peek().controller.get().finish();
            finish(mStack.peek(), false);
        }
        // With stack [Detail, Home] (Detail on top), a CLEAR_TOP start of a standard Home finishes
        // Detail, then Home itself, and returns false so launch builds a new Home. Adding
        // FLAG_ACTIVITY_SINGLE_TOP keeps Home and sends the intent to onNewIntent.
        if (mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && !singleTop) {
            running.controller.get().finish();
            finish(running, false);
            return false;
        }
        System.out.println("\n>>> new intent to " + name + " " + describe(intent));
        if (wasTop) {
            // A resumed top is paused around onNewIntent; one that was stopped is restarted first.
            running.controller.pause().newIntent(intent).resume();
        } else {
            running.controller.restart().newIntent(intent).resume();
            running.stopped = false;
        }
        return true;
    }

    /**
     * Wraps launch's checked exceptions for tap, which declares none.
     */
    private void launchQuietly(Intent intent) {
        try {
            launch(intent, -1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** -Dapp.pick: the system picker answers a pick started for result with these files, as the user chose them. */
    private void answerPick(Intent intent, int requestCode) {
        String pick = System.getProperty("app.pick");
        // Only a pick asked for a result (requestCode >= 0), with app.pick set, a GET_CONTENT or
        // PICK action and an activity to answer, gets an answer; any other system start is left
        // unanswered.
        if (pick == null || requestCode < 0 || mStack.isEmpty()
                || !(Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction()))) {
            return;
        }
        ClipData clip = null;
        for (String path : pick.split(",")) {
            // Relative paths become absolute: app.pick=a.jpg,b.jpg gives file URIs of both under
            // the working folder.
            Uri uri = Uri.fromFile(new File(path.trim()).getAbsoluteFile());
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        // The first file is also set as the data, so code that reads getData() and code that reads
        // the clip both find it.
        Intent result = new Intent().setData(clip.getItemAt(0).getUri());
        result.setClipData(clip);
        System.out.println(">>> the system picker answers " + pick);
        // receiveResult looks up the request code the activity used for this same intent and calls
        // its onActivityResult with RESULT_OK.
        shadowOf(mStack.peek().controller.get()).receiveResult(intent, Activity.RESULT_OK, result);
    }

    /**
     * Weak keys let a WebView leave the map once nothing else holds it. The value is the last URL
     * reported loaded, so each new URL is reported once.
     */
    private final Map<WebView, String> mFinishedPages = new java.util.WeakHashMap<>();

    /** Runs the main looper until quiet, follows started activities, drops finished ones, prints the screen. */
    private void settle() throws Exception {
        boolean changed = true;
        // Repeats until a pass changes nothing. A splash that starts Home and finishes: the first
        // pass launches Home and finishes the splash, the second changes nothing and ends.
        while (changed && !mStack.isEmpty()) {
            changed = false;
            idle();
            // Assigned, not or-ed: at this point changed is always false.
            changed = finishPageLoads(mStack.peek().controller.get());
            ShadowActivity top = shadowOf(mStack.peek().controller.get());
            ShadowActivity.IntentForResult next;
            // Drains every start the top recorded; each launch pushes, so the next pass reads the
            // new top.
            while ((next = top.getNextStartedActivityForResult()) != null) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            changed |= followServices();
            // A copy, since finish removes from mStack while it is being read.
            for (Started s : new ArrayList<>(mStack)) {
                if (s.controller.get().isFinishing()) {
                    // finish(s) resumes the activity below only when s was on top.
                    finish(s);
                    changed = true;
                }
            }
        }
        printToasts();
        if (!mStack.isEmpty()) {
            printScreen(mStack.peek().controller.get());
        } else {
            System.out.println("\n>>> every activity has finished");
        }
    }

    /**
     * Running services by class name, so a second start of the same class reaches the running one.
     */
    private final Map<String, org.robolectric.android.controller.ServiceController<?>> mServices = new java.util.HashMap<>();

    /** Starts the services the app starts (each start goes to the running one) and drops those that stopped. */
    @SuppressWarnings("unchecked")
    private boolean followServices() throws Exception {
        boolean changed = false;
        Intent intent;
        // Each startService call the app made is taken once from the application's queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> service = mServices.get(name);
            if (service == null) {
                System.out.println("\n>>> service " + name + " " + describe(intent));
                service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
                mServices.put(name, service);
            }
            // The start id passed is the number of services now followed, not a count of starts.
            service.withIntent(intent).startCommand(0, mServices.size());
            changed = true;
        }
        for (Map.Entry<String, org.robolectric.android.controller.ServiceController<?>> e : new ArrayList<>(mServices.entrySet())) {
            // True once the service called stopSelf; it is then destroyed and forgotten, and a
            // later start creates it anew.
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                System.out.println("\n>>> service stopped " + e.getKey());
                e.getValue().destroy();
                mServices.remove(e.getKey());
                changed = true;
            }
        }
        return changed;
    }

    /** The host's WebView loads no page: each new http page of the screen finishes loading, as on a phone. */
    private boolean finishPageLoads(Activity activity) {
        boolean any = false;
        for (View root : windows(activity)) {
            for (WebView web : webViews(root, new ArrayList<>())) {
                // Reads the history PhoneWebView fills, so only an http page counts.
                android.webkit.WebHistoryItem item = web.copyBackForwardList().getCurrentItem();
                String url = item == null ? null : item.getUrl();
                // After loadUrl of page a then page b, each is reported once; the same URL again
                // on the same WebView is not reported a second time.
                if (url != null && url.startsWith("http") && !url.equals(mFinishedPages.get(web))) {
                    mFinishedPages.put(web, url);
                    // Started then finished at once, with no favicon, through the client the app
                    // set on the WebView.
                    shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                    any = true;
                }
            }
        }
        return any;
    }

    /**
     * Depth-first; a WebView's own children are not searched.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private void finish(Started s) {
        finish(s, true);
    }

    private void finish(Started s, boolean resumeBelow) {
        // Read before the removal, since only the top's leaving passes a result or resumes the one
        // beneath.
        boolean wasTop = mStack.peek() == s;
        mStack.remove(s);
        Activity activity = s.controller.get();
        Intent result = shadowOf(activity).getResultIntent();
        // The result code is printed when a result was asked for or one was set.
        System.out.println("\n>>> finished " + activity.getClass().getName() + (s.requestCode >= 0 || result != null ? " with result "
                + shadowOf(activity).getResultCode() + (result == null ? "" : " " + describe(result)) : ""));
        // Skips the stop for one that launch already stopped when it was covered.
        if (!s.stopped) {
            s.controller.pause().stop();
        }
        s.controller.destroy();
        if (wasTop && !mStack.isEmpty()) {
            Started below = mStack.peek();
            // The result goes to the new top only when a result was asked for; receiveResult finds
            // the request code from the saved intent.
            if (s.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(s.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // toRunning passes false, since it resumes the activity it sends the new intent to
            // itself.
            if (resumeBelow) {
                below.controller.restart().resume();
                below.stopped = false;
            }
        }
    }

    /** Lets app.wait ms (default 3000) pass, on the main looper's clock and for the background threads. */
    private static void idle() throws InterruptedException {
        // The default 3000 ms is 60 rounds: each sleeps 50 ms of real time for background threads
        // and moves the main looper's clock the same 50 ms. app.wait=0 waits not at all.
        for (long waited = 0; waited < Long.getLong("app.wait", 3000); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void tap(String text) {
        if ("@back".equals(text)) {
            // the Back key, down and up, to the window that has the focus: the top one that takes keys
            System.out.println("\n>>> back");
            List<View> roots = windows(mStack.peek().controller.get());
            // Roots run bottom to top, so the last one that takes focus wins: the activity's
            // window unless a focusable dialog lies over it. A root without WindowManager params
            // counts as focusable.
            View focused = roots.get(0);
            for (View root : roots.subList(1, roots.size())) {
                if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)
                        || (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    focused = root;
                }
            }
            focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            return;
        }
        if (text.startsWith("@open:")) {
            // a link opened from outside while the app runs (another app, a browser), as the system delivers it
            Application app = RuntimeEnvironment.getApplication();
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(withServer(text.substring("@open:".length())))).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
            System.out.println("\n>>> open " + view.getData());
            // A link no app activity takes is printed and goes nowhere.
            if (info != null) {
                launchQuietly(view.setClassName(app, info.activityInfo.name));
            }
            return;
        }
        if (text.startsWith("@state:")) {
            // the server's state changes meanwhile: @state:<user|common|app>.<field>=<json>
            String[] keyValue = text.substring("@state:".length()).split("=", 2);
            String[] key = keyValue[0].split("\\.", 2);
            com.google.gson.JsonObject object = ReflectionHelpers.getField(apiserver.ApiServer.start().state(), key[0]);
            object.add(key[1], com.google.gson.JsonParser.parseString(keyValue[1]));
            System.out.println("\n>>> server state " + keyValue[0] + " = " + keyValue[1]);
            return;
        }
        if ("@wait".equals(text)) {
            // app.wait passes (as after every step), the user doing nothing
            System.out.println("\n>>> wait");
            return;
        }
        if ("@scroll".equals(text)) {
            System.out.println("\n>>> scroll");
            for (View root : windows(mStack.peek().controller.get())) {
                scroll(root);
            }
            return;
        }
        boolean longPress = text.startsWith("@long:");
        if (longPress) {
            text = text.substring("@long:".length());
        }
        // A @long: prefix before @wechat: is dropped, as no view is touched.
        if (text.startsWith("@wechat:")) {
            answerAsWeChat(Integer.parseInt(text.substring("@wechat:".length())));
            return;
        }
        int typed = text.indexOf('=');
        // A '=' after the first character types into a field: "Phone=123" types 123 into the field
        // hinted Phone. A text with '=' further on can never be tapped; one starting with '=' is
        // looked up as view text.
        if (typed > 0) {
            type(text.substring(0, typed), text.substring(typed + 1));
            return;
        }
        List<View> roots = windows(mStack.peek().controller.get());
        // Top window first, so a dialog's view is tapped before a view of the same text under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View view = find(root, text);
            if (view != null) {
                System.out.println("\n>>> " + (longPress ? "long press" : "tap") + " \"" + text + "\" " + idName(view));
                // scrolled into view first, as a user would
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The centre in window coordinates: a view at (100, 400) sized 200x80 is tapped at
                // (200, 440).
                float x = at[0] + view.getWidth() / 2f;
                float y = at[1] + view.getHeight() / 2f;
                // Only a warning: the tap is still sent, and the window finds no view there.
                if (x >= root.getWidth() || y >= root.getHeight()) {
                    System.out.println("    (off screen: the tap hits nothing)");
                }
                long now = SystemClock.uptimeMillis();
                // The event goes to the window's root, which dispatches it down by position as a
                // real touch would.
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                if (longPress) {
                    // held as long as a long press takes
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
                }
                long up = SystemClock.uptimeMillis();
                // The up time is at least 50 ms after the down, so the pair is always a press that
                // lasted some time even when no clock moved.
                root.dispatchTouchEvent(MotionEvent.obtain(now, Math.max(up, now + 50), MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        System.out.println("\n>>> no view shows \"" + text + "\"");
    }

    /** Scrolls the lists shown under view down by two thirds of their height, as a swipe would. */
    private static void scroll(View view) {
        // Only shown RecyclerViews scroll, and a RecyclerView's children are not searched: one 900
        // px high moves 600 px.
        if (view instanceof android.support.v7.widget.RecyclerView && view.isShown()) {
            view.scrollBy(0, view.getHeight() * 2 / 3);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Types value into the field whose hint (or id name) is field. */
    private void type(String field, String value) {
        // Windows are searched bottom to top here, so the activity's field wins over one with the
        // same hint in a dialog.
        for (View root : windows(mStack.peek().controller.get())) {
            EditText edit = findField(root, field);
            if (edit != null) {
                System.out.println("\n>>> type \"" + value + "\" into " + idName(edit));
                // Focus first, then setText, which runs any TextWatchers the app added.
                edit.requestFocus();
                edit.setText(value);
                return;
            }
        }
        System.out.println("\n>>> no field \"" + field + "\"");
    }

    private static EditText findField(View view, String field) {
        if (view instanceof EditText && view.isShown() && (field.equals(String.valueOf(((EditText) view).getHint()))
                || idName(view).equals("[" + field + "]"))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i), field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void answerAsWeChat(int errCode) {
        System.out.println("\n>>> WeChat answers errCode " + errCode);
        TestHost.answerAsWeChat(mStack.peek().controller.get(), errCode);
    }

    private static View find(View view, String text) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return null;
        }
        // Text is trimmed before the exact comparison, so "  OK " matches the step OK.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are read last to first, so the child drawn on top is found first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's window, its dialogs / popups and the app's overlays (a service's floating window), bottom to top. */
    private static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            boolean overlay = root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // A window belongs to this activity when its context unwraps to it; overlays are kept
            // whatever their context, and invisible windows are left out.
            if (root != roots.get(0) && root.getVisibility() == View.VISIBLE && (overlay || activityOf(root.getContext()) == activity)) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrappers until an Activity: a dialog's theme wrapper around the activity
        // gives the activity, the Application gives null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void printScreen(Activity activity) throws Exception {
        // mScreenCount + 1 is the number save gives the file; when save skips a zero-size window
        // the next screen prints the same number again.
        StringBuilder out = new StringBuilder("\n=== screen " + (mScreenCount + 1) + ": " + activity.getClass().getName()
                + " \"" + activity.getTitle() + "\"\n");
        if (activity instanceof FragmentActivity) {
            // Lists fragments, hidden ones too, before the views, with children indented under
            // their parent.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                printFragment(out, fragment, "  ");
            }
        }
        List<View> roots = windows(activity);
        for (int i = 0; i < roots.size(); i++) {
            // Root 0 is always the activity's window; the rest are numbered from 1.
            out.append(i == 0 ? "  window:\n" : "  dialog/popup " + i + ":\n");
            printViews(out, roots.get(i));
        }
        System.out.print(out);
        save(activity, roots);
    }

    private static void printFragment(StringBuilder out, Fragment fragment, String indent) {
        out.append(indent).append("fragment ").append(fragment.getClass().getName())
                .append(fragment.isVisible() ? "" : " (hidden)").append('\n');
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            printFragment(out, child, indent + "  ");
        }
    }

    private static void printViews(StringBuilder out, View view) {
        // A hidden view and all it holds are left out, as in find.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.append("    ").append(idName(view)).append(" web page ").append(((WebView) view).getUrl())
                    .append(" \"").append(((WebView) view).getTitle()).append("\"\n");
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            // An empty EditText prints its hint instead, marked (hint); other empty text views
            // print nothing.
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(hint) " + textView.getHint();
            }
            if (!text.isEmpty()) {
                // Newlines become spaces so each view stays on one output line.
                out.append("    ").append(idName(view)).append(' ').append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(out, group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        // A view with no id shows its class: [Button].
        if (view.getId() == View.NO_ID) {
            return "[" + view.getClass().getSimpleName() + "]";
        }
        try {
            // An id from resources shows its name: R.id.btn_ok gives [btn_ok]. An id not in
            // resources makes this lookup throw, and the hex form follows: [#1].
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "]";
        } catch (Exception e) {
            return "[#" + Integer.toHexString(view.getId()) + "]";
        }
    }

    private void printToasts() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The shown list only grows, so the count resumes after the last toast printed, across
        // settle calls and the broadcast start.
        for (; mToastCount < toasts.size(); mToastCount++) {
            android.widget.Toast toast = toasts.get(mToastCount);
            StringBuilder text = new StringBuilder();
            // A toast with its own view prints that view's texts; a plain text toast's message is
            // read from the shadow's text field.
            if (toast.getView() != null) {
                printViews(text, toast.getView());
            } else {
                text.append(ReflectionHelpers.<String>getField(shadowOf(toast), "text"));
            }
            System.out.println("\n>>> toast: " + text.toString().trim());
        }
    }

    /** The screen as a phone shows it: the activity's window, dialogs over a dimmed background. */
    private void save(Activity activity, List<View> roots) throws Exception {
        View decor = roots.get(0);
        // A window not yet laid out has zero size: nothing is saved and no number is used.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View root : roots.subList(1, roots.size())) {
            // Each dialog first dims everything drawn so far with black at alpha 0x99 (153 of
            // 255), so two dialogs dim the window twice.
            canvas.drawColor(0x99000000);
            int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : Gravity.CENTER;
            // Only vertical gravity is read; a window without WindowManager params counts as
            // centred. In a 1920 px window a 600 px dialog sits at 1320 with BOTTOM, 0 with TOP
            // and 660 otherwise.
            float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? decor.getHeight() - root.getHeight()
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (decor.getHeight() - root.getHeight()) / 2f;
            canvas.save();
            // Horizontally the window is always centred.
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, y);
            root.draw(canvas);
            canvas.restore();
        }
        // Names like 03-MainActivity.png; %02d pads to two digits, so the hundredth is 100-....
        File file = new File(mScreens, String.format("%02d-%s.png", ++mScreenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  saved " + file.getPath());
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder();
        // The data first, then each extra as key=value; an intent with neither gives an empty
        // string.
        if (intent.getData() != null) {
            out.append("data=").append(intent.getData()).append(' ');
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                out.append(key).append('=').append(intent.getExtras().get(key)).append(' ');
            }
        }
        return out.toString().trim();
    }
}

