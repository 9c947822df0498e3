/*
 * Reply wrapping a list of menu entries; getMenus returns null when the list is absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of POST PublicSubscription/menu.
 */
public class Menus implements Serializable {
    private List<Menu> menus;

    public List<Menu> getMenus() {
        return menus;
    }
}
