package theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

/**
 * The app's colours for one colour type (the color_type integer resource): the type picks the
 * main colour (blue, green, red, sky blue, yellow; any other type keeps the title bar colour), and
 * the other roles come from it and the colour resources. Shades of the main colour are drawn
 * against each other: the main colour is dark enough for text on a light ground and for white text
 * on it, the light shade is a ground for dark text, the button shade reads with black and with
 * white labels alike, and a pressed button lights up under its dark label. A getter that returns a
 * null Integer leaves the colour the layout gives.
 */
public class ThemeColors {
    public final int colorType;
    public final int mainColor;
    /** A ground for dark text and for buttons in the button shade. */
    public final int lightColor;
    /** The face of a button: black and white labels both read on it. */
    public final int buttonColor;

    public ThemeColors(int colorType) {
        this.colorType = colorType;
        Resources res = CLApplication.instance.getResources();
        int color;
        // Types are matched against the color_type resources, not fixed numbers. A type matching
        // none falls back to the title bar colour, which is still adjusted below.
        if (colorType == res.getInteger(R.integer.color_type_blue)) {
            color = 0xFF1E5AA8;
        } else if (colorType == res.getInteger(R.integer.color_type_green)) {
            color = 0xFF2E7D32;
        } else if (colorType == res.getInteger(R.integer.color_type_red)) {
            color = 0xFFC62828;
        } else if (colorType == res.getInteger(R.integer.color_type_skyBlue)) {
            color = 0xFF0288D1;
        } else if (colorType == res.getInteger(R.integer.color_type_yellow)) {
            color = 0xFFF9A825;
        } else {
            color = color(R.color.title_bar_bg);
        }
        // A colour above luminance 0.1 is darkened to just under it, which gives white text at
        // least 7:1 contrast: (1.0 + 0.05) / (0.1 + 0.05). A colour already at or below 0.1 is
        // kept.
        mainColor = ColorUtils.calculateLuminance(color) > 0.1 ? toLuminance(color, 0.1) : color;
        // At 0.8, black text reaches about 17:1 (0.85 / 0.05), and main-colour text at least 5.6:1
        // (0.85 / 0.15).
        lightColor = toLuminance(mainColor, 0.8);
        // At 0.176, both label colours pass 4.5:1. Black gives 0.226 / 0.05, about 4.5, and white
        // gives 1.05 / 0.226, about 4.6.
        buttonColor = toLuminance(mainColor, 0.176);
    }

    private static int color(int id) {
        return ContextCompat.getColor(CLApplication.instance, id);
    }

    /** The colour blended toward white (or black) just far enough that its luminance reaches the target. */
    private static int toLuminance(int color, double target) {
        // The start fixes the direction: below the target blends toward white, anything else
        // toward black. Each step moves 1/255 further, and the first blend past the target is
        // returned.
        boolean lighter = ColorUtils.calculateLuminance(color) < target;
        for (int i = 0; i < 255; i++) {
            int c = ColorUtils.blendARGB(color, lighter ? Color.WHITE : Color.BLACK, i / 255f);
            if (ColorUtils.calculateLuminance(c) >= target == lighter) return c;
        }
        // Reached only if 254 steps fall short. The full blend is then pure white or black.
        return lighter ? Color.WHITE : Color.BLACK;
    }

