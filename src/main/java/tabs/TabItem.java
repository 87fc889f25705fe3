/*
 * Holds one tab's view and drawable resource ids, a lock flag and the tab's fragment stack, an
 * ArrayList whose last element is the top. The constructor seeds the list with the given fragment,
 * so a tab starts at size 1, which TabBackStackManager treats as being at its root.
 * getFragmentStack hands out the live list, and the manager pushes, pops and clears it directly.
 */
package tabs;

import java.util.ArrayList;

import app.ui2.TitleBarFragment;

public class TabItem {
    public int containerId;
    public int iconDrawableId;
    /**
     * Index 0 is the root and the last element is the visible top.
     */
    public ArrayList<TitleBarFragment> fragmentStack;
    public int iconId;
    public int tabLayoutId;
    public int labelId;
    /**
     * Starts false, and TabBackStackManager refuses to switch to a locked tab and gives it its own
     * icon color.
     */
    public boolean locked;

    public TabItem(int containerId, TitleBarFragment fragment, int tabLayoutId, int iconId, int labelId, int iconDrawableId){
        this.containerId = containerId;
        this.tabLayoutId = tabLayoutId;
        this.iconId = iconId;
        this.labelId = labelId;
        this.iconDrawableId = iconDrawableId;
        this.fragmentStack = new ArrayList<>();
        this.fragmentStack.add(fragment);
    }

    /*-*********************************
	 *getter/setter
	 ***********************************/
    public int getContainerId(){
        return containerId;
    }

    public ArrayList<TitleBarFragment> getFragmentStack(){ return fragmentStack; }

    public int getIconDrawableId(){ return iconDrawableId; }

    public int getTabLayoutId(){ return tabLayoutId; }

    public int getIconId(){ return iconId; }

    public int getLabelId(){ return labelId; }

    /**
     * Returns null for an empty list instead of throwing; for example, a list of 3 returns element
     * 2.
     */
    public TitleBarFragment getTopFragment(){
        TitleBarFragment result = null;
        if(this.fragmentStack.size() > 0){
            result = this.fragmentStack.get(this.fragmentStack.size() - 1);
        }
        return result;
    }

    public boolean isLocked(){ return this.locked; }
    public void setLocked(boolean locked){ this.locked = locked; }

    public void setContainerId(int containerId){ this.containerId = containerId; }

    public void setIconDrawableId(int iconDrawableId){ this.iconDrawableId = iconDrawableId; }

    public void setIconId(int iconId){ this.iconId = iconId; }

    public void setTabLayoutId(int tabLayoutId){ this.tabLayoutId = tabLayoutId; }

    public void setLabelId(int labelId){ this.labelId = labelId; }
}
