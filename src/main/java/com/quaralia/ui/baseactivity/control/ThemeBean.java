package com.quaralia.ui.baseactivity.control;

/**
 * 导航栏主题，0 或 null 表示沿用默认
 */
public class ThemeBean {
    public String themeId;
    /**
     * 导航栏背景色，如 "#FFFFFF"
     */
    public String topbarBackground;
    /**
     * 返回按钮图片资源
     */
    public int topbarBackImage;
    /**
     * 标题文字颜色资源
     */
    public int topbarTitleTextColor;
    /**
     * 右侧文字按钮颜色资源
     */
    public int topbarButtonTextColor;
    /**
     * 主题附带的其他图片资源
     */
    public int otherImage;
    public int otherImage2;
}
