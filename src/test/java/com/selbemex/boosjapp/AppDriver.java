package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.Main;

/**
 * Runs the app as Android would under Robolectric: starts the replacement server, launches the
 * manifest's launcher activity, follows every activity the app starts, and carries out steps
 * (tap a view by its id name, type into a view, tap row N of a list, back, wait). It also sets up
 * the phone (network, storage, GPS, media), answers for the other apps (gallery, camera, crop) and
 * asks the server directly, as the tests share them.
 */
public class AppDriver {
	private static final String SERVER = "app.test.server";
	private Main server;
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	public AppDriver() {
		this(false);
	}

	/** With keepServer, the server that is up stays (a later launch of the app in the start command). */
	public AppDriver(boolean keepServer) {
		// One server a test, fresh from its seed; the last test's server stops.
		Main last = (Main) System.getProperties().get(SERVER);
		if (keepServer && last != null) {
			server = last;
			return;
		}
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
		return launch(new Intent());
	}

	/** Starts the launcher activity with an intent that carries these extras or data, as a push or a link does. */
	public Activity launch(Intent carried) {
		// Android keeps the connectivity broadcast sticky: a receiver gets it when it registers.
		app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		return start(carried.setAction(Intent.ACTION_MAIN).setComponent(new ComponentName(app, found.get(0).activityInfo.name)));
	}

