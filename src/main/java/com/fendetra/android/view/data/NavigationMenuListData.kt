/*
 * Builds a fresh tree of navigation menu entries on every call. The tree has three levels:
 * top-level groups, sub-menus inside each group, and optional item lists inside a sub-menu. The
 * value argument chooses the groups. -1 yields all four groups in a fixed order, 0 to 3 each yield
 * one group, and any other value yields an empty list. Each sub-menu and item pairs a label with a
 * key string. Sub-menus that hold an item list have an empty key, and leaf sub-menus get an empty
 * ArrayList.
 */
package com.fendetra.android.view.data

import com.fendetra.android.view.custom.NavigationMenuItems

object NavigationMenuListData {
    fun getData(value: Int): ArrayList<NavigationMenuItems> {

        // A new list is built each time, so callers may change the result without affecting later
        // calls.
        val menuList: ArrayList<NavigationMenuItems> = arrayListOf()

        val certSubMenu: ArrayList<NavigationMenuItems.SubMenu> = arrayListOf()
        val bioSubMenu: ArrayList<NavigationMenuItems.SubMenu> = arrayListOf()
        val cloudSubMenu: ArrayList<NavigationMenuItems.SubMenu> = arrayListOf()
        val moreSubMenu: ArrayList<NavigationMenuItems.SubMenu> = arrayListOf()

        // Every child list is created up front. A list is attached to its parent before it is
        // filled, which works because the parent keeps the same ArrayList reference.
        val certList: ArrayList<NavigationMenuItems.SubMenu.ItemList> = arrayListOf()
        val certList2: ArrayList<NavigationMenuItems.SubMenu.ItemList> = arrayListOf()
        val bioList: ArrayList<NavigationMenuItems.SubMenu.ItemList> = arrayListOf()

        // Value 0 or -1 adds the certificate group. Its sub-menus come in this order: move, apply,
        // issue, manage, guide.
        if (value == -1 || value == 0) {
            menuList.add(NavigationMenuItems("전자 인증", certSubMenu))
            certSubMenu.add(
                    NavigationMenuItems.SubMenu(
                            "인증서 이동",
                            "",
                            certList
                    )
            )
            // These four item keys sit under the "인증서 이동" sub-menu. That sub-menu has an empty key
            // because it only groups them.
            certList.add(NavigationMenuItems.SubMenu.ItemList("PC에서 인증서 가져오기", "menu_cert_pc_from"))
            certList.add(NavigationMenuItems.SubMenu.ItemList("PC로 인증서 내보내기", "menu_cert_pc_to"))
            certList.add(NavigationMenuItems.SubMenu.ItemList("스마트폰에서 인증서 가져오기", "menu_cert_phone_from"))
            certList.add(NavigationMenuItems.SubMenu.ItemList("스마트폰으로 인증서 내보내기", "menu_cert_phone_to"))

            // An empty ArrayList marks a leaf sub-menu with no items under it.
            certSubMenu.add(NavigationMenuItems.SubMenu("인증서 신청", "menu_cert_apply", ArrayList()))
            certSubMenu.add(NavigationMenuItems.SubMenu("인증서 발급", "", certList2))
            // certList2 is a second item list, so the issue items stay separate from the move
            // items in certList.
            certList2.add(NavigationMenuItems.SubMenu.ItemList("인증서 발급/재발급", "menu_cert_issue"))
            certList2.add(NavigationMenuItems.SubMenu.ItemList("인증서 갱신", "menu_cert_renewal"))
            certList2.add(NavigationMenuItems.SubMenu.ItemList("인증서 폐지", "menu_cert_abolition"))
            certSubMenu.add(NavigationMenuItems.SubMenu("인증서 관리", "menu_cert_manage", ArrayList()))
            certSubMenu.add(NavigationMenuItems.SubMenu("인증서 이용안내", "menu_cert_guide", ArrayList()))
        }

        // Value 1 or -1 adds the bio group: one leaf sub-menu, then a guide sub-menu holding two
        // items.
        if (value == -1 || value == 1) {
            menuList.add(NavigationMenuItems("바이오 인증", bioSubMenu))
            bioSubMenu.add(NavigationMenuItems.SubMenu("PC와 연결", "menu_pc_connect", ArrayList()))
            bioSubMenu.add(
                    NavigationMenuItems.SubMenu(
                            "바이오 인증 이용안내",
                            "",
                            bioList
                    )
            )
            bioList.add(NavigationMenuItems.SubMenu.ItemList("바이오 인증 서비스 (FIDO)", "menu_fido_guide"))
            bioList.add(NavigationMenuItems.SubMenu.ItemList("간편 인증 서비스 (K-FIDO)", "menu_kfido_guide"))
        }

        // Value 2 or -1 adds the cloud group with a single leaf sub-menu.
        if (value == -1 || value == 2) {
            menuList.add(NavigationMenuItems("클라우드 사인", cloudSubMenu))
            cloudSubMenu.add(NavigationMenuItems.SubMenu("클라우드 사인 이용안내", "menu_cloud_guide", ArrayList()))
        }


        // Value 3 or -1 adds the "more" group. It has five leaf sub-menus and no item lists.
        if (value == -1 || value == 3) {
            menuList.add(NavigationMenuItems("더보기", moreSubMenu))
            moreSubMenu.add(NavigationMenuItems.SubMenu("고객센터", "menu_more_customer_service", ArrayList()))
            moreSubMenu.add(NavigationMenuItems.SubMenu("개인정보 처리방침", "menu_more_personal_info_policy", ArrayList()))
            moreSubMenu.add(NavigationMenuItems.SubMenu("Open Source License", "menu_more_open_source_license", ArrayList()))
            moreSubMenu.add(NavigationMenuItems.SubMenu("SNS 정보", "menu_more_sns_info", ArrayList()))
            moreSubMenu.add(NavigationMenuItems.SubMenu("버전 확인", "menu_more_version_info", ArrayList()))
        }

        // With value -1 the groups are returned in the order cert, bio, cloud, more, because the
        // if blocks run in that order.
        return menuList
    }

}
