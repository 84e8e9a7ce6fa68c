/*
 * Robolectric tests of the About screen that Ansta's option menu opens. Each test registers apps
 * with the shadow package manager, opens the screen by pressing the menu key and choosing About,
 * and then checks the list rows. It also checks the intents or toasts that the row, store and mail
 * clicks produce. The tall screen qualifier lets the ListView lay out all six children, since a
 * ListView only creates views for rows that fit. With activity checking on, a click whose intent
 * no registered app answers is not recorded as a started activity, which is what the toast-only
 * test relies on.
 */
package com.prisavik.android.app.quickcontact.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.android.app.ansta.activity.Ansta;
import com.yang.android.ansta.PhoneHost;
import com.yang.android.ansta.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The About screen as started from Ansta's option menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PluginListActivityTest {
	/**
	 * Shadow of the application's package manager, taken in setUp; install adds activities and
	 * filters to it.
	 */
	private ShadowPackageManager pm;
	/**
	 * Set by openAbout, along with list; both stay null in a test that never calls it.
	 */
	private Activity about;
	private ListView list;

	@Before
	public void setUp() {
		// With checking on, Robolectric throws ActivityNotFoundException for an intent that no
		// registered activity resolves, instead of quietly recording it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/** Puts on the phone an app with one activity that answers the filter. */
	private void install(String pkg, IntentFilter filter) {
		// One activity per package, named pkg + ".Main"; for example "com.example.mail" gives the
		// component com.example.mail.Main.
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		// Adding only if absent keeps a second install of the same package from failing; its
		// filter is still attached below.
		pm.addActivityIfNotPresent(activity);
		pm.addIntentFilterForActivity(activity, filter);
	}

	/** Menu key on Ansta, About in the option menu, then the started screen. */
	private void openAbout() {
		PhoneHost.install();
		Ansta ansta = Robolectric.buildActivity(Ansta.class).setup().get();
		PhoneHost.settle();
		// Sends the key straight to onKeyUp; idling the main looper then runs queued main-thread
		// work before the latest dialog is looked up.
		ansta.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		// The option menu appears as a dialog whose GridView has the id root.
		GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.root);
		shadowOf(menu).clickFirstItemContainingText("About");
		// The About screen is built from the intent Ansta recorded, so it gets whatever extras
		// Ansta put on it.
		about = Robolectric.buildActivity(PluginListActivity.class,
				shadowOf(ansta).getNextStartedActivity()).setup().get();
		list = about.findViewById(R.id.list);
	}

	/**
	 * Reads the text of a TextView child of a row; the id must name a TextView or the cast fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Asks for the market page of pkg, through the store app. */
	private void assertStorePage(String pkg) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row check two
		// starts in the order they happened.
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + pkg, intent.getDataString());
		// The intent names the store app's package, which is why the first test registers its
		// market handler under that same package.
		assertEquals("com.android.vending", intent.getPackage());
	}

	@Test
	public void listsTheOtherPluginsOpensTheirStorePagesAndMailsSupport() throws Exception {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		install("com.yang.android.groupexp", launcher);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		market.addDataAuthority("details", null);
		install("com.android.vending", market);
		IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		mail.addDataType("message/rfc822");
		install("com.example.mail", mail);
		openAbout();

		String[][] rows = {
				{ "Quick Contact", "Finds and calls your contacts quickly.", "install" },
				{ "Group Explorer", "Browses your contacts group by group.", "installed" },
				{ "Group List", "Shows your contact groups as one list.", "install" },
				{ "Starred Contacts", "Keeps your starred contacts at hand.", "install" } };
		// Expected icons, given as the resource ids the row drawables were loaded from, in the
		// same order as rows.
		int[] icons = { R.drawable.icon_main, R.drawable.icon_group_exp, R.drawable.icon_group_vert,
				R.drawable.icon_starred };
		// Six children: index 0 comes before the four plugin rows (1 to 4), and index 5 is the
		// footer.
		assertEquals(6, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i + 1);
			assertArrayEquals(rows[i], new String[] { text(row, R.id.name),
					text(row, R.id.description), text(row, R.id.install) });
			// getCreatedFromResId gives the drawable resource that the ImageView's drawable was
			// inflated from.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable())
					.getCreatedFromResId());
		}
		View footer = list.getChildAt(5);
		// Footer name and version, joined by a space.
		assertEquals("Ansta 1.0", text(footer, R.id.app_name) + " " + text(footer, R.id.app_version));

		// The Group List row opens the store page of com.yang.android.groupvert, so a row's
		// package is not derived from its label.
		shadowOf(list).clickFirstItemContainingText("Group List");
		assertStorePage("com.yang.android.groupvert");
		// The msg view opens the store page of Ansta's own package.
		about.findViewById(R.id.msg).performClick();
		assertStorePage("com.yang.android.ansta");

		about.findViewById(R.id.email).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertArrayEquals(new String[] { "support@app.example" },
				intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject carries the app name, package, version name and version code.
		assertEquals("Ansta - package:com.yang.android.ansta, version:1.0, code:1",
				intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// With a store and a mail app present, no click here shows a toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStoreOrMailAppOnlyToasts() {
		// Nothing is registered, so every store or mail click falls back to a toast.
		openAbout();
		shadowOf(list).clickFirstItemContainingText("Starred Contacts");
		assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
		// Reset so the next toast check can only pass if the msg click itself shows the store
		// toast, not the row click before it.
		ShadowToast.reset();
		about.findViewById(R.id.msg).performClick();
		assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.email).performClick();
		assertEquals("No e-mail app is set up", ShadowToast.getTextOfLatestToast());
		// None of the three clicks left a started activity behind.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
