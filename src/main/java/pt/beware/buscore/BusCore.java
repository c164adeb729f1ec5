/*
 * Starts the app by keeping this Application in a static field, building the profile from the raw
 * profile settings, and then opening the store. The static getters read that state, so getInstance
 * returns null until onCreate has run.
 */
package pt.beware.buscore;

import android.app.Application;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.misc.Config;
import pt.beware.buscore.misc.Profile;

/**
 * The app's start: reads the profile from its settings and opens the store.
 */
public class BusCore extends Application {

	private static BusCore instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The profile is set before Data.init. If reading the settings fails, the
		// IllegalStateException from readProfile ends startup here.
		Config.setProfile(new Profile(readProfile(getResources())));
		Data.init(this);
	}

	/** The shipped profile's settings, from its UTF-8 file. */
	static Properties readProfile(Resources resources) {
		Properties settings = new Properties();
		// try-with-resources closes the raw stream even when load throws.
		try (InputStream in = resources.openRawResource(R.raw.profile)) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("The profile can't be read", e);
		}
		return settings;
	}

	public static BusCore getInstance() {
		return instance;
	}

	public static boolean isMateus() {
		return Config.getProfile().isMateus();
	}

	public static boolean isTransdev() {
		return Config.getProfile().isTransdev();
	}
}
