package testsupport;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.model.YXSystemInfo;

import org.robolectric.util.ReflectionHelpers;

import stubs.server.SdkServer;

/** A fresh start for each test: the server stand-in emptied and YXSystem's cached account forgotten (statics outlive a test). */
public final class Sdk {
	private Sdk() {
	}

	public static SdkServer fresh() {
		SdkServer server = SdkServer.start();
		server.reset();
		ReflectionHelpers.setStaticField(YXSystem.class, "sInitFlag", false);
		ReflectionHelpers.setStaticField(YXSystem.class, "sSystem", new YXSystemInfo());
		return server;
	}
}
