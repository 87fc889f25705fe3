/*
 * Base fragment for screens shown under a host activity's title bar. It holds the title bar state
 * (titles, left and right texts, image ids and visibility flags) and exposes it through the
 * TitleBarActivity.TitleBarConfig getters. Each setter stores its value and pushes it to the host
 * only while one is attached, and attachToHost hands the whole state over at once. onCreateView
 * registers up to two broadcast receivers, and onDestroyView unregisters them. Navigation goes
 * through the TabBackStackManager set with setNavigator.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dialog.ConfirmDialog;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import tabs.TabBackStackManager;

public abstract class TitleBarFragment extends Fragment implements TitleBarActivity.TitleBarConfig {
    /**
     * Set from outside through setNavigator; reloadContent and navigateTo use it without a null
     * check.
     */
    public TabBackStackManager navigator;
    public BroadcastReceiver primaryReceiver;
    public BroadcastReceiver secondaryReceiver;
    /**
     * Guards against registering the receivers twice. unregisterReceivers clears it so the next
     * view creation registers them again.
     */
    public boolean receiversRegistered;
    /**
     * Must be set before onCreateView runs; a null action means no receiver of that kind is
     * registered.
     */
    public String primaryAction;
    public String secondaryAction;

    /**
     * Texts and text resource ids are kept side by side, and both are passed to the host together.
     */
    public String leftText;
    public String rightText;
    public int rightTextRes;
    /**
     * Visibility flags start true, so each item shows unless a setter hides it.
     */
    public boolean leftItemsVisible = true;
    public int leftImage;
    public int leftTextRes;
    public int leftImage2;
    public boolean leftItems2Visible = true;
    public int rightImage;
    public boolean rightItemsVisible = true;
    public int rightImage2;
    public boolean rightItems2Visible = true;
    /**
     * A resource id of 0 counts as unset, as hasTitle2 shows.
     */
    public int titleRes;
    public String titleText;
    public int title2Res;
    public String title2Text;
    public int tabIndex;
    public boolean centerClickable;
    /**
     * Reset to null in onCreate, so a value from withTabTag only lasts if it is set after
     * creation.
     */
    public String tabTag;

    @Override
    public boolean isCenterClickable() {
        return centerClickable;
    }

    public boolean hasTitle2() {
        // True when either form of the second title is set: a non-null string or a non-zero
        // resource id.
        return title2Text != null || title2Res != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(getClass(), "onCreate("+(savedInstanceState == null ? "null)" : "savedInstanceState)"));
        tabTag = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates nothing and returns null. Subclasses are expected to call this
        // for the receiver setup and return their own view.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.log(getClass(), "onCreateView("+(savedInstanceState == null ? "null)" : "savedInstanceState)"));

        if(!receiversRegistered) {
            receiversRegistered = true;

            if (primaryAction != null) {
                IntentFilter primaryFilter = new IntentFilter();
                primaryFilter.addAction(primaryAction);

                primaryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onPrimaryBroadcast(intent);
                    }
                };
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching these
                // receivers. They are registered on the activity, not on the fragment.
                ContextCompat.registerReceiver(getActivity(), primaryReceiver, primaryFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }

            if (secondaryAction != null) {
                IntentFilter secondaryFilter = new IntentFilter();
                secondaryFilter.addAction(secondaryAction);

                // Each receiver only forwards its intent to the matching overridable hook below.
                secondaryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onSecondaryBroadcast(intent);
                    }
                };
                ContextCompat.registerReceiver(getActivity(), secondaryReceiver, secondaryFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        return null;
    }

    /**
     * Default no-op hooks; subclasses override them to react to the registered actions.
     */
    public void onPrimaryBroadcast(Intent intent) {}

    public void onSecondaryBroadcast(Intent intent) {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int tab_size = (int) getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
        // Example: with a 100 px tab bar height, size2 is 140, so the margin gets 40 px. The
        // double product is truncated by the cast.
        final int size2 = (int) (1.4 * getResources().getDimensionPixelSize(R.dimen.tab_bar_height));
        // If the layout has no marginSpace view, the lookup yields null and the exception is
        // caught and printed, leaving the rest of the view as it is.
        try {
            final View relativeLayout = view.findViewById(R.id.contentsLayout);
            if (relativeLayout != null) {
                // The color is a nullable Integer; null leaves the layout's own background.
                @ColorInt Integer color =  CLApplication.getColorHelper().getContentsBackgroundColor();
                if(color != null) {
                    relativeLayout.setBackgroundColor(color);
                }
            }
            // the margin space fills up to 1.4 times the tab bar height
            final ViewGroup.LayoutParams params = view.findViewById(R.id.marginSpace).getLayoutParams();
            if (params != null) {
                params.height = size2 - tab_size;
                view.findViewById(R.id.marginSpace).setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(getClass(), "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(getClass(), "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(getClass(), "onPause()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(getClass(), "onSaveInstanceState()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(getClass(), "onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(getClass(), "onDestroyView()");

        unregisterReceivers();
    }

    /**
     * The flag is cleared first, and each receiver is nulled once it is unregistered, so a
     * repeated call does nothing more.
     */
    public final void unregisterReceivers() {
        receiversRegistered = false;
        if (primaryReceiver != null) {
            getActivity().unregisterReceiver(primaryReceiver);
            primaryReceiver = null;
        }
        if (secondaryReceiver != null) {
            getActivity().unregisterReceiver(secondaryReceiver);
            secondaryReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(getClass(), "onDestroy()");
    }

    public boolean canShowContent() {
        // isAdded is checked first, so the host lookup only runs while the fragment is attached.
        // The fragment must also be the navigator's current fragment, and the application must be
        // loading but not suspended.
        return isAdded() && host().getNavigator().isCurrentFragment(this) && !CLApplication.isSuspended() && CLApplication.isLoading();
    }

    public TabBackStackManager navigator() {
        return navigator;
    }

    public void setNavigator(TabBackStackManager navigator) {
        this.navigator = navigator;
    }

    public void reloadContent() {
        // Pops the selected tab's stack, then hides the keyboard only if a host is attached.
        navigator().popSelectedTab();
        if (host() != null) {
            host().hideKeyboard();
        }
    }

    public void navigateTo(TitleBarFragment fragment) {
        // Gives the pushed fragment a back arrow and back label before it is pushed, so its title
        // bar shows them once applied. An attached host is required, since hideKeyboard is called
        // unchecked.
        fragment.leftImage = R.drawable.arow;
        fragment.leftTextRes = R.string.back;
        navigator().pushSelectedFragment(fragment);
        host().hideKeyboard();
    }

    /**
     * Default factories return null; subclasses override them to supply the next fragment.
     */
    public TitleBarFragment createChild(boolean reloadContent) {
        return null;
    }

    public TitleBarFragment createSibling(boolean reloadContent) {
        return null;
    }

    public TitleBarActivity host() {
        return (TitleBarActivity) getActivity();
    }

    public void setViewBackground(View view, Drawable backgroundCompat) {
        view.setBackground(backgroundCompat);
    }

    public int getColorCompat(int res) {
        // On API 23 and up the context-aware lookup is used; older devices fall back to the
        // Resources call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ContextCompat.getColor(getContext(), res);
        else
            return getResources().getColor(res);
    }

    public Drawable getDrawableCompat(int res) {
        // On API 21 and up the drawable comes from the context; older devices use the Resources
        // call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return getContext().getDrawable(res);
        else
            return getResources().getDrawable(res);
    }

    public void tintDrawable(Drawable d, int color) {
        // On API 29 and up a BlendModeColorFilter is used, otherwise the PorterDuff form. SRC_IN
        // keeps the drawable's shape and alpha and replaces its color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            d.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        else
            d.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public void showDialog(int selected, int tab_position, String message) {
        // Delegates with a null title.
        showConfirmDialog(selected, tab_position, null, message);
    }

    public void showConfirmDialog(int selected, int tab_position, String title, String message) {
        // Shows the dialog only when the two positions match. Example: selected 2 and tab_position
        // 2 show it; selected 1 shows nothing.
        if(selected == tab_position) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, null);
            confirmDialog.setMessage(message);
            confirmDialog.showDialog();
        }
    }


    public void showProgress(int resource) {
        // Progress calls are dropped while no host is attached.
        if (host() != null) host().showProgress(resource);
    }

    public void showProgressText(String text) {
        if (host() != null) host().showProgressText(text);
    }

    public void hideProgress() {
        if (host() != null) host().hideProgress();
    }

    public TitleBarFragment withTabTag(String tag) {
        // Returns this for chaining at construction. Per the note on tabTag, the value only lasts
        // if set after onCreate.
        tabTag = tag;
        return this;
    }

    public void setLeftText(String leftText) {
        // Stores the value, then refreshes the left text on the host from both the string and the
        // resource id.
        this.leftText = leftText;
        refreshLeftText();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        refreshRightText();
    }

    public void setLeftItemsVisible(boolean flag) {
        // The field keeps the value while detached, so attachToHost can apply it later.
        leftItemsVisible = flag;
        TitleBarActivity host = host();
        if (host != null) {
            host.setLeftItemsVisible(flag);
        }
    }
    public void setLeftImage(int resourceId) {
        leftImage = resourceId;
        TitleBarActivity host = host();
        if (host != null) {
            host.setLeftImage(resourceId);
        }
    }
    public void setTitleRes(int resourceId) {
        titleRes = resourceId;
        refreshTitleBar();
    }
    public void setLeftTextRes(int resourceId) {
        leftTextRes = resourceId;
        refreshLeftText();
    }
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        refreshTitleBar();
    }
    public void setTitle2Res(int resourceId) {
        // Only stores the id, with no refresh; it appears at the next refreshTitleBar or
        // attachToHost.
        this.title2Res = resourceId;
    }

    public void setRightItemsVisible(boolean flag) {
        rightItemsVisible = flag;
        TitleBarActivity host = host();
        if (host != null) {
            host.setRightItemsVisible(flag);
        }
    }
    public void setLeftImage2(int resourceId) {
        leftImage2 = resourceId;
        TitleBarActivity host = host();
        if (host != null) {
            host.setLeftImage2(resourceId);
        }
    }
    public void setRightImage2(int resourceId) {
        rightImage2 = resourceId;
        TitleBarActivity host = host();
        if (host != null) {
            host.setRightImage2(rightImage2);
        }
    }
    public void setRightTextRes(int resourceId) {
        rightTextRes = resourceId;
        refreshRightText();
    }
    public void setTitle2Text(String title2Text) {
        this.title2Text = title2Text;
        refreshTitleBar();
    }

    /** The index of the tab whose stack holds this fragment. */
    public void setTabIndex(int index) {
        // Stored only; getTabIndex returns it.
        this.tabIndex = index;
    }


    public void setLeftItems2Visible(boolean flag) {
        leftItems2Visible = flag;
        TitleBarActivity host = host();
        if (host != null) {
            host.setLeftItems2Visible(flag);
        }
    }
    public void setRightImage(int resourceId) {
        rightImage = resourceId;
        TitleBarActivity host = host();
        if (host != null) {
            host.setRightImage(rightImage);
        }
    }


    public void setRightItems2Visible(boolean flag) {
        rightItems2Visible = flag;
        TitleBarActivity host = host();
        if (host != null) {
            host.setRightItems2Visible(flag);
        }
    }


    public final void refreshLeftText() {
        final TitleBarActivity host = host();
        if (host != null) {
            // Both forms go to the host together, so setting one does not clear the other here.
            host.setLeftText(leftTextRes, leftText);
        }
    }
    public final void refreshRightText() {
        final TitleBarActivity host = host();
        if (host != null) {
            host.setRightText(rightTextRes, rightText);
        }
    }
    public final void refreshTitleBar() {
        final TitleBarActivity host = host();
        if (host != null) {
            // All four title values are sent together, so any title setter redraws both lines.
            host.setTitle(titleRes, titleText, title2Res, title2Text);
        }
    }

    public void setCenterClickable(boolean hidden) {
        // The argument is stored as given and returned by isCenterClickable.
        this.centerClickable = hidden;
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public String getTitle2Text() {
        return title2Text;
    }

    @Override
    public String getRightText() {
        return rightText;
    }

    /**
     * Default no-op click hooks from the config interface; subclasses override the ones they need.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onLeftSecondaryClick() {

    }

    @Override
    public void onCenterClick() {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onRightSecondaryClick() {

    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getTitle2Res() {
        return title2Res;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public int getLeftTextRes() {
        return leftTextRes;
    }

    @Override
    public int getLeftImage() {
        return leftImage;
    }

    @Override
    public int getLeftImage2() {
        return leftImage2;
    }

    @Override
    public int getRightTextRes() {
        return rightTextRes;
    }

    @Override
    public int getRightImage2() {
        return rightImage2;
    }

    @Override
    public int getRightImage() {
        return rightImage;
    }

    @Override
    public String getLeftText() {
        return leftText;
    }

    @Override
    public boolean isLeftItemsVisible() {
        return leftItemsVisible;
    }

    @Override
    public boolean isLeftItems2Visible() {
        return leftItems2Visible;
    }

    @Override
    public boolean isRightItemsVisible() {
        return rightItemsVisible;
    }

    @Override
    public boolean isRightItems2Visible() {
        return rightItems2Visible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(getClass(), "onAttach()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(getClass(), "onDetach()");
    }

    public void attachToHost() {
        TitleBarActivity host = host();
        if (host != null) {
            // Passes the whole fragment as the config, so the host can read every value through
            // the getters in one step.
            host.applyTitleBar(this);
        }
    }
}
