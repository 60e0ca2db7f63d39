/*
 * Checks that a leftward drag on the guide's last page finishes the guide and opens the login
 * screen. The drag is sent as raw touch events to the pager. The nested shadow makes every
 * EdgeEffect in this sandbox report the glow behaviour, so the pager's over-scroll edge takes the
 * path it takes on a device. The next screen is read from the application shadow's
 * started-activity record.
 */
package com.lanmeto.anysharecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.lanmeto.anysharecloud.function.guide.GuideActivity;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;

/**
 * The guide: pulling on past the last page leaves it. Robolectric's edge effects do nothing, so this
 * class has them glow as on a phone. Its own shadows give it its own sandbox, where the replacement
 * server is not started (the other sandbox's copy holds the ports); a first start needs none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GuidePullTest.GlowEdgeEffect.class)
public class GuidePullTest {

	/** EdgeEffect's private TYPE_GLOW (0) instead of Robolectric's TYPE_NONE. */
	@Implements(EdgeEffect.class)
	public static class GlowEdgeEffect {
		@Implementation
		protected int getCurrentEdgeEffectBehavior() {
			return 0;
		}
	}

	@Test
	public void pullingPastTheLastPageLeavesTheGuide() {
		// Activity type 3001 is what the launcher sends on a first start, as StartUpTest asserts.
		GuideActivity guide = CloudTestBase.start(GuideActivity.class, new Intent().putExtra("activityType", 3001));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// Jumping without smooth scrolling puts the pager on its last index at once, so the drag
		// can only over-scroll.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		// a finger from 90% of the width to 10%, lifted there
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		// All events share downTime 0, which makes them one gesture. Event times run 0, 10 … 80,
		// 90 ms. The x position runs 0.9w, 0.8w … 0.1w, so the eighth move already reaches the
		// point where the finger lifts.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// Finishing alone would not show where the guide leads, so the next started activity is
		// checked as well.
		assertTrue(guide.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
