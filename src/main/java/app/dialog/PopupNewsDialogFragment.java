/*
 * Shows a dialog holding a swipeable carousel with one page per popup entry, plus a page
 * indicator. The entries come from the application for its current display code. onCreateDialog
 * loads the entries into notices and builds the dialog from dialog_popup_news. onCreateView then
 * looks up the pager and indicator inside that dialog and attaches the adapter, so the dialog has
 * to exist first. The inner CarouselAdapter reads the outer notices list directly and reuses page
 * views that destroyItem detaches. The close button and the popupDialogBackgroundLinearLayout view
 * both dismiss the dialog, and so does onResume when dismissOnStart is set.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomViewPager;
import jp.drabelio.android.cl_smart.base.DownloadableImageView;
import jp.drabelio.android.cl_smart.base.ViewPagerIndicator;

import app.model.Notice;
import app.model.ServiceEntry;
import app.ui2.BaseFragment;

@SuppressLint("ValidFragment")
public class PopupNewsDialogFragment extends BaseFragment {

    public static final boolean DEBUG = false;

    /**
     * Reports a chosen position or a cancel; an instance is supplied through the two-argument
     * constructor and kept in listener.
     */
    public interface PopupCallback {
        public void onPositionSelected(int position);
        public void onCancel();
    }

    public class CarouselAdapter extends androidx.viewpager.widget.PagerAdapter {
        public LayoutInflater inflater;
        /**
         * Holds page views that destroyItem has detached; instantiateItem takes from the front of
         * this list before it inflates anything new.
         */
        public ArrayList<View> recycledViews;
        public CarouselAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            this.recycledViews = new ArrayList<>();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View v = (View) object;
            vp.removeView(v);
            // Keeping the detached view lets a later instantiateItem reuse it instead of inflating
            // again; that call overwrites the title and the images.
            recycledViews.add(v);
        }

        @Override
        public int getCount() {
            // The page count follows notices, so the pager shows zero pages until onCreateDialog
            // assigns a non-null list.
            if(notices != null) {
                return notices.size();
            }
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return -2;
        }

        @SuppressLint({ "InflateParams" })
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflating with a null parent is fine because container.addView below attaches the
            // page. A reused view keeps its earlier content until the steps below overwrite it.
            final View v = (recycledViews.isEmpty() ? inflater.inflate(R.layout.view_carousel_popup,
                    null) : recycledViews.remove(0));

            ServiceEntry model = (notices != null ? notices.get(position) : null);

            ((TextView)(v.findViewById(R.id.popupInfoTitleTextView))).setText(model.title);

            DownloadableImageView couponImageView = (DownloadableImageView) v
                    .findViewById(R.id.couponImageView);

            ImageView noticeIconImageView = (ImageView) v.findViewById(
                    R.id.noticeIconImageView);

            // The kind picks the header text and which image shows. Kind 2 shows a resource icon
            // that Notice.iconForKind picks from model.icon. Kind 3 hides the icon and loads the
            // coupon image from imageUrl. Kind 4 shows the fixed question drawable. Any other kind
            // leaves the header and visibilities as they were, which for a recycled view means as
            // its previous page set them.
            switch(model.kind) {
                case 2:
                    ((TextView)(v.findViewById(R.id.popupInfoTypeTitleTextView)))
                            .setText("\u65b0\u3057\u3044\u304a\u77e5\u3089\u305b\u304c\u5c4a\u304d\u307e\u3057\u305f\u3002");
                    couponImageView.setVisibility(View.GONE);
                    noticeIconImageView.setVisibility(View.VISIBLE);
                    noticeIconImageView.setImageResource(Notice.iconForKind(model.icon));
                    break;
                case 3:
                    ((TextView)(v.findViewById(R.id.popupInfoTypeTitleTextView)))
                            .setText("\u65b0\u3057\u3044\u30af\u30fc\u30dd\u30f3\u304c\u5c4a\u304d\u307e\u3057\u305f\u3002");
                    couponImageView.setVisibility(View.VISIBLE);
                    noticeIconImageView.setVisibility(View.GONE);
                    couponImageView.setImageUrlString(model.imageUrl);
                    break;
                case 4:
                    ((TextView)(v.findViewById(R.id.popupInfoTypeTitleTextView)))
                            .setText("\u65b0\u3057\u3044\u30a2\u30f3\u30b1\u30fc\u30c8\u304c\u5c4a\u304d\u307e\u3057\u305f\u3002");
                    couponImageView.setVisibility(View.GONE);
                    noticeIconImageView.setVisibility(View.VISIBLE);
                    noticeIconImageView.setImageResource(R.drawable.tab05_question);
                    break;
            }

            final LinearLayout border = (LinearLayout) (v.findViewById(
                    R.id.popupInfoBorderLinearLayout));

            // The border is sized after layout because v has no width before it is measured. The
            // listener removes itself after the first pass, so sizing happens once per
            // instantiation.
            border.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void removeLayoutListener(){
                    border.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = border.getLayoutParams();
                    // Both sides use 80% of the page width, giving a square: a 1000 px wide page
                    // gets an 800 by 800 px border.
                    params.width = (int) (v.getWidth() * 0.8f);
                    params.height = (int) (v.getWidth() * 0.8f);
                    border.setLayoutParams(params);
                    removeLayoutListener();
                }
            });

            // The page must be added to the container here, because isViewFromObject matches pages
            // by the returned object.
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The returned page object is the view itself, so plain equality links a view to its
            // page.
            return view.equals(object);
        }
    }

    /**
     * Assigned in onCreateDialog; the adapter reads this list directly for its count and page
     * content.
     */
    public ArrayList<ServiceEntry> notices;
    public CustomViewPager carouselPager;
    public ViewPagerIndicator carouselIndicator;
    public CarouselAdapter adapter;

    /**
     * Only showInFragmentManager uses this; the no-argument constructor leaves it null.
     */
    public androidx.fragment.app.FragmentActivity activity;
    public String title;
    /**
     * When true, the dialog closes itself each time the fragment resumes.
     */
    public boolean dismissOnStart;

    public PopupCallback listener;

    public PopupNewsDialogFragment() {}

    public PopupNewsDialogFragment(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
    }

    public PopupNewsDialogFragment(androidx.fragment.app.FragmentActivity activity,
                                   PopupCallback listener) {
        this(activity);
        this.listener = listener;
    }

    public boolean getDismissOnStart() {
        return this.dismissOnStart;
    }

    public void setDismissOnStart(boolean value) {
        this.dismissOnStart = value;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(dismissOnStart) {
            dismiss();
        }
    }

    public void showInFragmentManager() {
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, but the transaction may then be lost if that state is restored.
        FragmentTransaction frTrans = activity.getSupportFragmentManager().beginTransaction();
        frTrans.add(this, "dialog");
        frTrans.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // The window is sized from the activity's visible display frame: full width and 60% of the
        // height. For example, a 1080 by 1920 frame gives 1080 by 1152. If either side of the
        // frame is zero, the existing attributes are kept.
        WindowManager.LayoutParams windowSize = dialog.getWindow().getAttributes();
        Rect rect = new Rect();

        View fragView = getActivity().getWindow().getDecorView();

        fragView.getWindowVisibleDisplayFrame(rect);
        if(rect.width() > 0 && rect.height() > 0) {
            windowSize.width = rect.width();
            windowSize.height = (int)(rect.height() * 0.6);
        }

        dialog.getWindow().setAttributes(windowSize);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Views come from the dialog built in onCreateDialog, so that dialog must exist before this method
        // runs.
        Dialog dialog = getDialog();

        // Find the ViewPager in the XML layout and set its adapter.
        carouselPager = (CustomViewPager) dialog.findViewById(R.id.carouselViewPager);
        adapter = new CarouselAdapter(inflater);
        carouselPager.setAdapter(adapter);

        carouselPager.setCurrentItem(0);
        // The indicator reads getCurrentItem when scrolling reaches the idle state (0) rather than
        // using onPageSelected, so it moves only after a swipe settles.
        carouselPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int pagerSelectedPosition = carouselPager.getCurrentItem();
                // Update the indicator once scrolling has settled (idle state)
                if (state == 0) {
                    carouselIndicator.setCurrentPosition(pagerSelectedPosition);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}
        });

        carouselIndicator = (ViewPagerIndicator) dialog.findViewById(R.id.carouselPagerIndicator);
        // The indicator count is taken from the adapter once, here; it does not follow later
        // changes to notices.
        carouselIndicator.setCount(adapter.getCount());

        // The visible views sit in the dialog's content view set in onCreateDialog; whatever the
        // superclass returns comes back unchanged.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Notices are loaded here, before onCreateView builds the adapter, so the page count already
        // reflects the current display code.
        notices = CLApplication.instance.getPopupData().getEntriesFor(
                CLApplication.instance.getDisplayCode());

        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup_news);
        // A transparent window background lets only the layout's own drawing show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.findViewById(R.id.popupDialogBackgroundLinearLayout).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
