/*
 * Shows one sales detail in a modal: a swipeable pager of the detail's body images, an optional
 * message, and optional OK and cancel buttons labelled from the detail. setDetail must be called
 * before the view is created, since onCreateView reads detail at once, and setSlip before
 * confirming, since the request reads slip. Pressing OK or cancel opens a confirmation dialog
 * whose ConfirmClickListener sends a request of type 1 or 2. progressDialog is the single progress
 * indicator shared by image loading, that request and RequestCallback.
 */
package app.history.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.dialog.ProgressDialog;
import app.model.SaleDetail;
import app.model.Slip;
import app.ui2.TitleBarFragment;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomViewPager;
import jp.drabelio.android.cl_smart.base.ScaleGestureImageView;

public class HistoryImageFragment extends TitleBarFragment {

    /**
     * Its bodyInfo decides which images, message and buttons appear, and ConfirmClickListener
     * sends it with the request.
     */
    public SaleDetail detail;
    /**
     * ConfirmClickListener reads its headCode to find the incorporate id and passes the slip in
     * the request.
     */
    public Slip slip;
    public CustomViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    public int position;
    public Animation fadeInAnimation;
    public AlphaAnimation fadeOutAnimation;
    public ImageView prevButton;
    public ImageView nextButton;
    /**
     * replaceProgressDialog keeps at most one dialog here, and RequestCallback dismisses whichever
     * one is current when the response arrives.
     */
    public ProgressDialog progressDialog;

    public HistoryImageFragment() {
        super();
        position = 0;
        rightTextRes = R.string.close;
    }

