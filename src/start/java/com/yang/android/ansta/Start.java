package com.yang.android.ansta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the phone's launcher would (or, with -Dstart.screen=CLASS, that activity as the
 * suite's other apps do), on the data file given as -Dstart.data (else src/start/phone.txt), prints
 * what the screen shows and saves it as target/screen.png.
 * Run: mvn -q -Pstart test [-Dstart.data=FILE] [-Dstart.screen=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String data = System.getProperty("start.data", "");
		PhoneHost.install();
		PhoneHost.load(context, data.isEmpty() ? "src/start/phone.txt" : data);

		String started = System.getProperty("start.screen", "");
		Intent intent;
		if (started.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			ActivityInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
			intent.setClassName(info.packageName, info.name);
		} else {
			// As the suite's other apps start this screen: by name, with their main profile.
			intent = new Intent().setClassName(context, started).putExtra("profile", "main");
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		PhoneHost.settle();

		View screen = activity.getWindow().getDecorView();
		if (!started.isEmpty()) {
			expand(screen);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen.findViewById(android.R.id.content));
		if (activity instanceof TabActivity) {
			// Robolectric keeps a TabActivity's tabs in the shadow of its TabHost, not in views.
			for (Object spec : (List<?>) ReflectionHelpers.getField(shadowOf(((TabActivity) activity).getTabHost()),
					"tabSpecs")) {
				ShadowTabSpec tab = shadowOf((TabHost.TabSpec) spec);
				System.out.println("tab " + tab.getIndicatorLabel() + ": " + tab.getContentAsIntent().getComponent());
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/** Expands every group of each expandable list, so that its children show. */
	private static void expand(View view) {
		if (view instanceof ExpandableListView) {
			ExpandableListView list = (ExpandableListView) view;
			for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
				list.expandGroup(i);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				expand(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** One line for each row: a list item or a horizontal row; a disabled control in [brackets]. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean row = view instanceof LinearLayout
				&& ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL;
		if (row || !(view instanceof ViewGroup)) {
			String text = texts(view).trim();
			if (!text.isEmpty()) {
				System.out.println(text);
			}
			return;
		}
		ViewGroup group = (ViewGroup) view;
		if (view instanceof AdapterView) {
			// Every item of the list, also those below the screen's edge.
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				String text = texts(adapter.getView(i, null, group)).trim();
				if (!text.isEmpty()) {
					System.out.println("    " + text);
				}
			}
			return;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			print(group.getChildAt(i));
		}
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			return text.isEmpty() ? "" : (view.isEnabled() ? text : "[" + text + "]") + "   ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
