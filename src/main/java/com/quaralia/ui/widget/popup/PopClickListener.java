/*
 * Callback receiving the zero-based position of the tapped PopMenu row.
 */
package com.quaralia.ui.widget.popup;

/**
 * 弹出菜单项点击
 */
public interface PopClickListener {
    void onClick(int position);
}
