/*
 * A fixed registry of 16 color themes. Each entry holds the light and dark activity styles, their
 * NoContextual variants, and the primary and primary-dark colors. The list position of an entry is
 * the theme id saved in preferences and read by PDApplication, and it also matches the grid
 * positions in ThemeDialog.
 */
package com.midevik.notepad.util;

import com.midevik.notepad.R;

import java.util.ArrayList;

public class ThemeStyle {

    /**
     * Built once, by an anonymous ArrayList subclass whose initializer adds the entries when the
     * class first loads. Stored ids point by position, so reordering, inserting or removing
     * entries changes which theme an existing saved id means: 0 is Orange, 10 is LightBlue, 15 is
     * Gray. resolveColor runs here through PDApplication, so this class must not be touched before
     * PDApplication.onCreate has set its instance. Colors are resolved a single time for the whole
     * process.
     */
    public static ArrayList<ThemeStyle> themes = new ArrayList<ThemeStyle>(){
        {
            //Orange
            add(new ThemeStyle(R.style.AppThemeOrangeLight,
                    R.style.AppThemeOrangeDark,
                    R.style.AppThemeOrangeLightNoContextual,
                    R.style.AppThemeOrangeDarkNoContextual,
                    resolveColor(R.color.orange),
                    resolveColor(R.color.orange_dark)));

            //DeepOrange
            add(new ThemeStyle(R.style.AppThemeDeepOrangeLight,
                    R.style.AppThemeDeepOrangeDark,
                    R.style.AppThemeDeepOrangeLightNoContextual,
                    R.style.AppThemeDeepOrangeDarkNoContextual,
                    resolveColor(R.color.deep_orange),
                    resolveColor(R.color.deep_orange_dark)));

            //Red
            add(new ThemeStyle(R.style.AppThemeRedLight,
                    R.style.AppThemeRedDark,
                    R.style.AppThemeRedLightNoContextual,
                    R.style.AppThemeRedDarkNoContextual,
                    resolveColor(R.color.red),
                    resolveColor(R.color.red_dark)));

            //LightRed
            add(new ThemeStyle(R.style.AppThemeLightRedLight,
                    R.style.AppThemeLightRedDark,
                    R.style.AppThemeLightRedLightNoContextual,
                    R.style.AppThemeLightRedDarkNoContextual,
                    resolveColor(R.color.light_red),
                    resolveColor(R.color.light_red_dark)));

            //Pink
            add(new ThemeStyle(R.style.AppThemePinkLight,
                    R.style.AppThemePinkDark,
                    R.style.AppThemePinkLightNoContextual,
                    R.style.AppThemePinkDarkNoContextual,
                    resolveColor(R.color.pink),
                    resolveColor(R.color.pink_dark)));

            //Purple
            add(new ThemeStyle(R.style.AppThemePurpleLight,
                    R.style.AppThemePurpleDark,
                    R.style.AppThemePurpleLightNoContextual,
                    R.style.AppThemePurpleDarkNoContextual,
                    resolveColor(R.color.purple),
                    resolveColor(R.color.purple_dark)));

            //DeepPurple
            add(new ThemeStyle(R.style.AppThemeDeepPurpleLight,
                    R.style.AppThemeDeepPurpleDark,
                    R.style.AppThemeDeepPurpleLightNoContextual,
                    R.style.AppThemeDeepPurpleDarkNoContextual,
                    resolveColor(R.color.deep_purple),
                    resolveColor(R.color.deep_purple_dark)));

            //Indigo
            add(new ThemeStyle(R.style.AppThemeIndigoLight,
                    R.style.AppThemeIndigoDark,
                    R.style.AppThemeIndigoLightNoContextual,
                    R.style.AppThemeIndigoDarkNoContextual,
                    resolveColor(R.color.indigo),
                    resolveColor(R.color.indigo_dark)));

            //Green
            add(new ThemeStyle(R.style.AppThemeGreenLight,
                    R.style.AppThemeGreenDark,
                    R.style.AppThemeGreenLightNoContextual,
                    R.style.AppThemeGreenDarkNoContextual,
                    resolveColor(R.color.green),
                    resolveColor(R.color.green_dark)));

            //Teal
            add(new ThemeStyle(R.style.AppThemeTealLight,
                    R.style.AppThemeTealDark,
                    R.style.AppThemeTealLightNoContextual,
                    R.style.AppThemeTealDarkNoContextual,
                    resolveColor(R.color.teal),
                    resolveColor(R.color.teal_dark)));

            //LightBlue
            add(new ThemeStyle(R.style.AppThemeLightBlueLight,
                    R.style.AppThemeLightBlueDark,
                    R.style.AppThemeLightBlueLightNoContextual,
                    R.style.AppThemeLightBlueDarkNoContextual,
                    resolveColor(R.color.light_blue),
                    resolveColor(R.color.light_blue_dark)));

            //Blue
            add(new ThemeStyle(R.style.AppThemeBlueLight,
                    R.style.AppThemeBlueDark,
                    R.style.AppThemeBlueLightNoContextual,
                    R.style.AppThemeBlueDarkNoContextual,
                    resolveColor(R.color.blue),
                    resolveColor(R.color.blue_dark)));

            //DeepBlue
            add(new ThemeStyle(R.style.AppThemeDeepBlueLight,
                    R.style.AppThemeDeepBlueDark,
                    R.style.AppThemeDeepBlueLightNoContextual,
                    R.style.AppThemeDeepBlueDarkNoContextual,
                    resolveColor(R.color.deep_blue),
                    resolveColor(R.color.deep_blue_dark)));

            //Brown
            add(new ThemeStyle(R.style.AppThemeBrownLight,
                    R.style.AppThemeBrownDark,
                    R.style.AppThemeBrownLightNoContextual,
                    R.style.AppThemeBrownDarkNoContextual,
                    resolveColor(R.color.brown),
                    resolveColor(R.color.brown_dark)));

            //BlueGray
            add(new ThemeStyle(R.style.AppThemeBlueGrayLight,
                    R.style.AppThemeBlueGrayDark,
                    R.style.AppThemeBlueGrayLightNoContextual,
                    R.style.AppThemeBlueGrayDarkNoContextual,
                    resolveColor(R.color.blue_gray),
                    resolveColor(R.color.blue_gray_dark)));

            //Gray
            add(new ThemeStyle(R.style.AppThemeGrayLight,
                    R.style.AppThemeGrayDark,
                    R.style.AppThemeGrayLightNoContextual,
                    R.style.AppThemeGrayDarkNoContextual,
                    resolveColor(R.color.gray),
                    resolveColor(R.color.gray_dark)));
        }
    };

