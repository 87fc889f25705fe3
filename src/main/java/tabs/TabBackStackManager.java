/*
 * Coordinates a bottom tab bar in which each tab keeps its own stack of TitleBarFragment screens,
 * and mirrors those stacks into FragmentManager transactions. The constructor and setTabs run
 * setupTabs, which wires each tab's root fragment, click listener and colors, then selects a tab
 * and pushes a marker entry onto the back stack. The push, pop, reset and set-root methods change
 * a TabItem's list and the fragment transactions together, and they refresh the activity's title
 * bar when the affected tab is the selected one. After a stack shrinks, popBackStackIfAtRoot
 * rewinds the back stack to the marker once every tab is back at its root.
 */
package tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import theme.ThemeColors;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.base.BadgeView;
import jp.drabelio.android.cl_smart.R;

import app.ui2.TitleBarFragment;
import app.ui2.TitleBarActivity;

public class TabBackStackManager {
    public TitleBarActivity activity;
    public TabItem[] tabs;
    /**
     * Index into tabs of the visible tab. setupTabs sets it to -1 briefly so that the following
     * selectTab call treats any index as a change and skips the previous-tab handling.
     */
    public int selectedIndex;

    /**
     * Empty fragment used only as a named marker. Its TAG is both the fragment tag and the back
     * stack entry name that popBackStackIfAtRoot rewinds to.
     */
    public static class BackStackFragment extends TitleBarFragment{
        public static final String TAG = "BackStackFragment";
    }

    /*-*********************************
	 *getter/setter
	 ***********************************/
    public int getSelectedIndex(){
        return this.selectedIndex;
    }

    public TabItem[] getTabs(){
        return this.tabs;
    }

    /*-*********************************
	 *BackStack関連
	 ***********************************/
    public final boolean canUseBackStack(){
        return true;
    }

    /**
     * Adds the marker in its own back stack entry, so that later entries such as pushes sit above
     * it and can be popped back to it.
     */
    public final void addBackStackFragment(){
        if(this.canUseBackStack()){
            FragmentManager mgr = this.activity.getSupportFragmentManager();
            FragmentTransaction ft = mgr.beginTransaction();
            ft.add(new BackStackFragment(), BackStackFragment.TAG);
            ft.addToBackStack(BackStackFragment.TAG);
            ft.commit();
        }
    }

    /**
     * Rewinds only when every tab's list holds exactly one fragment. For example, stacks of sizes
     * 1, 1 and 2 leave the back stack alone, and an empty list also counts as not at root.
     */
    public final void popBackStackIfAtRoot(){
        if(this.canUseBackStack()){
            boolean root = true;
            for(TabItem tab : this.tabs){
                ArrayList<TitleBarFragment> list = tab.getFragmentStack();
                if(list.size() != 1){
                    root = false;
                    break;
                }
            }
            if(root){
                FragmentManager mgr = this.activity.getSupportFragmentManager();
                // Flag 0 pops the entries above the marker but keeps the marker itself, unlike
                // POP_BACK_STACK_INCLUSIVE.
                mgr.popBackStack(BackStackFragment.TAG, 0);
            }
        }
    }

    /*-*********************************
	 *ctor
	 ***********************************/
    public TabBackStackManager(TitleBarActivity activity, TabItem[] tabs){
        this.activity = activity;
        this.tabs = tabs;
        this.setupTabs();
    }