	/** Starts an activity of the app with the given intent, as another screen would. */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// A singleTask activity that runs already gets the intent, and the screens above it close.
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == cls
						&& app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
					top().pause().stop();
					while (stack.size() > i + 1) {
						stack.remove(stack.size() - 1).destroy();
					}
					top().newIntent(intent).restart().resume();
					settle();
					return top().get();
				}
			}
			if (!stack.isEmpty()) {
				top().pause().stop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			stack.add(c);
			settle();
			return c.get();
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The user leaves the app (home) and comes back to the same screen. */
	public void leaveAndComeBack() {
		top().pause().stop();
		top().restart().resume();
		settle();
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
			if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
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
			// restart() runs onRestart and onStart.
			top().restart().resume();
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

	/**
	 * The first shown view with this id name ("outer/inner" looks inside outer; "id#n" is the one
	 * after n others with that id, counted from 0), in the topmost window that has one.
	 */
	public View view(String idName) {
		String[] parts = idName.split("#")[0].split("/");
		int n = idName.contains("#") ? Integer.parseInt(idName.substring(idName.indexOf('#') + 1)) : 0;
		for (View w : windows()) {
			List<View> found = List.of(w);
			for (String part : parts) {
				found = found.isEmpty() ? found : find(found.get(0), id(part), new ArrayList<>());
			}
			if (found.size() > n) {
				return found.get(n);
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
		waitFor("text " + text, () -> viewWithText(text) != null || scrollToText(text));
		View v = viewWithText(text);
		while (!v.isClickable() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				// A row of a list (a preference, an item of a dialog's list): the list handles its tap.
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int n = list.getPositionForView(v);
				list.performItemClick(v, n, list.getAdapter().getItemId(n));
				settle();
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	/** Scrolls a list on screen to the row that shows this text, below the screen; false if none has it. */
	private boolean scrollToText(String text) {
		for (View w : windows()) {
			for (AdapterView<?> list : lists(w, new ArrayList<>())) {
				for (int n = 0; list.getAdapter() != null && n < list.getAdapter().getCount(); n++) {
					View row = list.getAdapter().getView(n, null, list);
					if (row != null && (row.getVisibility() == View.VISIBLE) && hasText(row, text)) {
						rowView(list, n);
						return viewWithText(text) != null;
					}
				}
			}
		}
		return false;
	}

	private static List<AdapterView<?>> lists(View v, List<AdapterView<?>> out) {
		if (v instanceof AdapterView && v.isShown()) {
			out.add((AdapterView<?>) v);
		} else if (v instanceof ViewGroup && v.isShown()) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Every shown view with this id in v, in the order of the tree. */
	private static List<View> find(View v, int id, List<View> out) {
		if (v.isShown() && v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), id, out);
		}
		return out;
	}

	/** The resource id of this id name. */
	public int id(String idName) {
		return app.getResources().getIdentifier(idName, "id", app.getPackageName());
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
		AdapterView<?> list = listWithRow(idName, n);
		View child = rowView(list, n);
		if (list.getOnItemClickListener() == null && child != null) {
			// The row handles its own taps: tap its largest clickable part.
			View part = largestClickable(child);
			if (part != null) {
				part.performClick();
				settle();
				return;
			}
		}
		list.performItemClick(child, n, list.getAdapter().getItemId(n));
		settle();
	}

	/** Taps the view with id name part in row n (the adapter position) of the list with id name listId. */
	public void row(String listId, int n, String part) {
		View row = rowView(listWithRow(listId, n), n);
		row.findViewById(id(part)).performClick();
		settle();
	}

	/** The list with this id name, once it has a row n. */
	private AdapterView<?> listWithRow(String idName, int n) {
		waitFor("row " + n + " of " + idName, () -> view(idName) instanceof AdapterView
				&& ((AdapterView<?>) view(idName)).getAdapter() != null && ((AdapterView<?>) view(idName)).getAdapter().getCount() > n);
		return (AdapterView<?>) view(idName);
	}

	/** The view of row n of the list, scrolled on screen first if it is not. */
	private View rowView(AdapterView<?> list, int n) {
		if (list.getChildAt(n - list.getFirstVisiblePosition()) == null) {
			list.setSelection(n);
			View root = list.getRootView();
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	private static View largestClickable(View v) {
		View best = v.isClickable() ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = largestClickable(((ViewGroup) v).getChildAt(i));
			if (c != null && (best == null || c.getWidth() * c.getHeight() > best.getWidth() * best.getHeight())) {
				best = c;
			}
		}
		return best;
	}

	/** Presses back: the topmost window that takes keys (a popup, a dialog, else the activity) gets it. */
	public void back() {
		View w = current().getWindow().getDecorView();
		for (View top : windows()) {
			if ((((WindowManager.LayoutParams) top.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				w = top;
				break;
			}
		}
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Taps the view with this id in row n (the data position, after the headers) of a list. */
	public void tapInRow(String listId, int n, String idName) {
		row(listId, n + ((ListView) need(listId)).getHeaderViewsCount(), idName);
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

	/** Swipes a finger over the middle 60% of the view with this id name, towards left, right, up or down, then lets it settle. */
	public void swipe(String idName, String towards) {
		View v = need(idName);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float dx = ("left".equals(towards) ? -0.6f : "right".equals(towards) ? 0.6f : 0) * v.getWidth();
		float dy = ("up".equals(towards) ? -0.6f : "down".equals(towards) ? 0.6f : 0) * v.getHeight();
		float x = at[0] + (v.getWidth() - dx) / 2, y = at[1] + (v.getHeight() - dy) / 2;
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float step = Math.min(i, 10) / 10f;
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step, y + dy * step, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		later(1000);
	}

	/** Turns the phone between portrait and landscape. */
	public void rotate() {
		boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		top().configurationChange(app.getResources().getConfiguration());
		settle();
	}

	/** The keyboard's action key (the field's imeOptions, or done) on the field with this id name. */
	public void editorAction(String idName) {
		TextView field = (TextView) need(idName);
		int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		field.onEditorAction(action > EditorInfo.IME_ACTION_NONE ? action : EditorInfo.IME_ACTION_DONE);
		settle();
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

	// ------------------------------------------------------------------ the phone

	/** Every media source the player opens lasts a minute. */
	public void mediaLastsAMinute() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The phone joins a network of this type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE), which becomes the active one. */
	public void connect(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(type, info);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** The phone has no network at all. */
	public void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	/** From now on System.exit throws instead of ending the JVM, and exit[0] keeps its status (Java 17 allows this). */
	public static void catchExit(int[] exit) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	/** The phone's network becomes "wifi", "mobile" or "off", and Android announces the change. */
	public void network(String kind) {
		disconnect();
		if (!"off".equals(kind)) {
			connect("wifi".equals(kind) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
		}
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	/** The phone has its storage mounted (Robolectric reports it removed otherwise), with a camera folder. */
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
	}

	/** The phone's GPS knows where it is. */
	public void locatedAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The app ran on this phone before: its next launch skips the guide. */
	public void cameBefore() {
		app.getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("cameBefore", 1).commit();
	}

	/** Lets the app's clock run on by ms, as time passes on a phone. */
	public void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	public void waitForToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	// ------------------------------------------------------------------ the user's ways through the app

	/** From the launcher through the guide's start button to Home, once Home shows its sections. */
	public void enter() {
		launch();
		tap("startBtn");
		waitForActivity(MainActivity.class);
		waitForText("最新视频");
	}

	/** On the sign-in screen (LoginActivity): types the account and the password and taps 登录. */
	public void signIn(String account, String password) {
		waitForActivity(LoginActivity.class);
		type("username_login", account);
		type("pwd_login", password);
		tap("btnlogin");
	}

	/** Me → the sign-in link. */
	public void openSignInFromMe() {
		tap("userBtn");
		tap("username_user");
		waitForActivity(LoginActivity.class);
	}

	/** Signs in from Me as this seed user (password 123456) and waits for Me to show the user's name. */
	public void signInFromMe(String account, String name) {
		openSignInFromMe();
		signIn(account, "123456");
		waitForActivity(MainActivity.class);
		waitForText(name);
	}

	/** Me → settings. */
	public void openSettings() {
		tap("userBtn");
		tap("settingBtn");
		waitForActivity(settingActivity.class);
	}

	// ------------------------------------------------------------------ the other apps

	/** The text the app handed to the share sheet: the last intent it handed out is a chooser of an ACTION_SEND. */
	public String sharedText() {
		Intent chooser = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The last intent the app handed to another app with this action; waits for one. */
	public Intent handedOut(String action) {
		waitFor("intent " + action, () -> outside.stream().anyMatch(i -> action.equals(i.getAction())));
		Intent found = null;
		for (Intent i : outside) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	/** The other app answers the intent with this action, which the current screen started for a result. */
	public void answer(String action, Intent data) {
		Intent asked = handedOut(action);
		outside.remove(asked);
		shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, data);
		settle();
	}

	/** The gallery answers the pick with a copy of this file of the machine, named name in the phone's camera folder. */
	public File pickFile(File source, String name) throws Exception {
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		f.getParentFile().mkdirs();
		Files.copy(source.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(f)));
		return f;
	}

	/** The gallery answers the pick with a new picture of this name in the phone's pictures folder. */
	public void pickPicture(String name) throws Exception {
		File f = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
		answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(f)));
	}

	/** The crop app answers with the picture it was given, scaled to the asked outputX by outputY. */
	public void answerCrop() {
		Intent crop = handedOut("com.android.camera.action.CROP");
		Bitmap whole = BitmapFactory.decodeFile(crop.getData().getPath());
		Bitmap cropped = Bitmap.createScaledBitmap(whole, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		answer("com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
	}

	/**
	 * The camera app answers the last capture the app asked for: with this file of the machine, or
	 * ("qr=TEXT") a picture of a QR code of TEXT; into the file the intent names, else as the picture "data".
	 */
	public void camera(String what) throws Exception {
		Predicate<Intent> capture = i -> String.valueOf(i.getAction()).endsWith("_CAPTURE");
		waitFor("the camera", () -> outside.stream().anyMatch(capture));
		Intent asked = outside.stream().filter(capture).reduce((a, b) -> b).get();
		Bitmap shot = null;
		if (what.startsWith("qr=")) {
			BitMatrix code = new QRCodeWriter().encode(what.substring(3), BarcodeFormat.QR_CODE, 300, 300);
			shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 300; y++) {
					shot.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
				}
			}
		}
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		if (out == null) {
			data.putExtra("data", shot != null ? shot : BitmapFactory.decodeFile(what));
		} else {
			File f = "file".equals(out.getScheme()) ? new File(out.getPath()) : cameraFile(asked);
			f.getParentFile().mkdirs();
			if (shot != null) {
				try (FileOutputStream o = new FileOutputStream(f)) {
					shot.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
			} else {
				Files.copy(new File(what).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		answer(asked.getAction(), data);
	}

	/** Android's DownloadManager fetches each file the app handed to it, then announces that it is done. */
	public void download() throws Exception {
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		for (long id = 0, seen = 0; seen < shadowOf(dm).getRequestCount() && id < 1000; id++) {
			DownloadManager.Request r = shadowOf(dm).getRequest(id);
			if (r == null) {
				continue;
			}
			seen++;
			if (shadowOf(r).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			File to = new File(shadowOf(r).getDestination().getPath());
			to.getParentFile().mkdirs();
			try (InputStream in = new URL(shadowOf(r).getUri().toString()).openStream()) {
				Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		settle();
	}

	/** Writes a real small picture into this file. */
	public File picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Puts the media store in place for the camera intents (see MediaStoreStandIn). */
	public void setUpMediaStore() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** The file a camera app writes for this capture intent: the one its EXTRA_OUTPUT names in the media store. */
	public File cameraFile(Intent capture) {
		return MediaStoreStandIn.files.get((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/**
	 * Android's media store as an app of target SDK 22 meets it: the file Uri handed to the camera
	 * is scanned into a content Uri, which names the same file.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		static final Map<Uri, File> files = new HashMap<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/file/" + (files.size() + 1));
			files.put(uri, new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return URLConnection.guessContentTypeFromName(files.get(uri).getName());
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ the server

	/** The address of this path on the test's server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.port() + "/" + path;
	}

	/**
	 * Asks the server directly (as another phone or an operator would), with a passport or none; a
	 * whole address of the app's hosts reaches it through the proxy.
	 */
	public String get(String path, String passport) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(path.contains("://") ? path : url(path)).openConnection();
			if (passport != null) {
				c.setRequestProperty("selbemex-passport", passport);
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server stops answering, as out of the phone's reach; on true it answers again on its port, fresh from its seed. */
	public void serverUp(boolean up) {
		if (up) {
			server = Main.start(server.port());
			System.getProperties().put(SERVER, server);
		} else {
			server.stop();
		}
	}

	/** The newest SMS code the server sent to this number (to any, if null), from its log. */
	public String smsCode(String mobile) throws Exception {
		String code = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("server.log")), StandardCharsets.UTF_8)) {
			if (line.startsWith("SMS to " + (mobile == null ? "" : mobile + ": "))) {
				code = line.substring(line.lastIndexOf(' ') + 1).trim();
			}
		}
		return code;
	}

	/** The passport the server issues when this seed user signs in (password 123456). */
	public String passport(String account) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url("user/login?account=" + account + "&pwd=123456")).openConnection();
			c.getInputStream().close();
			return c.getHeaderField("selbemex-passport");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
