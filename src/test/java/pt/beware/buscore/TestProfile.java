/*
 * Installs in Config the shipped profile read through BusCore.readProfile, with the given keys
 * overridden.
 */
package pt.beware.buscore;

import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

import pt.beware.buscore.misc.Config;
import pt.beware.buscore.misc.Profile;

/** Puts in the shipped profile with some settings changed: "key=value" each. */
public class TestProfile {

	public static void set(String... changes) throws Exception {
		Properties settings = BusCore.readProfile(RuntimeEnvironment.getApplication().getResources());
		for (String change : changes) {
			// A limit of 2 splits only at the first '=', so a value that holds '=' stays whole. A
			// change with no '=' throws.
			String[] keyValue = change.split("=", 2);
			settings.setProperty(keyValue[0], keyValue[1]);
		}
		Config.setProfile(new Profile(settings));
	}
}
