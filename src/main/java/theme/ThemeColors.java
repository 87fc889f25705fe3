package theme;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

/**
 * The app's colours for one colour type (the color_type integer resource): the type picks the
 * main colour (blue, green, red, sky blue, yellow; any other type keeps the title bar colour), and
 * the other roles come from the colour resources. A getter that returns a null Integer leaves the
 * colour the layout gives.
 */
public class ThemeColors {
    public final int colorType;
    public final int mainColor;

    public ThemeColors(int colorType) {
        this.colorType = colorType;
        Resources res = CLApplication.instance.getResources();
        if (colorType == res.getInteger(R.integer.color_type_blue)) {
            mainColor = 0xFF1E5AA8;
        } else if (colorType == res.getInteger(R.integer.color_type_green)) {
            mainColor = 0xFF2E7D32;
        } else if (colorType == res.getInteger(R.integer.color_type_red)) {
            mainColor = 0xFFC62828;
        } else if (colorType == res.getInteger(R.integer.color_type_skyBlue)) {
            mainColor = 0xFF0288D1;
        } else if (colorType == res.getInteger(R.integer.color_type_yellow)) {
            mainColor = 0xFFF9A825;
        } else {
            mainColor = color(R.color.title_bar_bg);
        }
    }

    private static int color(int id) {
        return ContextCompat.getColor(CLApplication.instance, id);
    }

    /** The colour with the given alpha (0-255). */
    public int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    public GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int... colors) {
        return new GradientDrawable(orientation, colors);
    }

    // The main colour and the roles drawn in it.
    public int getMainColor() { return mainColor; }
    public int getThemeColor() { return mainColor; }
    public int getBasicColor() { return mainColor; }
    public int getAccentColor() { return mainColor; }
    public int getTintColor() { return mainColor; }
    public int getLeftColor() { return mainColor; }
    public int getActiveColor() { return mainColor; }
    public int getHeaderColor() { return mainColor; }
    public int getLabelColor() { return mainColor; }
    public int getFrameColor() { return mainColor; }
    public int getNewLabelColor() { return mainColor; }
    public int getUnreadFrameColor() { return mainColor; }
    public int getSelectedTabItemColor() { return mainColor; }
    public int getNormalButtonColor() { return mainColor; }
    public int getButtonBaseColor() { return mainColor; }
    public int getButtonBackgroundColor() { return mainColor; }
    public Integer getTitleBarColor() { return color(R.color.title_bar_bg); }
    public Integer getButtonColor() { return mainColor; }
    public Integer getSelectedColor() { return mainColor; }
    public Integer getGradientBase() { return mainColor; }
    public Integer getNotificationColor() { return mainColor; }

    // Text on the main colour.
    public int getAccentTextColor() { return color(R.color.title_bar_text); }
    public int getTitleTextColor() { return color(R.color.title_bar_text); }
    public int getButtonTextColor() { return color(R.color.button_text); }
    public int getPressedButtonTextColor() { return color(R.color.pressed_button_text); }
    public int getPressedLabelTextColor() { return color(R.color.pressed_button_text); }
    public int getPressedButtonColor() { return color(R.color.custom_pressed_button_bg); }

    // Tabs.
    public int getTabBarColor() { return color(R.color.tab_bar_bg); }
    public int getTabItemColor() { return color(R.color.tab_item_normal); }
    public int getInactiveColor() { return color(R.color.tab_item_disabled); }

    // Text and backgrounds of the content.
    public int getDefaultTextColor() { return color(R.color.default_text); }
    public int getTextColor() { return color(R.color.default_text); }
    public int getMemberTextColor() { return color(R.color.default_text); }
    public Integer getDefaultColor() { return color(R.color.default_text); }
    public Integer getSectionTextColor() { return color(R.color.default_text); }
    public int getSubTextColor() { return color(R.color.darkgray); }
    public int getLinkColor() { return color(R.color.link_button); }
    public int getWarningTextColor() { return color(R.color.red_text); }
    public int getErrorBackgroundColor() { return color(R.color.red_text); }
    public int getAlternateColor() { return color(R.color.row_color_normal); }
    public int getSubBackgroundColor() { return color(R.color.lightgray); }
    public int getUnreadColor() { return color(R.color.row_color_unread); }
    public int getDoneColor() { return color(R.color.row_color_done); }
    public int getUsedColor() { return color(R.color.grayout); }
    public Integer getContentsBackgroundColor() { return color(R.color.fragment_bg); }
    public Integer getBackgroundColor() { return color(R.color.fragment_bg); }
    public Integer getCardBackgroundColor() { return null; }
    public Integer getOverrideColor() { return null; }
    public Integer getOfflinePointColor() { return color(R.color.grayout); }

    /** The card colour of a member rank: 1/10 bronze, 2/20 silver, 3/30 gold, 4/40 platina; null for others. */
    public Integer getRankColor(int rank) {
        if (rank == 1 || rank == 10) return color(R.color.rank_bronze);
        if (rank == 2 || rank == 20) return color(R.color.rank_silver);
        if (rank == 3 || rank == 30) return color(R.color.rank_gold);
        if (rank == 4 || rank == 40) return color(R.color.rank_platina);
        return null;
    }

    public int getRankTextColor(int rank) {
        return getRankColor(rank) == null ? color(R.color.default_text) : color(R.color.white);
    }
}
