package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of the navigation popup menu.
 */
public class NavMenuConfig {
    /**
     * Starts empty and is never null unless replaced.
     */
    private List<NavigtionMenu> navigtionMenu = new ArrayList<>();

    /**
     * Returns the live list; changes to it change this config.
     */
    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        /** 100 = share the page, 200 = share the link. */
        private int id;

        public int getId() {
            return id;
        }
    }
}