    /** The colour with the given alpha (0-255). */
    public int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha, so 0xFF1E5AA8 with 128 gives 0x801E5AA8.
        // Alpha bits above the low eight are lost in the shift.
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    public GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int... colors) {
        return new GradientDrawable(orientation, colors);
    }

    // The main colour: text and marks on a light ground, and grounds for white text.
    public int getMainColor() { return mainColor; }
    public int getAccentColor() { return mainColor; }
    public int getLeftColor() { return mainColor; }
    public int getActiveColor() { return mainColor; }
    public int getHeaderColor() { return mainColor; }
    public int getFrameColor() { return mainColor; }
    public int getNewLabelColor() { return mainColor; }
    public int getUnreadFrameColor() { return mainColor; }
    public int getSelectedTabItemColor() { return mainColor; }
    public int getAlternateColor() { return mainColor; }
    public int getTitleTextColor() { return mainColor; }
    public Integer getButtonColor() { return mainColor; }
    public Integer getNotificationColor() { return mainColor; }

    // The light shade: grounds of dark text.
    public int getThemeColor() { return lightColor; }
    public int getBasicColor() { return lightColor; }
    public int getTintColor() { return lightColor; }

    // Buttons.
    public int getNormalButtonColor() { return buttonColor; }
    public int getButtonBaseColor() { return buttonColor; }
    public int getButtonBackgroundColor() { return buttonColor; }
    /** A pressed button lights up, and its label turns dark. */
    public int getPressedButtonColor() { return toLuminance(mainColor, 0.65); }
    public int getButtonTextColor() { return color(R.color.button_text); }
    public int getAccentTextColor() { return color(R.color.button_text); }
    public int getLabelColor() { return color(R.color.button_text); }
    public int getPressedButtonTextColor() { return color(R.color.pressed_button_text); }
    public int getPressedLabelTextColor() { return color(R.color.pressed_button_text); }
    public Integer getTitleBarColor() { return color(R.color.title_bar_bg); }

    // Tabs: the selected one in the main colour, the others dark grey, a locked one mid grey.
    public int getTabBarColor() { return color(R.color.tab_bar_bg); }
    public Integer getGradientBase() { return color(R.color.tab_bar_bg); }
    public int getTabItemColor() { return color(R.color.tab_item_normal); }
    public int getInactiveColor() { return color(R.color.tab_item_normal); }
    public Integer getSelectedColor() { return color(R.color.tab_item_disabled); }

    // Text and backgrounds of the content.
    public int getTextColor() { return color(R.color.default_text); }
    public Integer getDefaultColor() { return color(R.color.default_text); }
    /** Text on a card in the main colour. */
    public int getDefaultTextColor() { return color(R.color.white); }
    /** Text on a card in its rank colour. */
    public int getMemberTextColor() { return color(R.color.black); }
    public Integer getSectionTextColor() { return color(R.color.white); }
    public int getSubTextColor() { return color(R.color.darkgray); }
    public int getLinkColor() { return color(R.color.link_button); }
    public int getWarningTextColor() { return color(R.color.red_text); }
    /** A pale shade of the warning colour, behind a field's dark text. */
    public int getErrorBackgroundColor() { return ColorUtils.blendARGB(getWarningTextColor(), Color.WHITE, 0.9f); }
    public int getSubBackgroundColor() { return color(R.color.lightgray); }
    public int getUnreadColor() { return color(R.color.row_color_unread); }
    public int getDoneColor() { return color(R.color.gray); }
    public int getUsedColor() { return color(R.color.grayout); }
    public Integer getContentsBackgroundColor() { return color(R.color.fragment_bg); }
    public Integer getBackgroundColor() { return color(R.color.fragment_bg); }
    public Integer getCardBackgroundColor() { return null; }
    public Integer getOverrideColor() { return null; }
    public Integer getOfflinePointColor() { return color(R.color.darkgray); }

    /**
     * The card colour of a member rank: 1/10 bronze, 2/20 silver, 3/30 gold, 4/40 platina; null for
     * others. Each is of the button shade's lightness: the points are drawn in it on white, and the
     * card's black text on it.
     */
    public Integer getRankColor(int rank) {
        if (rank == 1 || rank == 10) return color(R.color.rank_bronze);
        if (rank == 2 || rank == 20) return color(R.color.rank_silver);
        if (rank == 3 || rank == 30) return color(R.color.rank_gold);
        if (rank == 4 || rank == 40) return color(R.color.rank_platina);
        return null;
    }

    public int getRankTextColor(int rank) {
        // Black text only for ranks that have a card colour. Any other rank falls back to white
        // text on the main colour.
        return getRankColor(rank) == null ? getDefaultTextColor() : getMemberTextColor();
    }
}
