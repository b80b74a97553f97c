// Stand-in for the APICloud engine's part in a run (outside code): it builds each module once
// over one page activity and web view, calls jsmethod_<name>(UZModuleContext) with a call's
// JSON params, and collects every answer as the page's callback would get it.
package com.uzmap.pkg.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {

    /** How long a call that keeps its callback open may stay quiet before the next call. */
    public static final Duration QUIET = Duration.ofSeconds(3);
    /** How long a call may go without any answer. */
    public static final Duration TIMEOUT = Duration.ofSeconds(20);
    private static final Duration STEP = Duration.ofMillis(20);

    /** One answer: what the page's callback gets, function(ret, err), and whether it ends. */
    public static final class Answer {
        public final String call;
        public final JSONObject ret;
        public final JSONObject err;
        public final boolean delete;

        Answer(String call, JSONObject ret, JSONObject err, boolean delete) {
            this.call = call;
            this.ret = ret;
            this.err = err;
            this.delete = delete;
        }

        @Override
        public String toString() {
            return call + (ret != null ? " ret=" + ret : "") + (err != null ? " err=" + err : "")
                    + (delete ? "" : " (callback kept)");
        }
    }

    /** One page call and the answers it got so far. */
    public final class Call implements UZModuleContext.Callback {
        public final String name;
        public final List<Answer> answers = new ArrayList<>();
        private boolean ended;
        private boolean interrupted;
        private long lastAnswer = System.nanoTime();

        Call(String name) {
            this.name = name;
        }

        @Override
        public synchronized void onAnswer(JSONObject ret, JSONObject err, boolean delete) {
            Answer answer = new Answer(name, ret, err, delete);
            answers.add(answer);
            ended |= delete;
            lastAnswer = System.nanoTime();
            out.println(answer);
        }

        @Override
        public synchronized void onInterrupt() {
            interrupted = ended = true;
            out.println(name + " interrupted");
        }

        public synchronized boolean interrupted() {
            return interrupted;
        }

        public synchronized Answer last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }

        private synchronized boolean settled(long started) {
            long now = System.nanoTime();
            if (ended) {
                return true;
            }
            if (answers.isEmpty()) {
                if (now - started > TIMEOUT.toNanos()) {
                    out.println(name + " no answer after " + TIMEOUT.getSeconds() + " s");
                    return true;
                }
                return false;
            }
            return now - lastAnswer > QUIET.toNanos();
        }
    }

    public final UZAppActivity activity;
    private final UZWebView webView;
    private final Map<String, UZModule> modules = new LinkedHashMap<>();
    private final PrintStream out;

    public Host(PrintStream out) {
        this.out = out;
        activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        webView = new UZWebView(activity);
    }

    public UZModule module(String className) throws ReflectiveOperationException {
        UZModule module = modules.get(className);
        if (module == null) {
            module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(className, module);
        }
        return module;
    }

    /** Calls jsmethod_<method> and waits until its callback ends, stays quiet, or times out. */
    public Call call(String className, String method, String params) throws Exception {
        UZModule module = module(className);
        Call call = new Call(module.getClass().getSimpleName() + "." + method);
        JSONObject json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
        try {
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(json, activity, call));
        } catch (InvocationTargetException e) {
            out.println(call.name + " threw " + e.getCause());
            return call;
        }
        long started = System.nanoTime();
        while (!call.settled(started)) {
            pump(STEP);
        }
        return call;
    }

    /** Lets the page's main thread and its clock run for a while, as the engine would. */
    public void pump(Duration time) throws InterruptedException {
        for (long left = time.toMillis(); left > 0; left -= STEP.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(STEP.toMillis());
        }
    }

    /** Ends the page: each module gets onClean(). */
    public void clean() throws ReflectiveOperationException {
        for (UZModule module : modules.values()) {
            java.lang.reflect.Method onClean = UZModule.class.getDeclaredMethod("onClean");
            onClean.setAccessible(true);
            onClean.invoke(module);
        }
    }
}
