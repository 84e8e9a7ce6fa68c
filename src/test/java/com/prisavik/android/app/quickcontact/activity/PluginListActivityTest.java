package com.prisavik.android.app.quickcontact.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.yang.android.ansta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginListActivityTest {

	@Test
	public void listsTheOtherFourPlugins() {
		PluginListActivity activity = Robolectric.buildActivity(PluginListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
