package com.selbemex.boosjapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command: starts the server, then the app from its launcher on a phone-sized screen,
 * and carries out the steps of -Dsteps, separated by ';' (the README's start section lists them).
 * After each step it prints the current activity, the new toasts, the intents handed to other
 * apps, the texts on screen, and saves a screenshot in target/start/. Each launch of the app
 * (relaunch, push:, link:) runs in a sandbox of its own, as a new process, with the same storage.
 */
@RunWith(StartApp.Launches.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final String LAUNCH = "start.launch", STEP = "start.step", FAILED = "start.failed";
	private final File dir = new File(System.getProperty("start.dir", "target/start"));
	private final File phone = new File(dir, "phone");
	private final Application app = RuntimeEnvironment.getApplication();
	private static final int[] exit = { -1 };
	private String answer;

	@Test
	public void run() throws Exception {
		int launch = Integer.getInteger(LAUNCH, 0);
		System.setProperty(LAUNCH, String.valueOf(launch + 1));
		if (launch > 0 && Boolean.getBoolean(FAILED)) {
			System.out.println("== launch " + launch + " is left out: the one before it failed");
			return;
		}
		System.setProperty(FAILED, "true");
		List<String> steps = launches().get(launch);
		AppDriver d = new AppDriver(launch > 0);
		// A phone on Wi-Fi, with storage, a media store and a GPS fix (Hangzhou); each media file plays a minute.
		d.mediaLastsAMinute();
		d.connect(ConnectivityManager.TYPE_WIFI);
		if (launch == 0) {
			// A new phone, and no screenshots of a run before.
			delete(phone.toPath());
			File[] shots = dir.listFiles((x, name) -> name.endsWith(".png"));
			for (File f : shots == null ? new File[0] : shots) {
				f.delete();
			}
		} else {
			copy(new File(phone, "data").toPath(), app.getDataDir().toPath());
		}
		ShadowEnvironment.setExternalStorageDirectory(new File(phone, "sdcard").toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(new File(phone, "sdcard").toPath());
		d.mountStorage();
		d.setUpMediaStore();
		d.locatedAt(30.27, 120.15);
		System.out.println("server on port " + d.server().port());
		int n = Integer.getInteger(STEP, 0);
		SecurityManager was = System.getSecurityManager();
		try {
			// System.exit throws, so that the run can show how the app ended.
			AppDriver.catchExit(exit);
		} catch (UnsupportedOperationException e) {
			System.out.println("   (this JVM lets nothing stop System.exit: quitting ends the run at once)");
		}
		try {
			for (String step : steps) {
				String[] p = step.split(":", 2);
				String arg = p.length > 1 ? p[1] : "";
				try {
					step(d, p[0], arg);
					d.pause(500);
				} catch (Throwable e) {
					if (exit[0] < 0) {
						throw e;
					}
				}
				show(d, n++, step);
				if (exit[0] >= 0) {
					System.out.println("   the app quit (System.exit " + exit[0] + "); its run ends here");
					break;
				}
			}
		} finally {
			System.setSecurityManager(was);
		}
		if (launch + 1 < launches().size()) {
			delete(new File(phone, "data").toPath());
			copy(app.getDataDir().toPath(), new File(phone, "data").toPath());
			System.setProperty(STEP, String.valueOf(n));
		}
		System.setProperty(FAILED, "false");
	}

	private void step(AppDriver d, String kind, String arg) throws Exception {
		switch (kind) {
		case "launch":
		case "relaunch":
		case "push":
		case "link":
			d.launch(kind.equals("link") ? new Intent().setData(Uri.parse(arg)) : extras(new Intent(), arg));
			d.pause(1500);
			break;
		case "open":
			String[] o = arg.split(":", 2);
			d.start(extras(new Intent().setClassName(app, o[0].contains(".") ? o[0] : app.getPackageName() + "." + o[0]), o.length > 1 ? o[1] : ""));
			break;
		case "tap":
			d.tap(arg);
			break;
		case "text":
			d.tapText(arg);
			break;
		case "type":
			d.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			break;
		case "sms":
			d.type(arg, d.smsCode(null));
			break;
		case "enter":
			d.editorAction(arg);
			break;
		case "row":
			String[] r = arg.split("/", 2);
			String list = r[0].substring(0, r[0].lastIndexOf(':'));
			int row = Integer.parseInt(r[0].substring(r[0].lastIndexOf(':') + 1));
			if (r.length > 1) {
				d.row(list, row, r[1]);
			} else {
				d.row(list, row);
			}
			break;
		case "swipe":
			d.swipe(arg.substring(0, arg.lastIndexOf(':')), arg.substring(arg.lastIndexOf(':') + 1));
			break;
		case "back":
			d.back();
			break;
		case "wait":
			d.pause(Long.parseLong(arg));
			break;
		case "later":
			d.later(Long.parseLong(arg));
			break;
		case "waitfor":
			d.waitForText(arg);
			break;
		case "rotate":
			d.rotate();
			break;
		case "net":
			d.network(arg);
			break;
		case "pick":
			// The gallery answers: a file of the machine (e.g. a video), or else a new picture of that name.
			if (new File(arg).isFile()) {
				d.pickFile(new File(arg), new File(arg).getName());
			} else {
				d.pickPicture(arg);
			}
			break;
		case "crop":
			d.answerCrop();
			break;
		case "camera":
			d.camera(arg);
			break;
		case "download":
			d.download();
			break;
		case "call":
			// As the operator, or (ACCOUNT@PATH) as that user from another phone.
			String account = arg.matches("\\d+@.*") ? arg.substring(0, arg.indexOf('@')) : null;
			answer = d.get(arg.substring(arg.indexOf('@') + 1), account == null ? null : d.passport(account));
			try {
				answer = new JSONObject(answer).toString().replace("\\/", "/");
			} catch (JSONException e) {
				// not JSON: as it came
			}
			break;
		default:
			throw new IllegalArgumentException("unknown step " + kind + ":" + arg);
		}
	}

	/** The intent with the string extras of "KEY=VALUE,..." added. */
	private static Intent extras(Intent intent, String pairs) {
		for (String kv : pairs.isEmpty() ? new String[0] : pairs.split(",")) {
			intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		return intent;
	}

	/** The steps of each launch: the first starts from the launcher, each later one with relaunch, push: or link:. */
	static List<List<String>> launches() {
		List<List<String>> out = new ArrayList<>();
		out.add(new ArrayList<>(List.of("launch")));
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.equals("relaunch") || step.startsWith("push:") || step.startsWith("link:")) {
				out.add(new ArrayList<>());
			}
			if (!step.isEmpty()) {
				out.get(out.size() - 1).add(step);
			}
		}
		return out;
	}

	private static void delete(Path p) throws Exception {
		if (Files.exists(p)) {
			try (Stream<Path> all = Files.walk(p)) {
				all.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	private static void copy(Path from, Path to) throws Exception {
		if (Files.exists(from)) {
			try (Stream<Path> all = Files.walk(from)) {
				for (Path f : (Iterable<Path>) all::iterator) {
					Path t = to.resolve(from.relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(t);
					} else {
						Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	private static final java.util.Set<Object> shown = new java.util.HashSet<>();

	private void show(AppDriver d, int n, String step) throws Exception {
		System.out.println("== " + n + " " + step + " -> " + d.current().getClass().getSimpleName());
		for (Toast t : shadowOf(app).getShownToasts()) {
			if (shown.add(t)) {
				System.out.println("   (toast: " + ReflectionHelpers.getField(shadowOf(t), "text") + ")");
			}
		}
		if (answer != null) {
			System.out.println("   (the server answers: " + answer + ")");
			answer = null;
		}
		for (Intent i : d.outside) {
			if (shown.add(i)) {
				System.out.println("   (handed to another app: " + describe(i) + ")");
			}
		}
		if (d.current() instanceof webActivity && d.view("webView") != null) {
			WebView web = (WebView) d.view("webView");
			String page = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl()
					: shadowOf(web).getLastLoadDataWithBaseURL() != null ? "(page) " + shadowOf(web).getLastLoadDataWithBaseURL().data : null;
			System.out.println("   (web page: " + page + ")");
		}
		System.out.println(d.texts());
		File f = new File(dir, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]+", "_")));
		d.screenshot(f);
		System.out.println("   screenshot: " + f);
	}

	/** The action, the address or screen, and the text extras of an intent; a chooser's inner intent. */
	private static String describe(Intent i) {
		Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
		if (Intent.ACTION_CHOOSER.equals(i.getAction()) && inner != null) {
			return "chooser of " + describe(inner);
		}
		StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getComponent() != null) {
			sb.append(' ').append(i.getComponent().getClassName());
		}
		if (i.getData() != null) {
			sb.append(" data=").append(i.getDataString());
		}
		if (i.getType() != null) {
			sb.append(" type=").append(i.getType());
		}
		for (String extra : new String[] { Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT }) {
			if (i.hasExtra(extra)) {
				sb.append(' ').append(extra.substring(extra.lastIndexOf('.') + 1).toLowerCase()).append('=').append(i.getStringExtra(extra));
			}
		}
		return sb.toString();
	}

	/** Runs the test once a launch, each in a sandbox (a process) of its own. */
	public static class Launches extends AppRunner {
		public Launches(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> getChildren() {
			List<FrameworkMethod> out = new ArrayList<>();
			for (FrameworkMethod m : super.getChildren()) {
				for (int n = 0; n < launches().size(); n++) {
					out.add(new Launch((RobolectricFrameworkMethod) m, n));
				}
			}
			return out;
		}
	}

	static class Launch extends RobolectricTestRunner.RobolectricFrameworkMethod {
		private final int n;

		Launch(RobolectricTestRunner.RobolectricFrameworkMethod m, int n) {
			super(m);
			this.n = n;
		}

		@Override
		public String getName() {
			return super.getName() + (n == 0 ? "" : "#" + n);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Launch && super.equals(o) && ((Launch) o).n == n;
		}

		@Override
		public int hashCode() {
			return super.hashCode() * 31 + n;
		}
	}
}
