package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's native-library check, which no registry serves. The libraries it checks
 * for are this stand-in, which plays through Android's own media player, so they are always there.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
