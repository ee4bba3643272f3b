/*
 * Robolectric host configuration, not project code: the real ActivityGroup runs, so its
 * LocalActivityManager creates the tab activities.
 */
package stubs.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class HostActivityGroup extends HostActivity {
}
