/*
 * Both shadow classes declare no methods, so nothing on a TabHost or TabSpec is intercepted and
 * each tab is built by the framework's own code.
 */
package com.renmebex.sonic_classical;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost and its TabSpec shadow, which add no tab views to the
 * TabWidget, so that the real TabHost runs (AllAlbumsActivity reads each tab's title view). Give
 * both through @Config(shadows = { RealTabHostShadow.class, RealTabHostShadow.RealTabSpec.class }).
 * It extends ShadowViewGroup, as Robolectric requires of a view's shadow.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
