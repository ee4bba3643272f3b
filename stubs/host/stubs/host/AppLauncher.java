/*
 * Robolectric host (the README's start command), not project code: it does the host's part and no
 * more. Robolectric creates the application named in the manifest (TestApplication); this starts
 * the SDK server stand-in, asks the package manager for the launcher activity of the manifest,
 * starts it as Android would and prints the log (the SDK's own log switched on) and the activity shown.
 */
package stubs.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.evtenix.game.issue.util.YXLog;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		YXLog.SHOW_LOG = true;
		SdkServer.start();
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.type + "/" + item.tag + ": " + item.msg);
		}
		ViewGroup content = shown.findViewById(android.R.id.content);
		System.out.println("activity shown: " + shown.getClass().getName() + ", content: "
				+ content.getChildAt(0).getClass().getName());
	}
}