    /**
     * Serves one page per body image, or a single blank page when the list is empty; pages removed
     * from the pager are kept in recycledViews and reused.
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public LayoutInflater inflater;
        public ArrayList<View> recycledViews;

        public ImagePagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            recycledViews = new ArrayList<>();
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView;

            // binding view item.
            if (recycledViews.isEmpty()) {
                itemView = inflater.inflate(R.layout.view_history_image, null);
            } else {
                itemView = recycledViews.remove(0);
            }

            SaleDetail.ImageUrl imageUrl;
            // With an empty list getCount still reports one page, so this guard leaves that page
            // without an image instead of reading index 0 of an empty list.
            if (detail.bodyInfo.bodyImages.size() != 0) {
                imageUrl = detail.bodyInfo.bodyImages.get(position);
                ScaleGestureImageView imageView = itemView.findViewById(R.id.image);
                // Each page load replaces the progress dialog and hands the new one to the image
                // view along with the image URL.
                replaceProgressDialog(HistoryImageFragment.this, getString(R.string.common_getting_data_progress_message));
                imageView.loadImage(HistoryImageFragment.this, progressDialog, imageUrl.url);

            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager)container;
            View view = (View)object;

            pager.removeView(view);

            recycledViews.add(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // position none: pages are always recreated
            return -2;
        }

        @Override
        public int getCount() {
            int len = detail.bodyInfo.bodyImages.size();
            // At least one page is reported: an empty list gives 1, three images give 3.
            return len == 0 ? 1 : len;
        }
    }

    /**
     * hide unused views
     */
    public final void hideEmptyViews(View view) {
        // Without an image list the image area is hidden; if a message exists, its scroll view
        // then gets match-parent width, wrap-content height and weight 10 to take the freed space.
        if(detail.bodyInfo.bodyImages == null) {
            view.findViewById(R.id.imageLayout).setVisibility(View.GONE);
            if (detail.bodyInfo.message != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 10f;
                view.findViewById(R.id.scrollView1).setLayoutParams(params);
            }
        }
        if(detail.bodyInfo.message == null) {
            view.findViewById(R.id.scrollView1).setVisibility(View.GONE);
        }

        // A missing button text counts as empty.
        if(TextUtils.isEmpty(detail.bodyInfo.okButtonName)) {
            view.findViewById(R.id.okButton).setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(detail.bodyInfo.cancelButtonName)) {
            view.findViewById(R.id.cancelButton).setVisibility(View.GONE);
        }
        // The row is hidden only when both buttons are, so a single remaining button stays
        // visible.
        if(TextUtils.isEmpty(detail.bodyInfo.okButtonName) && TextUtils.isEmpty(detail.bodyInfo.cancelButtonName)) {
            view.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Dismissing first keeps at most one progress dialog on screen; the new one is shown at once
     * and stays reachable through progressDialog for whoever must dismiss it.
     */
    public final void replaceProgressDialog(Fragment parent, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(parent, message);
        progressDialog.showDialog();
    }

    /**
     * initializes the fragment's views.
     *
     * @param inflater the inflater of the system service.
     * @param container the container of the widget.
     * @param savedInstanceState the saved instance state of the fragment.
     *
     * @return return view object(layout).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The image view keeps its zoom state in static fields, so that state is reset before a
        // new set of pages is shown.
        ScaleGestureImageView.resetImageState();
        setRightText(getString(R.string.close));
        setTitleText(detail.multiCharName);

        View view = inflater.inflate(R.layout.fragment_history_image, container, false);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
        fadeOutAnimation = new AlphaAnimation(0.0f, 0.0f);

        viewPager = view.findViewById(R.id.imageViewPager);
        pagerAdapter = new ImagePagerAdapter(inflater);
        // A null image list leaves the pager without an adapter, and hideEmptyViews then hides the
        // image area.
        if(detail.bodyInfo.bodyImages != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) {
                    HistoryImageFragment.this.position = position;
                    // The zoom scale is shared by all pages, so after a page change it goes back
                    // to the minimum once an image width is known; the data-set notice then
                    // rebuilds every page.
                    if (ScaleGestureImageView.imageWidth != 0) {
                        ScaleGestureImageView.scale = ScaleGestureImageView.minScale;
                    }
                    HistoryImageFragment.this.pagerAdapter.notifyDataSetChanged();
                }
            });
        }

        prevButton = view.findViewById(R.id.prevButton);
        nextButton = view.findViewById(R.id.nextButton);

        // message
        TextView messageView = view.findViewById(R.id.messageTextView);
        String message = detail.bodyInfo.message;
        if(null != message) {
            messageView.setText(message);
        }

        // ok
        Button okButton = view.findViewById(R.id.okButton);
        String okText = detail.bodyInfo.okButtonName;
        // Text and handler are set only for a non-null label; an empty or missing label is hidden
        // later by hideEmptyViews.
        if(null != okText) {
            okButton.setText(okText);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(true);
                }
            });
        }

        // cancel
        Button cancelButton = view.findViewById(R.id.cancelButton);
        String cancelText = detail.bodyInfo.cancelButtonName;
        if(null != cancelText) {
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog(false);
                }
            });
        }

        hideEmptyViews(view);

        return view;
    }

    /**
     * update navigation button if needed.
     */
    private void updateNavigationButtons() {
        if(position == 0) {
            prevButton.setVisibility(View.INVISIBLE);
            prevButton.startAnimation(fadeOutAnimation);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.startAnimation(fadeInAnimation);
        }

        ArrayList l=detail.bodyInfo.bodyImages;
        if (l != null) {
            if(position == l.size() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.startAnimation(fadeOutAnimation);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.startAnimation(fadeInAnimation);
            }
        }
    }

    @Override
    public void onRightClick() {
        // After the title bar handles the close button, the host is closed as a modal; the cast
        // requires the fragment to live in a ModalActivity.
        super.onRightClick();
        ((ModalActivity)getActivity()).closeModal();
    }

    /**
     * Show confirm dialog.
     *
     * @param is_ok OK or Cancel button operation
     */
    public final void showConfirmDialog(boolean is_ok) {
        // name is the button label shown in the prompt and later in the progress and completion
        // messages.
        int type;
        String name;
        if (is_ok) {
            // request type for the OK button
            type = 1;
            name = detail.bodyInfo.okButtonName;
        } else {
            // request type for the cancel button
            type = 2;
            name = detail.bodyInfo.cancelButtonName;
        }

        // One listener serves both dialog buttons: it sends the request only for the positive
        // button and dismisses the dialog either way.
        ConfirmClickListener clickListener = new ConfirmClickListener(this, name, type);

        ModalActivity.showMessageDialogWithNegative(
                getActivity(),
                getString(R.string.histroy_details_image_alert, name),
                R.string.closeOk, clickListener,
                R.string.close, clickListener
        );
    }

    /**
     * sets the slip.
     *
     * @param slip the slip.
     */
    public void setSlip(Slip slip) {
        this.slip = slip;
    }

    /**
     * sets sales detail.
     *
     * @param detail the sales detail.
     */
    public void setDetail(SaleDetail detail){
        this.detail = detail;
    }
}
