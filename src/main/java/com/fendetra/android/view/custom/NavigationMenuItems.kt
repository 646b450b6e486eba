package com.fendetra.android.view.custom

/**
 * Three-level menu tree: a menu holds sub-menus, and each sub-menu holds items.
 */
class NavigationMenuItems(
    var menuName: String?,
    /**
     * The stored list itself, so changes by the caller show up here.
     */
    var subMenuList: ArrayList<SubMenu>?
) {

    /**
     * The item list may be null until itemListArray is set.
     */
    class SubMenu(
        var subMenuName: String?,
        var subMenuId: String?,
        var itemListArray: ArrayList<ItemList>?
    ) {
        class ItemList(
            var itemName: String?,
            var itemId: String?
        )
    }
}