    /**
     * The style resource that applyTheme sets when light_dark is 1.
     */
    public final int styleLight;
    /**
     * The style resource that applyTheme sets for any other light_dark value.
     */
    public final int styleDark;
    /**
     * A resolved ARGB color value, not a resource id. setupToolbar uses it as the toolbar
     * background.
     */
    public final int colorPrimary;
    /**
     * The darker companion color, resolved to an ARGB value the same way as colorPrimary.
     */
    public final int colorPrimaryDark;
    /**
     * Set by applyThemeNoActionMode when light_dark is not 1.
     */
    public final int styleDarkNoContextual;
    /**
     * Set by applyThemeNoActionMode when light_dark is 1.
     */
    public final int styleLightNoContextual;

    /**
     * The parameter order differs from the field declaration order. It is light, dark, light
     * NoContextual, dark NoContextual, primary color, dark color, and every entry in the list
     * passes its arguments in this order. Private, so the list above is the only source of
     * instances.
     */
    private ThemeStyle(int styleLight , int styleDark , int styleLightNoContextual, int styleDarkNoContextual, int colorPrimary, int colorPrimaryDark) {
        this.styleLight = styleLight;
        this.styleDark = styleDark;
        this.styleLightNoContextual = styleLightNoContextual;
        this.styleDarkNoContextual = styleDarkNoContextual;
        this.colorPrimary = colorPrimary;
        this.colorPrimaryDark = colorPrimaryDark;
    }

    /**
     * Turns a color resource id into a color value through the application context. Because it is
     * called only while the list is built, the values are fixed when the class first loads and are
     * not read again later.
     */
    private static int resolveColor(int colorId) {
        return PDApplication.getColorCompat(colorId);
    }

}
