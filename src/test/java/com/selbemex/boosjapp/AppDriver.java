package com.selbemex.boosjapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Main;

/**
 * Runs the app as Android would under Robolectric: starts the replacement server, launches the
 * manifest's launcher activity, follows every activity the app starts, and carries out steps
 * (tap a view by its id name, type into a view, tap row N of a list, back, wait).
 */
public class AppDriver {
	private static final String SERVER = "app.test.server";
	private final Main server;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	public AppDriver() {
		// One server a test, fresh from its seed; the last test's server stops.
		Main last = (Main) System.getProperties().get(SERVER);
		if (last != null) {
			last.stop();
		}
		server = Main.start(Integer.getInteger("server.port", 0));
		System.getProperties().put(SERVER, server);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	public Main server() {
		return server;
	}

	/** Starts the activity that the manifest names as the launcher. */
	public Activity launch() {
		// Android keeps the connectivity broadcast sticky: a receiver gets it when it registers.
		app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
		return start(main);
	}

	/** Starts an activity of the app with the given intent, as another screen would. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				top().pause().stop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			stack.add(c);
			settle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Runs the main looper once, follows started activities and drops finished ones. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName cn = next.getComponent();
			if (cn != null && cn.getPackageName().equals(app.getPackageName()) && !cn.getClassName().startsWith("com.zbar")) {
				start(next);
			} else {
				outside.add(next);
			}
		}
		ActivityController<? extends Activity> was = stack.isEmpty() ? null : top();
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (!(c.get() instanceof MainActivity)) {
					c.pause().stop().destroy();
				}
			}
		}
		if (!stack.isEmpty() && top() != was) {
			top().restart().start().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds, or fails after the time limit. */
	public void waitFor(String what, BooleanSupplier until) {
		long end = System.currentTimeMillis() + Long.getLong("driver.timeout", 20000);
		while (true) {
			settle();
			if (until.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " on " + current() + "\n" + texts());
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public <T extends Activity> T waitForActivity(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> cls.isInstance(current()));
		return cls.cast(current());
	}

	public void waitForText(String text) {
		waitFor("text " + text, () -> texts().contains(text));
	}

	public void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			settle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The windows on screen, topmost first: the activity, its dialogs and popups. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> out = new ArrayList<>();
		try {
			Class<?> g = Class.forName("android.view.WindowManagerGlobal");
			Object global = g.getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = g.getDeclaredField("mViews");
			f.setAccessible(true);
			for (View v : (List<View>) f.get(global)) {
				if (v.isShown() && (current() == null || v == current().getWindow().getDecorView() || unwrap(v) == current())) {
					out.add(0, v);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static Activity unwrap(View v) {
		android.content.Context c = v.getContext();
		while (c instanceof android.content.ContextWrapper) {
			if (c instanceof Activity) {
				return (Activity) c;
			}
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	/** The first shown view with this id name ("outer/inner" looks inside outer), in the topmost window that has one. */
	public View view(String idName) {
		for (View w : windows()) {
			View v = w;
			for (String part : idName.split("/")) {
				v = v == null ? null : find(v, app.getResources().getIdentifier(part, "id", app.getPackageName()));
			}
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The first shown text view whose text is exactly this. */
	public View viewWithText(String text) {
		for (View w : windows()) {
			View v = findText(w, text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View findText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = findText(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Taps the view that shows this text, or its nearest clickable parent. */
	public void tapText(String text) {
		waitFor("text " + text, () -> viewWithText(text) != null);
		View v = viewWithText(text);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	private static View find(View v, int id) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = find(g.getChildAt(i), id);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	public View need(String idName) {
		waitFor("view " + idName, () -> view(idName) != null);
		return view(idName);
	}

	public void tap(String idName) {
		need(idName).performClick();
		settle();
	}

	public void type(String idName, String text) {
		((TextView) need(idName)).setText(text);
		settle();
	}

	/** Taps row n (the adapter position) of the list with this id name. */
	public void row(String idName, int n) {
		waitFor("row " + n + " of " + idName, () -> view(idName) instanceof AdapterView
				&& ((AdapterView<?>) view(idName)).getAdapter() != null && ((AdapterView<?>) view(idName)).getAdapter().getCount() > n);
		AdapterView<?> list = (AdapterView<?>) view(idName);
		View child = list.getChildAt(n - list.getFirstVisiblePosition());
		list.performItemClick(child, n, list.getAdapter().getItemId(n));
		settle();
	}

	public void back() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Every text shown in the windows on screen, one a line. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		for (View w : windows()) {
			collect(w, sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the current screen into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		for (View w : windows()) {
			if (w != root && w.getWidth() > 0) {
				int[] at = new int[2];
				w.getLocationOnScreen(at);
				Canvas c = new Canvas(b);
				c.translate(at[0], at[1]);
				w.draw(c);
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
