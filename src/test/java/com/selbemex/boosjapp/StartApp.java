package com.selbemex.boosjapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start command: starts the server, then the app from its launcher on a phone-sized screen,
 * and carries out the steps of -Dsteps, separated by ';':
 * tap:ID, text:TEXT (tap what shows it), type:ID=TEXT, row:ID:N, back, wait:MS. After each step it prints the current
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
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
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
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			d.pause(500);
			show(d, n++, step);
		}
	}

	private static void show(AppDriver d, int n, String step) throws Exception {
		System.out.println("== " + n + " " + step + " -> " + d.current().getClass().getSimpleName());
		for (android.content.Intent i : d.outside) {
			System.out.println("   (handed to another app: " + i + ")");
		}
		d.outside.clear();
		System.out.println(d.texts());
		File f = new File(System.getProperty("start.dir", "target/start"), String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]+", "_")));
		d.screenshot(f);
		System.out.println("   screenshot: " + f);
	}
}
