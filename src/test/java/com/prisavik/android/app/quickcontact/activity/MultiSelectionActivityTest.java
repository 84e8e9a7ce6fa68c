/*
 * Checks that MultiSelectionActivity makes one tab per activity answering the multiselect intent,
 * with the activity name as the tab tag. The test registers two answers of the same name, so they
 * must reduce to one tab from the smaller package. The current tab must be the one named by the
 * "selected" extra, and its content intent must carry the profile, text size and fullScreen extras
 * given to the host.
 */
package com.prisavik.android.app.quickcontact.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectionActivityTest {

	/** Another suite app's activity that answers the multiselect intent. */
	private static void answer(String pkg, String name) {
		// nonLocalizedLabel gives the answer a label without a string resource in its package.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = name;
		info.activityInfo.nonLocalizedLabel = name;
		info.activityInfo.packageName = pkg;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		// The intent needs the action and both categories, the default one included, to match this
		// registration.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("prisavik.action.multiselect").addCategory("prisavik.category.embed.multiselect")
						.addCategory(Intent.CATEGORY_DEFAULT), info);
	}

	@Test
	public void oneTabPerAnsweringActivityEachWithTheExtrasAndTheSelectedOneCurrent() {
		answer("b.suite", "x.ContactTab");
		answer("a.suite", "x.ContactTab"); // installed twice: the smaller package is kept
		String group = MultiSelectionGroupActivity.class.getName();
		Intent intent = new Intent().putExtra("profile", "embed").putExtra("embed.text.size", 18)
				.putExtra("fullScreen", true).putExtra("selected", group);
		TabHost host = Robolectric.buildActivity(MultiSelectionActivity.class, intent).setup().get().getTabHost();

		ShadowTabHost tabs = shadowOf(host);
		// There are two tabs: the single x.ContactTab and the app's own group activity, which the
		// test does not register.
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(tabs, "tabSpecs")).size());
		assertEquals("a.suite", shadowOf(tabs.getSpecByTag("x.ContactTab")).getContentAsIntent().getComponent()
				.getPackageName());
		// The "selected" extra, a class name, picks the current tab by tag.
		assertEquals(group, host.getCurrentTabTag());
		Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		// The group tab starts the class inside this app's package, com.yang.android.ansta.
		assertEquals("com.yang.android.ansta/" + group, content.getComponent().flattenToString());
		assertEquals("embed", content.getStringExtra("profile"));
		assertEquals(18, content.getIntExtra("embed.text.size", 0));
		assertEquals(true, content.getBooleanExtra("fullScreen", false));
	}
}
