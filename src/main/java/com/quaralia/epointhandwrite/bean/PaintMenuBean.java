/*
 * Mutable state of one paint-menu item: a selected flag, two icon resource ids and text. selected
 * and text can be changed after construction, while the icon ids are set once in the constructor.
 */
package com.quaralia.epointhandwrite.bean;

/**
 * 手写板底部菜单的一项：是否选中、普通和选中时的图标、文字
 */
public class PaintMenuBean {
    private boolean selected;
    private int normalIcon;
    private int selectedIcon;
    private String text;

    public PaintMenuBean(boolean selected, int normalIcon, int selectedIcon, String text) {
        this.selected = selected;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
