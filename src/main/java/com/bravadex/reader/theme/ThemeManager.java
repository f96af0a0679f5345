/*
 * Holds the reader's fixed set of colour palettes: one dark palette and four day palettes keyed 1
 * to 4. Every getter returns an Android R.color resource id, which has to be resolved, for example
 * with ContextCompat.getColor, before it can be used as a colour. getTheme picks a palette by a
 * background number, and DEFAULT_THEME_PROVIDER exposes the same objects as day theme, night theme
 * and full map. Each palette's getBackgroundColor returns its own key, with 0 for the dark one, so
 * passing that value back to getTheme yields the same palette. All state is static and is filled
 * during class initialisation.
 */
package com.bravadex.reader.theme;

import com.bravadex.tmreader.reader.theme.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.reader.theme.ThemeProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThemeManager {

    /**
     * This provider is initialised before DARK_THEME and THEME_MAP, which are declared further
     * down. It works only because its methods read those fields when called, so none of them may
     * be called from a static initialiser placed above those fields.
     */
    public static final ThemeProvider DEFAULT_THEME_PROVIDER = new ThemeProvider() {
        @Override
        public ThemePalette getDayTheme() {
            // The day theme is the palette stored under key 1, which the static block below always
            // inserts, so this is not null after class initialisation.
            return THEME_MAP.get(1);
        }

        @Override
        public ThemePalette getNightTheme() {
            // The night theme is DARK_THEME, which is kept outside THEME_MAP.
            return DARK_THEME;
        }

        @Override
        public Map<Integer, ThemePalette> getThemeMap() {
            // This returns the map field itself, so a caller that modifies the result also changes
            // what getTheme resolves.
            return THEME_MAP;
        }
    };

    /**
     * In every palette the getters come in pairs: a plain colour resource, then the selector
     * resource for the same slot. The pairs are text/title for c1, subtext/divider for c3,
     * shadow/highlight for c4, link/icon for c5, button/border for c7, hint/selection for c8 and
     * tint/accent for c12. getProgressColor uses c11 and has no selector partner.
     */
    private static final ThemePalette DARK_THEME = new ThemePalette() {
        @Override
        public int getTextColor() {
            return R.color.theme_dark_c1_highlight;
        }

        @Override
        public int getTitleColor() {
            return R.color.theme_c1_highlight_selector_dark;
        }

        @Override
        public int getSubTextColor() {
            return R.color.theme_dark_c3_text1;
        }

        @Override
        public int getDividerColor() {
            return R.color.theme_c3_text1_selector_dark;
        }

        @Override
        public int getShadowColor() {
            return R.color.theme_dark_c4_text2;
        }

        @Override
        public int getHighlightColor() {
            return R.color.theme_c4_text2_selector_dark;
        }

        @Override
        public int getLinkColor() {
            return R.color.theme_dark_c5_text3;
        }

        @Override
        public int getIconColor() {
            return R.color.theme_c5_text3_selector_dark;
        }

        @Override
        public int getButtonColor() {
            return R.color.theme_dark_c7_line;
        }

        @Override
        public int getBorderColor() {
            return R.color.theme_c7_line_selector_dark;
        }

        @Override
        public int getHintColor() {
            return R.color.theme_dark_c8_bar;
        }

        @Override
        public int getSelectionColor() {
            return R.color.theme_c8_bar_selector_dark;
        }

        @Override
        public int getProgressColor() {
            return R.color.theme_dark_c11_main;
        }

        @Override
        public int getTintColor() {
            return R.color.theme_dark_c12_panel;
        }

        @Override
        public int getAccentColor() {
            return R.color.theme_c12_panel_selector_dark;
        }

        @Override
        public int getBackgroundColor() {
            // 0 is the background number that getTheme maps to this dark palette.
            return 0;
        }
    };


    /**
     * A LinkedHashMap keeps insertion order, so iterating getThemeMap yields the keys 1, 2, 3, 4
     * in that order.
     */
    private static final LinkedHashMap<Integer, ThemePalette> THEME_MAP = new LinkedHashMap<>();

    static {
        // Key 1 is the day palette and also the fallback for unknown background numbers.
        THEME_MAP.put(1, new ThemePalette() {

            @Override
            public int getTextColor() {
                return R.color.theme_white_c1_highlight;
            }

            @Override
            public int getTitleColor() {
                return R.color.theme_c1_highlight_selector_white;
            }

            @Override
            public int getSubTextColor() {
                return R.color.theme_white_c3_text1;
            }

            @Override
            public int getDividerColor() {
                return R.color.theme_c3_text1_selector_white;
            }

            @Override
            public int getShadowColor() {
                return R.color.theme_white_c4_text2;
            }

            @Override
            public int getHighlightColor() {
                return R.color.theme_c4_text2_selector_white;
            }

            @Override
            public int getLinkColor() {
                return R.color.theme_white_c5_text3;
            }

            @Override
            public int getIconColor() {
                return R.color.theme_c5_text3_selector_white;
            }

            @Override
            public int getButtonColor() {
                return R.color.theme_white_c7_line;
            }

            @Override
            public int getBorderColor() {
                return R.color.theme_c7_line_selector_white;
            }

            @Override
            public int getHintColor() {
                return R.color.theme_white_c8_bar;
            }

            @Override
            public int getSelectionColor() {
                return R.color.theme_c8_bar_selector_white;
            }

            @Override
            public int getProgressColor() {
                return R.color.theme_white_c11_main;
            }

            @Override
            public int getTintColor() {
                return R.color.theme_white_c12_panel;
            }

            @Override
            public int getAccentColor() {
                return R.color.theme_c12_panel_selector_white;
            }

            // Returning the map key lets a stored background number round-trip through getTheme.
            // The other three palettes follow the same rule.
            @Override
            public int getBackgroundColor() {
                return 1;
            }
        });

        // Key 2 uses the same slot layout with the yellow resources.
        THEME_MAP.put(2, new ThemePalette() {

            @Override
            public int getTextColor() {
                return R.color.theme_yellow_c1_highlight;
            }

            @Override
            public int getTitleColor() {
                return R.color.theme_c1_highlight_selector_yellow;
            }

            @Override
            public int getSubTextColor() {
                return R.color.theme_yellow_c3_text1;
            }

            @Override
            public int getDividerColor() {
                return R.color.theme_c3_text1_selector_yellow;
            }

            @Override
            public int getShadowColor() {
                return R.color.theme_yellow_c4_text2;
            }

            @Override
            public int getHighlightColor() {
                return R.color.theme_c4_text2_selector_yellow;
            }

            @Override
            public int getLinkColor() {
                return R.color.theme_yellow_c5_text3;
            }

            @Override
            public int getIconColor() {
                return R.color.theme_c5_text3_selector_yellow;
            }

            @Override
            public int getButtonColor() {
                return R.color.theme_yellow_c7_line;
            }

            @Override
            public int getBorderColor() {
                return R.color.theme_c7_line_selector_yellow;
            }

            @Override
            public int getHintColor() {
                return R.color.theme_yellow_c8_bar;
            }

            @Override
            public int getSelectionColor() {
                return R.color.theme_c8_bar_selector_yellow;
            }

            @Override
            public int getProgressColor() {
                return R.color.theme_yellow_c11_main;
            }

            @Override
            public int getTintColor() {
                return R.color.theme_yellow_c12_panel;
            }

            @Override
            public int getAccentColor() {
                return R.color.theme_c12_panel_selector_yellow;
            }

            @Override
            public int getBackgroundColor() {
                return 2;
            }
        });

        // Key 3 uses the same slot layout with the blue resources.
        THEME_MAP.put(3, new ThemePalette() {

            @Override
            public int getTextColor() {
                return R.color.theme_blue_c1_highlight;
            }

            @Override
            public int getTitleColor() {
                return R.color.theme_c1_highlight_selector_blue;
            }

            @Override
            public int getSubTextColor() {
                return R.color.theme_blue_c3_text1;
            }

            @Override
            public int getDividerColor() {
                return R.color.theme_c3_text1_selector_blue;
            }

            @Override
            public int getShadowColor() {
                return R.color.theme_blue_c4_text2;
            }

            @Override
            public int getHighlightColor() {
                return R.color.theme_c4_text2_selector_blue;
            }

            @Override
            public int getLinkColor() {
                return R.color.theme_blue_c5_text3;
            }

            @Override
            public int getIconColor() {
                return R.color.theme_c5_text3_selector_blue;
            }

            @Override
            public int getButtonColor() {
                return R.color.theme_blue_c7_line;
            }

            @Override
            public int getBorderColor() {
                return R.color.theme_c7_line_selector_blue;
            }

            @Override
            public int getHintColor() {
                return R.color.theme_blue_c8_bar;
            }

            @Override
            public int getSelectionColor() {
                return R.color.theme_c8_bar_selector_blue;
            }

            @Override
            public int getProgressColor() {
                return R.color.theme_blue_c11_main;
            }

            @Override
            public int getTintColor() {
                return R.color.theme_blue_c12_panel;
            }

            @Override
            public int getAccentColor() {
                return R.color.theme_c12_panel_selector_blue;
            }

            @Override
            public int getBackgroundColor() {
                return 3;
            }
        });

        // Key 4 uses the same slot layout with the black resources.
        THEME_MAP.put(4, new ThemePalette() {

            @Override
            public int getTextColor() {
                return R.color.theme_black_c1_highlight;
            }

            @Override
            public int getTitleColor() {
                return R.color.theme_c1_highlight_selector_black;
            }

            @Override
            public int getSubTextColor() {
                return R.color.theme_black_c3_text1;
            }

            @Override
            public int getDividerColor() {
                return R.color.theme_c3_text1_selector_black;
            }

            @Override
            public int getShadowColor() {
                return R.color.theme_black_c4_text2;
            }

            @Override
            public int getHighlightColor() {
                return R.color.theme_c4_text2_selector_black;
            }

            @Override
            public int getLinkColor() {
                return R.color.theme_black_c5_text3;
            }

            @Override
            public int getIconColor() {
                return R.color.theme_c5_text3_selector_black;
            }

            @Override
            public int getButtonColor() {
                return R.color.theme_black_c7_line;
            }

            @Override
            public int getBorderColor() {
                return R.color.theme_c7_line_selector_black;
            }

            @Override
            public int getHintColor() {
                return R.color.theme_black_c8_bar;
            }

            @Override
            public int getSelectionColor() {
                return R.color.theme_c8_bar_selector_black;
            }

            @Override
            public int getProgressColor() {
                return R.color.theme_black_c11_main;
            }

            @Override
            public int getTintColor() {
                return R.color.theme_black_c12_panel;
            }

            @Override
            public int getAccentColor() {
                return R.color.theme_c12_panel_selector_black;
            }

            @Override
            public int getBackgroundColor() {
                return 4;
            }
        });
    }

    /**
     * Resolves a background number to a palette. 0 gives the dark palette, and 1 to 4 give the
     * matching map entry. Any other value, for example 7 or -1, falls back to the key-1 day
     * palette, so the result is never null.
     */
    public static ThemePalette getTheme(int background) {
        // 0 is checked first because it is not a key in THEME_MAP.
        if (background == 0) {
            return DARK_THEME;
        }
        ThemePalette themePalette = THEME_MAP.get(background);
        // A missing key falls back to the day theme through the provider rather than by reading
        // key 1 directly, so both paths return the same object.
        if (themePalette == null) {
            themePalette = DEFAULT_THEME_PROVIDER.getDayTheme();
        }
        return themePalette;
    }

}
