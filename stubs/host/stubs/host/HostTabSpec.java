/*
 * Robolectric host configuration, not project code: the real TabHost.TabSpec runs (see HostTabHost).
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
