package com.fendetra.android.view.custom

/**
 * Three-level menu tree: a menu holds sub-menus, and each sub-menu holds items.
 */
class NavigationMenuItems(
    var menuName: String?,
    private var mSubMenuList: ArrayList<SubMenu>?
) {
    /**
     * Returns the stored list itself, so changes by the caller show up here.
     */
    fun getSubMenuList(): ArrayList<SubMenu>? = mSubMenuList

    fun setSubMenuList(mSubMenuList: ArrayList<SubMenu>) {
        this.mSubMenuList = mSubMenuList
    }

    /**
     * The item list may be null until setItemListArray is called.
     */
    class SubMenu(
        var subMenuName: String?,
        var subMenuId: String?,
        private var mItemListArray: ArrayList<ItemList>?
    ) {
        fun getItemListArray(): ArrayList<ItemList>? = mItemListArray

        fun setItemListArray(itemListArray: ArrayList<ItemList>) {
            mItemListArray = itemListArray
        }

        class ItemList(
            var itemName: String?,
            var itemId: String?
        )
    }
}
