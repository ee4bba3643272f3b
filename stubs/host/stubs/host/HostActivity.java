/*
 * Robolectric host configuration, not project code: getParent() answers the real parent of an
 * embedded activity (a tab of an ActivityGroup) where the stock shadow knows none.
 */
package stubs.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	public Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
	}
}
