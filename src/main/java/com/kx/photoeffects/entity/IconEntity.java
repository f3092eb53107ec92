package com.kx.photoeffects.entity;

/**
 * One effect type (name and its two icons) or one effect item (name, thumbnail, VIP flag).
 */
public class IconEntity {
    public String name, photo;
    public int icon, selectedIcon;
    public boolean isVip;

    public IconEntity() {
    }

    public IconEntity(String name, int icon, int selectedIcon) {
        this.name = name;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }
}
