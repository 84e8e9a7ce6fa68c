package com.prisavik.android.app.quickcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import com.prisavik.android.app.util.LoggingGate;
import com.prisavik.android.app.quickcontact.messaging.ActivityMessenger;
import com.prisavik.android.app.quickcontact.messaging.CallbackBridge;
import com.prisavik.android.app.quickcontact.messaging.StateRequester;
import com.prisavik.android.app.quickcontact.loader.GroupRegistry;
import com.prisavik.android.app.quickcontact.settings.ChangeObserverGroup;
import com.prisavik.android.app.quickcontact.settings.ListenerRegistry;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.prisavik.android.app.quickcontact.ui.ContactPhotoManager;
import com.prisavik.android.app.quickcontact.ui.OptionMenu;
import com.prisavik.android.app.quickcontact.util.AppCategory;
import com.prisavik.android.app.quickcontact.util.AppUtils;

/**
 * all sub tab activity should be derived from this class
 * 
 */
public abstract class AbstractEmbededActivity extends Activity implements
		CallbackBridge {

	/** indicate whether we are in embed or standalone mode */
	private StateRequester host;
	/** settings */
	protected Settings settings;
	/** Observer manager */
	private ListenerRegistry observers;
	private ChangeObserverGroup contentObserver;

	public AbstractEmbededActivity() {
	}

	protected abstract Settings createSettings(String profile);

	/**
	 * @return true if we are running under an tab activity embedded by our main
	 *         activity.
	 */
	private boolean isEmbedded() {
		// The host is set only in onCreate, when a parent activity exists, and onDestroy clears
		// it, so after destroy this reports standalone mode.
		return host != null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 2001, 2011, 2021 and 2031 count as handled; any other code returns false so the
		// caller can pass the message on.
		boolean handled = true;

		switch (msg.what) {

		case 2001: {
			// handled, nothing else to do
			break;
		}

		case 2011: {
			// handled, nothing else to do
			break;
		}

		case 2021: {
			// ask tab to register uris
			msg.obj = getWatchedIds();
			break;
		}

		case 2031: {
			// update configuration
			onResult(msg.arg1, msg.peekData());
			break;
		}

		default: {
			handled = false;
		}

		}

		return handled;
	}

	/**
	 * called by {@link #handleMessage(android.os.Message)} when there is an
	 * update on configuration,or settings.
	 * 
	 * @param event
	 *            type of event
	 * @param data
	 *            data associated by the event
	 */
	@Override
	public void onResult(int event, Object data) {

		if (data != null) {
			// new setting will be returned from sub activities.
			Settings.load(settings, (Bundle) data);
		}

		// Events 1 and 501 drop the shared group cache so contacts are read again. 501 is the id
		// onCreate registers for the contacts URI. This happens only outside the main category.
		if (event == 1 || event == 501) {
			if (!AppCategory.isMainCategory(this)) {
				// making sure contact information is reloaded.
				GroupRegistry.getInstance().clear();
			}
		}
	}

	/**
	 * define the ids to be watched. update will be notified with the same id.
	 * <p>
	 * if no id need to be registered, null should be returned.
	 * </p>
	 * 
	 * @return ids to be watched, null if nothing to be watched.
	 */
	abstract public int[] getWatchedIds();

	/**
	 * Configuration of local ui, the result is handled in
	 * {@link #onActivityResult}.
	 */
	final public void openSettings() {
		// The default getSettingClass returns null, so this throws unless a subclass overrides it.
		Class<?> templateClass = getSettingClass();

		if (templateClass == null) {
			throw new RuntimeException("No setting class specified");
		}

		// The profile matches the one passed to createSettings in onCreate, so the setting screen
		// edits the same set of settings.
		String profile = isEmbedded() ? "embed" : "alone";

		Intent i = new Intent();
		i.setClass(this, SettingActivity.class);
		Bundle b = new Bundle();
		// The current values are copied into the extras so the setting screen starts from them.
		settings.writeTo(b);

		i.putExtras(b);
		i.putExtra("templateClass", templateClass.getCanonicalName());
		i.putExtra("profile", profile);
		// 10001 must match the request code checked in onActivityResult.
		startActivityForResult(i, 10001);
	}

	/**
	 * called from {@link #openSettings} ,to get a template class name.
	 * 
	 * This template will be used to initialize the app settings.
	 * 
	 * @return template class name, or null to disable local configuration
	 */
	protected Class<?> getSettingClass() {
		return null;
	}

	final public void requestRefresh() {
		// In standalone mode there is no host to notify, so the request is dropped.
		if (isEmbedded()) {
			// notify main activity to update
			host.sendRefresh();
		}
	}

	/**
	 * Open the Options Menu for this sub tab
	 */
	public void showOptionsMenu() {
		OptionMenu menuCreator = new OptionMenu(this);
		menuCreator.createDialog().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK answer to openSettings is handled. A cancelled setting screen leaves
		// the settings as they are.
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			// setting activity is returned.
			Bundle b = data.getExtras();
			// get changes
			int[] changes = b.getIntArray("changes");
			if (changes != null) {
				if (changes.length != 1 && changes[0] != 600) {
					throw new RuntimeException(
							"Should only return local setting change here");
				}

				// Restore comes before onResult so the handler sees the new values. onResult gets
				// null data so the bundle is not loaded a second time.
				settings.restore(b);
				onResult(changes[0], null);
				// save the new settings
				SharedPreferences.Editor preference = AppUtils
						.getPreferencesEditor(this);
				settings.writeTo(preference);
				preference.commit();
			}
		}
	}

	/**
	 * if embed mode, the main Activity to callback to register sub
	 * tab&acitivty. otherwise, whatever the register acts of sub tab is, not
	 * need of actual operations
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// getParent is non-null only when this runs inside another activity. A parent that is not
		// a StateRequester is wrapped in an ActivityMessenger.
		Activity embed = getParent();
		if (embed != null) {

			if (embed instanceof StateRequester) {
				this.host = (StateRequester) embed;
			} else {
				this.host = new ActivityMessenger(embed);
			}
		}

		if (host == null) {
			// same as in main activity
			settings = createSettings("alone");
		} else {
			settings = createSettings("embed");
		}

		// load settings
		SharedPreferences pref = getSharedPreferences(getPackageName()
				.replace('.', '_'), MODE_PRIVATE);
		// Stored preferences are read first. In embedded mode the host state is loaded over them,
		// so the host's values win.
		settings.readFrom(pref);

		if (host != null) {
			// get all settings from main activity.
			Bundle b = host.requestState();
			Settings.load(settings, b);
			// Only embedded mode takes the theme from settings; standalone mode always applies
			// theme 0.
			AppUtils.applyTheme(settings.keyTheme, this);
		} else {
			AppUtils.applyTheme(0, this);
		}

		int[] ids = getWatchedIds();

		// Content observers are registered only in standalone mode; an embedded activity hands its
		// ids to the host through message 2021. Contact changes arrive as 501 and call log changes
		// as 11.
		if (ids != null && host == null) {
			// this is a dependent activity, run update itself
			observers = new ListenerRegistry();
			contentObserver = new ChangeObserverGroup(observers,
					new Handler(), this);
			contentObserver.registerAll(new Uri[] {
					ContactsContract.Contacts.CONTENT_URI,
					CallLog.Calls.CONTENT_URI }, new int[] { 501, 11 });
			for (int i : ids) {
				observers.addListener(i, this);
			}
		}

		LoggingGate.startSession(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		host = null;
		settings = null;

		// contentObserver is created together with observers, so both are released together.
		if (observers != null) {
			observers.dispose();
			observers = null;
			contentObserver.release();
			contentObserver = null;
		}

		if (!AppCategory.isMainCategory(this)) {
			// release cached contacts to prevent leaking them
			GroupRegistry registry = GroupRegistry.peekInstance();
			// peekInstance may return null, which is checked before clearing.
			if (registry != null) {
				registry.clear();
			}
			// remove reference to ContactPhoto,to prevent leaking contact
			ContactPhotoManager manager = ContactPhotoManager.getInstance();
			if (manager != null) {
				manager.release();
			}
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on Back finishes this activity. A short Back in embedded mode only moves
		// the host task to the background.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptionsMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& getParent() != null) {
			getParent().moveTaskToBack(true);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// save global settings
		SharedPreferences.Editor prefs = AppUtils.getPreferencesEditor(this);
		// Settings are saved on every pause, so changes made while the screen was visible are
		// kept.
		settings.writeTo(prefs);
		prefs.commit();
		LoggingGate.flushSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoggingGate.startSession(this);
	}

}
