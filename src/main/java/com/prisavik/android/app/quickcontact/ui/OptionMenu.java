/*
 * Builds a bottom-anchored dialog with a grid of icon items and routes item clicks. Items are
 * added with addItem before createDialog, which hands the three lists to a MenuAdapter. onClick
 * offers the item's tag to the optional MenuListener first, falls back to built-in actions for
 * known string ids, and then dismisses the dialog created last.
 */
package com.prisavik.android.app.quickcontact.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.prisavik.android.app.quickcontact.util.ContactActions;
import com.prisavik.android.app.quickcontact.activity.AbstractEmbededActivity;
import com.prisavik.android.app.quickcontact.activity.PluginListActivity;
import com.prisavik.android.app.util.UiUtils;
import com.yang.android.ansta.R;

import java.util.ArrayList;

/**
 * Option menu shown in the main/about activity of the app
 * 
 */
public final class OptionMenu implements android.view.View.OnClickListener {

	private MenuAdapter adapter;
	private Dialog dialog;
	/** ResourceId Arrays **/

	private ArrayList labels;
	private ArrayList icons;
	private ArrayList tags;
	
	Activity activity;
	private MenuListener listener;

	public OptionMenu(Activity activity) {
		this(activity, null);
	}
	
	public OptionMenu(Activity activity,  MenuListener listener) {
		this.listener = listener;
		this.activity = activity;

		this.labels = new ArrayList();
		this.icons = new ArrayList();
		this.tags = new ArrayList();
		
		if(this.listener != null) {
		  // The menu is attached before buildMenu runs so the listener can reach it through
		  // getMenu, for example to add items.
		  this.listener.setMenu(this);
		  if(this.listener.buildMenu()){
		    return;
		  }
		}

	}
	
	public final Dialog createDialog() {
		Dialog dialog = new Dialog(this.activity);
		// Android needs window features requested before content is set, so this precedes
		// setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		dialog.setCanceledOnTouchOutside(true);

		// With no items no content view is set and the dialog opens empty.
		if (icons.size() != 0) {
			dialog.setContentView(R.layout.option_menu_container);

			GridView root = (GridView) dialog.findViewById(R.id.root);
			// Columns are the item count capped at 3: two items give two columns, five give three
			// columns over two rows.
			if (icons.size() < 3)
				root.setNumColumns(icons.size());
			else
				root.setNumColumns(3);

			adapter = new MenuAdapter(this, icons, labels, tags, this);
			root.setAdapter(adapter);

		}

		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		attrs.gravity = Gravity.BOTTOM;

		// Moves the window up from the bottom edge by this many pixels.
		attrs.y = 100;

		// Kept so onClick can dismiss it; onClick therefore relies on createDialog having run.
		this.dialog = dialog;
		return dialog;
	}

	/**
	 * Add a item to option menu. Must be called after the object is created
	 * and before createDialog();
	 * 
	 * @param label - int resource description Id
	 * @param drawable - int resource Icon Id
	 * @param response - int resource Id, passed to Listener of the application
	 */
	public final void addItem(int label, int drawable, int response) {
		this.icons.add(drawable);
		this.labels.add(label);
		this.tags.add(response);
	}


	@Override
	public final void onClick(View inView) {
		// The tag is the response id that MenuAdapter set on the clicked item view.
		int tag = (Integer) inView.getTag();

		boolean handled = false;

		if(listener != null) {
		  handled = listener.onMenuItemClicked(tag);
		}
		
		if(!handled){
  		// Runs only when no listener handled the tag; unknown tags reach the default case and only
  		// close the dialog.
  		switch (tag) {

    		case R.string.dialog_about:
    		  UiUtils.startActivity(PluginListActivity.class, activity);
    			break;
    		case R.string.setting_title_global:
    		  // Both settings items work only inside an AbstractEmbededActivity; in any other
    		  // activity the click throws.
    		  if(activity instanceof AbstractEmbededActivity){
    		    ((AbstractEmbededActivity)activity).requestRefresh();
    		  } else {
            throw new RuntimeException("Unhandled global setting request, should not add this menu in the first place");
    		  }
    			break;
    		case R.string.dialog_setting_local:
          if(activity instanceof AbstractEmbededActivity){
            ((AbstractEmbededActivity)activity).openSettings();
          } else {
            throw new RuntimeException("Unhandled local setting request, should not add this menu in the first place");
          }
    			break;
    		case R.string.dialog_add_contact:
    		  ContactActions.openNewContact(activity);
    			break;
    		default:
    		  break;
  		}
    }

		this.dialog.dismiss();
	}
	

}
