/*
 * Checks that sending an SMS to checked contacts that have no number starts nothing and only shows
 * a toast.
 */
package com.prisavik.android.app.quickcontact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.prisavik.android.app.quickcontact.contacts.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

	@Test
	public void sendSmsOnlyToastsWhenNoCheckedContactHasANumber() {
		Application app = RuntimeEnvironment.getApplication();
		// One contact keeps its phones as the constructor leaves them; the other has them set to
		// null.
		Contact none = new Contact(), empty = new Contact();
		empty.phones = null;
		ContactActions.sendSms(Arrays.asList(none, empty), app);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("No contact with number is selected", ShadowToast.getTextOfLatestToast());
	}
}
