/*
 * Holds a name, a cover URL and a MenuType.
 */
package com.norvitix.snap.lib.network.models;

public class HomeMenuModel {
    public String name;

    public String coverUrl;


    public MenuType menuType;

    public enum MenuType {

        MyBookmarks(1), Nearby(2), Offers(4), NewRestaurant(6), EditorPick(5);

        private int id;

        private MenuType(int id) {
            this.id = id;
        }

        /**
         * Linear scan on the explicit id, not the ordinal, so 5 gives EditorPick even though it is
         * declared last. An unlisted id such as 3 returns null.
         */
        public static MenuType fromId(int id) {

            for (MenuType type : values()) {
                if (id == type.id)
                    return type;
            }
            return null;
        }
    }

}
