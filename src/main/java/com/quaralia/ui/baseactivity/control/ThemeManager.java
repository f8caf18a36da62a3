/*
 * Keeps a process-wide list of navigation-bar themes behind a lazily created singleton.
 * getCurrentTheme returns the list's first entry, or, while the list is empty, a default theme
 * with only its id set.
 */
package com.quaralia.ui.baseactivity.control;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏主题：当前主题为最先加入的主题，未加入时为白底默认主题
 */
public class ThemeManager {
    private static ThemeManager instance;

    private final List<ThemeBean> themes = new ArrayList<>();
    private final ThemeBean defaultTheme = new ThemeBean();

    private ThemeManager() {
        defaultTheme.themeId = "theme_default";
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * 加入主题，themeId 相同的原位替换
     */
    public void addThemes(List<ThemeBean> list) {
        // Each incoming theme is matched by themeId against the stored themes. A match is replaced
        // at its index, which keeps the list order and so the current theme. If several stored
        // themes share the id, the last one is replaced, and a theme with a null id never matches
        // and is appended.
        for (ThemeBean bean : list) {
            int index = -1;
            for (int i = 0; i < themes.size(); i++) {
                if (themes.get(i).themeId != null && themes.get(i).themeId.equals(bean.themeId)) {
                    index = i;
                }
            }
            if (index >= 0) {
                themes.set(index, bean);
            } else {
                themes.add(bean);
            }
        }
    }

    public ThemeBean getCurrentTheme() {
        return themes.isEmpty() ? defaultTheme : themes.get(0);
    }
}
