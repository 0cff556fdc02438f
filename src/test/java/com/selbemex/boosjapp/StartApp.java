package com.selbemex.boosjapp;

import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the server, then the app from its launcher on a phone-sized screen,
 * and carries out the steps of -Dsteps, separated by ';':
 * tap:ID, text:TEXT (tap what shows it), type:ID=TEXT, row:ID:N, back, wait:MS, pick:FILE, crop. After each step it prints the current
 * activity and the texts on screen, and saves a screenshot in target/start/.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppDriver d = new AppDriver();
		// A phone on Wi-Fi, with storage and a GPS fix (Hangzhou); each media file plays a minute.
		d.mediaLastsAMinute();
		d.connect(ConnectivityManager.TYPE_WIFI);
		d.mountStorage();
		d.locatedAt(30.27, 120.15);
		System.out.println("server on port " + d.server().port());
		d.launch();
		d.pause(1500);
		show(d, 0, "launch");
		String steps = System.getProperty("steps", "");
		int n = 1;
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			String[] p = step.split(":", 2);
			String arg = p.length > 1 ? p[1] : "";
			switch (p[0]) {
			case "tap":
				d.tap(arg);
				break;
			case "text":
				d.tapText(arg);
				break;
			case "type":
				d.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
				break;
			case "row":
				d.row(arg.substring(0, arg.lastIndexOf(':')), Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1)));
				break;
			case "back":
				d.back();
				break;
			case "wait":
				d.pause(Long.parseLong(arg));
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
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			d.pause(500);
			show(d, n++, step);
		}
	}

	private static final java.util.Set<android.content.Intent> shown = new java.util.HashSet<>();

	private static void show(AppDriver d, int n, String step) throws Exception {
		System.out.println("== " + n + " " + step + " -> " + d.current().getClass().getSimpleName());
		for (android.content.Intent i : d.outside) {
			if (shown.add(i)) {
				System.out.println("   (handed to another app: " + i + ")");
			}
		}
		System.out.println(d.texts());
		File f = new File(System.getProperty("start.dir", "target/start"), String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]+", "_")));
		d.screenshot(f);
		System.out.println("   screenshot: " + f);
	}
}