    public final void setupTabs(){
        ThemeColors c = CLApplication.getColorHelper();
        FragmentManager fm = this.activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // All tabs share one transaction, which is committed once after the loop, and each tab
        // with a top fragment adds one back stack entry.
        for(int i=0; i<this.tabs.length; ++i){
            final int index = i;
            final TabItem tab = this.tabs[i];
            View container = this.activity.findViewById(tab.getContainerId());
            //タブ設定
            container.setVisibility(View.GONE);
            // Every tab starts hidden, with unselected colors and a zero badge, and the selectTab
            // call below reveals one of them.
            this.applyTabColors(tab, false);
            this.setBadge(tab, 0);
            TitleBarFragment fragment = tab.getTopFragment();
            if(fragment != null){
                fragment.setTabIndex(index);
                fragment.setNavigator(this);
                // replace removes whatever fragments the container already held, which covers
                // setTabs rebuilding into the same containers.
                ft.replace(tab.getContainerId(), fragment);
                ft.addToBackStack(null);
            }
            //クリック時のイベント設定
            View tabLayout = this.activity.findViewById(tab.getTabLayoutId());
            // The listener captures the loop's final copy of the index, so each tab selects its
            // own position.
            tabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabBackStackManager.this.selectTab(index);
                }
            });
        }

        //タブの背景をグラデーションにする
        Integer c1 = c.getGradientBase();
        // The bar gets a gradient only when the theme supplies a base color; it runs top to bottom
        // from the base through two lower-alpha copies of it.
        if(c1 != null){
            GradientDrawable gradation = c.createGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, c1, c.withAlpha(c1,0xef), c.withAlpha(c1,0xbf));
            View tabBar = this.activity.findViewById(R.id.tabBarLinearLayout);
            TabBackStackManager.this.setViewBackground(tabBar, gradation);
        }
        ft.commit();
        // On first construction selectedIndex still holds Java's default 0, so the first tab is
        // selected. When setTabs rebuilds, the previous index is kept and must be valid in the new
        // array.
        int selectedIndex = this.selectedIndex;
        this.selectedIndex = -1;
        this.selectTab(selectedIndex);
        // The marker goes on after the root entries, so popping back to it never removes the
        // roots.
        this.addBackStackFragment();
    }

    /*-*********************************
	 *フラグメント操作
	 ***********************************/
    public boolean isCurrentFragment(TitleBarFragment fragment){
        // Compares identity with the selected tab's top fragment and requires selectedIndex to be
        // a valid index.
        return this.tabs[this.selectedIndex].getTopFragment() == fragment;
    }

    public boolean popSelectedTab(){ return this.popTab(this.selectedIndex); }

    /**
     * Returns false and changes nothing when the tab holds one fragment or none. For example, a
     * stack of 3 drops element 2, re-shows element 1 and returns true.
     */
    public boolean popTab(int index){
        TabItem tab = this.tabs[index];
        int fragmentcount = tab.getFragmentStack().size();
        if(fragmentcount <= 1) return false;

        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.hide(tab.getTopFragment());
        // The list is changed between hide and show, so the second getTopFragment call returns the
        // fragment below the removed one; pushFragment detached it, so it is attached again.
        tab.getFragmentStack().remove(fragmentcount-1);
        ft.attach(tab.getTopFragment());
        ft.show(tab.getTopFragment());
        ft.commit();
        // Runs after the list has shrunk, so the root check sees the new sizes.
        this.popBackStackIfAtRoot();

        if(index == this.selectedIndex){
            this.activity.applyTitleBar(tab.getTopFragment());
        }
        return true;
    }

    public void resetSelectedTab(){ this.resetTab(this.selectedIndex); }

    /**
     * Pops every fragment above the root in one transaction. For example, a stack of size 4 hides
     * and removes elements 3, 2 and 1 in that order, leaving element 0; a size of 1 or less does
     * nothing.
     */
    public void resetTab(int index){
        TabItem tab = this.tabs[index];
        int fragmentcount = tab.getFragmentStack().size();
        if(fragmentcount > 1){
            FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
            while(fragmentcount > 1){
                ft.hide(tab.getTopFragment());
                tab.getFragmentStack().remove(--fragmentcount);
            }
            // The root was detached by the first push.
            ft.attach(tab.getTopFragment());
            ft.show(tab.getTopFragment());
            ft.commit();
            this.popBackStackIfAtRoot();

            if(index == this.selectedIndex){
                this.activity.applyTitleBar(tab.getTopFragment());
            }
        }
    }

    /**
     * Replaces a tab's whole stack with the given fragment: each old fragment is hidden from the
     * top down and removed from the list, then the new one is added to the container in a back
     * stack entry.
     */
    public void setRootFragment(int index, TitleBarFragment fragment){
        TabItem tab = this.tabs[index];
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        //全てのフラグメントを非表示にする
        for(int i=tab.getFragmentStack().size()-1; i>=0; --i){
            // Element i is removed right after this, so getTopFragment here always returns element
            // i.
            ft.hide(tab.getTopFragment());
            tab.getFragmentStack().remove(i);
        }

        //ルートフラグメントとして追加
        tab.getFragmentStack().add(fragment);
        fragment.setTabIndex(index);
        fragment.setNavigator(this);
        ft.add(tab.getContainerId(), fragment);
        ft.addToBackStack(null);
        ft.commit();
        // As in setupTabs, a marker above the new root keeps popBackStackIfAtRoot from undoing it.
        this.addBackStackFragment();
        // The new stack has size 1, so this rewinds the back stack if every other tab is also at
        // its root.
        this.popBackStackIfAtRoot();

        if(index == this.selectedIndex){
            this.activity.applyTitleBar(tab.getTopFragment());
        }
    }

    public void setSelectedRootFragment(TitleBarFragment fragment){ this.setRootFragment(this.selectedIndex, fragment); }

    public void pushSelectedFragment(TitleBarFragment fragment){ this.pushFragment(fragment, this.selectedIndex); }

    /**
     * Requires a non-empty list, because the current top is detached. Detaching takes away the old
     * top's view but keeps the fragment, which popTab and resetTab later re-attach. The list is
     * updated after commit, which only schedules the transaction.
     */
    public void pushFragment(TitleBarFragment fragment, int index){
        fragment.setTabIndex(index);
        fragment.setNavigator(this);
        TabItem tab = this.tabs[index];
        //進むと前のフラグメントをactivityから外す
        TitleBarFragment frag = tab.getTopFragment();
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.detach(frag);
        ft.add(tab.getContainerId(), fragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();

        //新しいフラグメントを追加
        tab.getFragmentStack().add(fragment);

        if(index == this.selectedIndex){
            this.activity.applyTitleBar(fragment);
        }
    }

    /**
     * Clears the entire back stack, including the bottom entry, before rebuilding, and
     * selectedIndex carries over into setupTabs.
     */
    public void setTabs(TabItem[] tabs){
        this.activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.tabs = tabs;
        this.setupTabs();
    }

    public void setTabBadge(int index, int number){ this.setBadge(this.tabs[index], number); }
    /**
     * The badge is looked up inside the tab's own layout, so each tab layout needs its own view
     * with the badgeView id.
     */
    public void setBadge(TabItem item, int number){
        View base = this.activity.findViewById(item.getTabLayoutId());
        BadgeView bv = (BadgeView)base.findViewById(R.id.badgeView);
        bv.setBadgeNumber(number);
    }

    /**
     * A locked tab uses the theme's selected color if there is one, otherwise the inactive color
     * with alpha 0x7d. An unlocked tab gets the active color when it is selected or when its icon
     * is tab01_home2, otherwise the inactive color. The same color tints the icon with SRC_IN and
     * colors the label.
     */
    public final void applyTabColors(TabItem tab, boolean selected){
        Resources resources = this.activity.getResources();
        Context context = this.activity.getApplicationContext();
        ThemeColors c = CLApplication.getColorHelper();
        PorterDuff.Mode m = PorterDuff.Mode.SRC_IN;
        Integer iconColor;
        if(tab.isLocked()){
            iconColor = (c.getSelectedColor() == null ? c.withAlpha(c.getInactiveColor(), 0x7d) : c.getSelectedColor());
        }else{
            iconColor = ((selected || tab.getIconDrawableId() == R.drawable.tab01_home2)?c.getActiveColor():c.getInactiveColor());
        }
        ((ImageView)this.activity.findViewById(tab.getIconId())).setColorFilter(iconColor, m);
        ((TextView)this.activity.findViewById(tab.getLabelId())).setTextColor(iconColor);
    }

    /**
     * The tab with the home layout id is reset to its root on every click, even when it is already
     * selected; the switch below runs only for a different, unlocked tab.
     */
    public void selectTab(int index){
        TabItem tab = this.tabs[index];
        //ホームの場合はリセット
        if(tab.getTabLayoutId() == R.id.tabItemHomeLayout){
            this.resetTab(index);
        }
        if(this.selectedIndex != index && !tab.isLocked()){
            int previousIndex = this.selectedIndex;
            //今のタブ表示
            this.selectedIndex = index;
            this.applyTabColors(tab, true);
            this.activity.findViewById(tab.getContainerId()).setVisibility(View.VISIBLE);
            //最上位フラグメントの兄弟を作成
            TitleBarFragment fragment = tab.getTopFragment().createSibling(true);
            if(fragment != null){
                this.popTab(index);
                this.pushFragment(fragment, index);
            }
            for(int i=0; i<tab.getFragmentStack().size()-1; ++i){
                ((TitleBarFragment)tab.getFragmentStack().get(i)).createSibling(false);
            }

            if(previousIndex >= 0){
                //前のタブを非表示
                TabItem prev = this.tabs[previousIndex];
                this.applyTabColors(prev, false);
                this.activity.findViewById(prev.getContainerId()).setVisibility(View.GONE);
                //最上位フラグメントの子を作成
                fragment = prev.getTopFragment().createChild(true);
                if(fragment != null){
                    this.popSelectedTab();
                    this.pushSelectedFragment(fragment);
                }
                for(int i=0; i<prev.getFragmentStack().size()-1; ++i){
                    ((TitleBarFragment)prev.getFragmentStack().get(i)).createChild(false);
                }
            }

            this.activity.applyTitleBar(this.tabs[index].getTopFragment());
        }
    }

    /**
     * Performs the same switch as selectTab but without the home reset, and passes tag through
     * withTabTag on each of the new tab's fragments before createSibling is called.
     */
    public void selectTabWithTag(int index, String tag){
        TabItem tab = this.tabs[index];
        if(this.selectedIndex != index && !tab.isLocked()){
            int previousIndex = this.selectedIndex;
            //今のタブ表示
            this.selectedIndex = index;
            this.applyTabColors(tab, true);
            this.activity.findViewById(tab.getContainerId()).setVisibility(View.VISIBLE);
            //最上位フラグメントの兄弟を作成
            TitleBarFragment fragment = tab.getTopFragment().withTabTag(tag).createSibling(true);
            if(fragment != null){
                this.popTab(index);
                this.pushFragment(fragment, index);
            }
            for(int i=0; i<tab.getFragmentStack().size()-1; ++i){
                ((TitleBarFragment)tab.getFragmentStack().get(i)).withTabTag(tag).createSibling(false);
            }

            if(previousIndex >= 0){
                //前のタブを非表示
                TabItem prev = this.tabs[previousIndex];
                this.applyTabColors(prev, false);
                this.activity.findViewById(prev.getContainerId()).setVisibility(View.GONE);
                //最上位フラグメントの子を作成
                fragment = prev.getTopFragment().createChild(true);
                if(fragment != null){
                    this.popSelectedTab();
                    this.pushSelectedFragment(fragment);
                }
                for(int i=0; i<prev.getFragmentStack().size()-1; ++i){
                    ((TitleBarFragment)prev.getFragmentStack().get(i)).createChild(false);
                }
            }

            this.activity.applyTitleBar(this.tabs[index].getTopFragment());
        }
    }

    /**
     * Recolors at once and keeps the selected state; a locked tab is also skipped by selectTab and
     * selectTabWithTag.
     */
    public void setTabLocked(int index, boolean locked){
        TabItem tab = this.tabs[index];
        tab.setLocked(locked);
        //ロック時にアイコンの色が変わるように
        this.applyTabColors(tab, (this.selectedIndex == index));
    }

    public void setViewBackground(View tabBar, Drawable drawable){
        tabBar.setBackground(drawable);
    }

}
