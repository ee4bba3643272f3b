/*
 * Robolectric host configuration, not project code: lets the real TabHost code run instead of
 * Robolectric's stock fake, so the recharge centre's and customer service's tab activities are
 * created for real.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
