/*
 * Holds a title and two icon resource ids and hands them to the flyco tab layout through the
 * CustomTabEntity getters. The fields are public and are read on every getter call.
 */
package com.renrilia.autocharge.models;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * 底部导航的一个标签：标题、选中图标、未选中图标。
 */
public class TabModel implements CustomTabEntity {
    public String title;
    public int selectedIcon;
    public int unselectedIcon;

    public TabModel(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
