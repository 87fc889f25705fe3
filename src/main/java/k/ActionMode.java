/*
 * Abstract base for a contextual action mode. Subclasses supply the title, subtitle, custom view,
 * menu and lifecycle handling. The base only stores an arbitrary tag and a title-optional hint.
 * Callback receives create, prepare, item-click and destroy events for a mode.
 */
package k;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.RestrictTo;

public abstract class ActionMode {
    public Object mTag;
    public boolean mTitleOptionalHint;

    /**
     * The tag is caller data; nothing in this class reads it.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * The base only stores the hint; subclasses such as StandaloneActionMode also pass it to their
     * view.
     */
    public void setTitleOptionalHint(boolean titleOptional) {
        mTitleOptionalHint = titleOptional;
    }

    public boolean getTitleOptionalHint() {
        return mTitleOptionalHint;
    }

    /**
     * Defaults to true, and isTitleOptional() defaults to false. StandaloneActionMode overrides
     * both.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public boolean isUiFocusable() {
        return true;
    }

    public boolean isTitleOptional() {
        return false;
    }

    public abstract void setTitle(CharSequence title);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitle(int resId);

    public abstract void setSubtitle(int resId);

    public abstract void setCustomView(View view);

    public abstract void invalidate();

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    public abstract View getCustomView();

    public abstract MenuInflater getMenuInflater();

    /**
     * In StandaloneActionMode, onPrepareActionMode runs on invalidate and onDestroyActionMode runs
     * once on finish.
     */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);
        boolean onPrepareActionMode(ActionMode mode, Menu menu);
        boolean onActionItemClicked(ActionMode mode, MenuItem item);
        void onDestroyActionMode(ActionMode mode);
    }
}
