/*
 * Declares the contract a presenter fulfils to attach to a MenuBuilder, react to its close and
 * submenu events, expand or collapse item action views, refresh its view, and save and restore
 * state as a Parcelable.
 */
package app.menu;

import android.content.Context;
import android.os.Parcelable;

public interface MenuPresenter {

    void initForMenu(Context context, MenuBuilder menuBuilder);

    void onCloseMenu(MenuBuilder menuBuilder, boolean z);

    int getId();

    boolean flagActionItems();

    Parcelable onSaveInstanceState();

    void onRestoreInstanceState(Parcelable parcelable);

    boolean onSubMenuSelected(SubMenuBuilder subMenuBuilder);

    void setCallback(CertMoveFragmentAlt callback);

    boolean collapseItemActionView(MenuItemHolder menuItemImpl);

    boolean expandItemActionView(MenuItemHolder menuItemImpl);

    void updateMenuView(boolean cleared);
}
