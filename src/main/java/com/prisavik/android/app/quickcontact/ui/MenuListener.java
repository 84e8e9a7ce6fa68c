package com.prisavik.android.app.quickcontact.ui;

/**
 * When user clicked on an Item, this listener has 1 chance to use the menu. It should check if the active menu is the one we want to handle, if yes, handle.
 */
public class MenuListener {

  private OptionMenu menu;
  
  public final void setMenu(OptionMenu menu){
    this.menu = menu;
  }
  /**
   * Both hooks return false by default, so a plain MenuListener leaves every click to OptionMenu.
   */
  public boolean buildMenu() {
    return false;
  }

  /**
   * Called when a menu item is clicked.
   * @param resId - the tag of the clicked item
   * @return true if the click was handled here
   */
  public boolean onMenuItemClicked(int resId) {
    return false;
  }
  
  public final OptionMenu getMenu(){
    return this.menu;
  }

}
