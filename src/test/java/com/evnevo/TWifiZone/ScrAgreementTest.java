/*
 * Tests the consent screen's OK button against its two checkboxes. The boxes are toggled by a raw
 * touch, while OK is pressed with performClick. OK must refuse while the required location
 * agreement is unchecked, and otherwise return both agreements to the caller.
 */
package com.evnevo.TWifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrAgreementTest {

	private static void touch(android.view.View v) {
		// A single ACTION_DOWN at time 0 and point 0,0 with no ACTION_UP is enough to toggle the
		// box here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void okRefusedWhileRequiredItemUnchecked() {
		Scr_Agreement act = Robolectric.setupActivity(Scr_Agreement.class);
		// Item 1 starts checked, so this touch unchecks the required agreement; OK then shows the
		// toast and the screen stays open.
		touch(act.ivItem1CB);
		act.tvOk.performClick();
		assertFalse(act.isFinishing());
		assertEquals("위치정보동의는 필수입니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void okReturnsBothAgreements() {
		Scr_Agreement act = Robolectric.setupActivity(Scr_Agreement.class);
		// Item 2 starts unchecked, so this touch turns on the ad agreement; OK returns RESULT_OK
		// with both extras true.
		touch(act.ivItem2CB);
		act.tvOk.performClick();
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertTrue(result.getBooleanExtra("location_info_agreement", false));
		assertTrue(result.getBooleanExtra("ad_receive_agreement", false));
	}
}
