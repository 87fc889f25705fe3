/*
 * Action mode that drives an ActionBarContextView directly. The title, subtitle, title-optional
 * flag and custom view are passed straight to that view. Menu events from its own MenuBuilder are
 * routed to the ActionMode.Callback. invalidate re-runs onPrepareActionMode, and finish calls
 * onDestroyActionMode once only. Only a weak reference to the custom view is kept here.
 */
package k;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
    public Context mContext;
    public ActionBarContextView mContextView;
    public ActionMode.Callback mCallback;
    public WeakReference<View> mCustomView;
    public boolean mFinished;

    public MenuBuilder mMenu;
    public boolean mFocusable;

    public StandaloneActionMode(Context context, ActionBarContextView view, ActionMode.Callback callback,
                                boolean isFocusable) {
        mContext = context;
        mContextView = view;
        mCallback = callback;
        // The menu uses the context view's context, and items default to showAsAction 1,
        // MenuItem.SHOW_AS_ACTION_IF_ROOM.
        mMenu = new MenuBuilder(view.getContext())
                .setDefaultShowAsAction(1);
        // Registering this as the menu callback routes item selection and mode changes to the
        // methods below.
        mMenu.setCallback(this);
        mFocusable = isFocusable;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater, themed by the context view, is created on each call.
        return new androidx.appcompat.view.SupportMenuInflater(mContextView.getContext());
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public void finish() {
        if (mFinished) {
            return;
        }

        // The flag is set before the callback, so a finish() call made from inside
        // onDestroyActionMode returns early instead of running it twice.
        mFinished = true;
        mCallback.onDestroyActionMode(this);
    }

    @Override
    public boolean isUiFocusable() {
        return mFocusable;
    }

    @Override
    public boolean isTitleOptional() {
        return mContextView.isTitleOptional();
    }

    @Override
    public void invalidate() {
        mCallback.onPrepareActionMode(this, mMenu);
    }

    @Override
    public CharSequence getTitle() {
        return mContextView.getTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        mContextView.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        // Resource IDs are resolved through mContext, then passed on as text.
        setTitle(mContext.getString(resId));
    }

    @Override
    public CharSequence getSubtitle() {
        return mContextView.getSubtitle();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        mContextView.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(mContext.getString(resId));
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        super.setTitleOptionalHint(titleOptional);
        // The hint is stored in the base and also applied to the context view.
        mContextView.setTitleOptional(titleOptional);
    }

    @Override
    public View getCustomView() {
        return mCustomView != null ? mCustomView.get() : null;
    }

    @Override
    public void setCustomView(View view) {
        mContextView.setCustomView(view);
        // Passing null clears the reference, so getCustomView then returns null.
        mCustomView = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void onMenuModeChange(@NonNull MenuBuilder menu) {
        // On a menu mode change, the menu is prepared again and the overflow is shown.
        invalidate();
        mContextView.showOverflowMenu();
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        return mCallback.onActionItemClicked(this, item);
    }

    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        // A submenu with no visible items opens no popup; true is returned either way.
        if (!subMenu.hasVisibleItems()) {
            return true;
        }
        new MenuPopupHelper(mContextView.getContext(), subMenu).show();

        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder subMenu) {

    }

    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

    }
}
