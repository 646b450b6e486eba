/*
 * Plain mutable holder for a menu entry's name, id and expand and child flags.
 */
package com.fendetra.android.view.custom

class NavigationMenuInfo {
    var name: String? = null
    var id: String? = null
    var isExpand: Boolean = false
    var isChild: Boolean = false
}
