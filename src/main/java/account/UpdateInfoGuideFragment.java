/*
 * Shows a guide overlay that mirrors the home screen, with its member card, action buttons and tab
 * bar drawn in the current theme colours. onCreateView inflates and themes the layout, and the
 * framework then calls onViewCreated. onViewCreated makes the host activity's overlay views
 * visible, gives both card layouts a 0.65 height-to-width ratio after layout, and enlarges the
 * centre home tab. Clicking either the activity overlay or the fragment's cover calls the host
 * ModalActivity's closeUpdateInfoGuide. The host activity is cast to ModalActivity throughout.
 */
package account;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.coupon.CouponListFragment;
import app.history.details.HistoryFragment;
import app.notice.NoticeListFragment;
import app.ui.QuestionListFragment;
import app.ui2.TitleBarFragment;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;
import tabs.TabItem;
import theme.ThemeColors;

@SuppressLint("ValidFragment")
public class UpdateInfoGuideFragment extends TitleBarFragment {
	/**
	 * Each entry bundles a container id, a fragment instance, and the layout, icon, label and
	 * drawable ids of one tab; onCreateView reads only the layout, label and icon ids to colour
	 * the tab bar.
	 */
	public TabItem[] tabItems = new TabItem[]
			{
					new TabItem(R.id.fragmentLayout1, new HomeFragment(), R.id.tabItemHomeLayout, R.id.tabItemHomeImage,R.id.tabItemHomeText,R.drawable.tab01_home2),
					new TabItem(R.id.fragmentLayout2, new HistoryFragment(), R.id.tabItemHistoryLayout, R.id.tabItemHistoryImage,R.id.tabItemHistoryText,R.drawable.tab02_receipt),
					new TabItem(R.id.fragmentLayout3, new NoticeListFragment(), R.id.tabItemNotificationLayout, R.id.tabItemNotificationImage,R.id.tabItemNotificationText,R.drawable.tab03_info),
					new TabItem(R.id.fragmentLayout4, new CouponListFragment(), R.id.tabItemCouponLayout, R.id.tabItemCouponImage,R.id.tabItemCouponText,R.drawable.tab04_coupon),
					new TabItem(R.id.fragmentLayout5, new QuestionListFragment(), R.id.tabItemQuestionLayout, R.id.tabItemQuestionImage,R.id.tabItemQuestionText,R.drawable.tab05_question),
			};
	public static final int NO_FLAG = 0;
	/**
	 * Assigned in onCreateView, so it stays null until the view has been created.
	 */
	public LayoutInflater layoutInflater;
	//タイトルバーの各コンポーネントのidと、対応するダミーコンポーネントのid
	public final static HashMap<Integer,Integer> titleBarDummyIds = new HashMap<Integer,Integer>();
	static {
		// The static block runs once per class load, so every instance shares this single map of
		// title bar component ids to their dummy counterparts.
		titleBarDummyIds.put(R.id.titleBarLeftImage,R.id.titleBarLeftDummyImage);
		titleBarDummyIds.put(R.id.titleBarLeftText,R.id.titleBarLeftDummyText);
		titleBarDummyIds.put(R.id.titleBarLeftImage2,R.id.titleBarLeftDummyImage2);
		titleBarDummyIds.put(R.id.titleBarRightImage,R.id.titleBarRightDummyImage);
		titleBarDummyIds.put(R.id.titleBarRightText,R.id.titleBarRightDummyText);
		titleBarDummyIds.put(R.id.titleBarRightImage2,R.id.titleBarRightDummyImage2);
	}

	public UpdateInfoGuideFragment() {
		//タイトルバーの画像・文字リソースidをセット
		super();
		// These ids are picked up by TitleBarFragment to fill the title bar.
		titleRes = R.string.home_title;		//title
		leftImage =R.drawable.reload2;
		rightTextRes = R.string.menu;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Everything below runs inside this try, so a failed cast or missing view prints a stack
		// trace and skips the remaining steps instead of crashing.
		try {
		((ModalActivity) getActivity()).findViewById(R.id.updateInfoGuideLayout).setVisibility(
				View.VISIBLE);
		((ModalActivity) getActivity()).findViewById(R.id.updateInfoGuideText).setVisibility(
				View.VISIBLE);
		final View memberCardLayout = view.findViewById(R.id.membarCardLayout);
		// Measured width is known only after a layout pass, so the height is set from this
		// listener: a 1000 px wide card gets 650 px.
		memberCardLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// The observer is fetched again at removal time, because the one captured at
					// registration may no longer be alive.
					public void removeLayoutListener(
                            ViewTreeObserver obs) {
						obs.removeOnGlobalLayoutListener(this);
					}

					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams p = memberCardLayout.getLayoutParams();
						p.width = memberCardLayout.getMeasuredWidth();
						p.height = (int) ((float) memberCardLayout.getMeasuredWidth() * 0.65f);
						memberCardLayout.setLayoutParams(p);
						// Removing the listener matters because setLayoutParams requests another
						// layout, which would otherwise call onGlobalLayout again.
						removeLayoutListener(memberCardLayout
								.getViewTreeObserver());
					}
				});
		// Same one-shot 0.65 ratio sizing as the member card, applied to its frame.
		final View frameMemberCardLayout = view
				.findViewById(R.id.frameMemberCardLayout);
		frameMemberCardLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void removeLayoutListener(
                            ViewTreeObserver obs) {
						obs.removeOnGlobalLayoutListener(this);
					}

					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams p = frameMemberCardLayout.getLayoutParams();
						p.width = frameMemberCardLayout.getMeasuredWidth();
						p.height = (int) ((float) frameMemberCardLayout
								.getMeasuredWidth() * 0.65f);
						frameMemberCardLayout.setLayoutParams(p);
						removeLayoutListener(frameMemberCardLayout
								.getViewTreeObserver());
					}
				});

		final int tabBarHeight = getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
		final RelativeLayout tabLayout = (RelativeLayout)view.findViewById(R.id.tabItemHomeLayout);

		// If the layout has no home tab, the centre button sizing is skipped and nothing else
		// remains to run.
		if(tabLayout == null) return;
		ViewGroup.LayoutParams params = tabLayout.getLayoutParams();

		// The centre tab is 1.3 times the bar height and its icon is half of that; a 100 px bar
		// gives a 130 px button and a 65 px icon, with the cast truncating fractions.
		int tabCenterButtonSize = (int)(tabBarHeight * 1.3);
		params.width = tabCenterButtonSize;
		params.height = tabCenterButtonSize;

		tabLayout.setLayoutParams(params);

		ImageView icon = (ImageView)tabLayout.findViewById(R.id.tabItemHomeImage);
		params = icon.getLayoutParams();
		params.height = tabCenterButtonSize / 2;
		params.width = tabCenterButtonSize / 2;
		icon.setLayoutParams(params);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setViewBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
	/**
	 * The main colour is used unless getButtonColor returns non-null, in which case that value
	 * overrides it. A new drawable is built on each call, so the two buttons do not share drawable
	 * state.
	 */
	public GradientDrawable createRoundedBackground() {
		int backgroundColor;
		ThemeColors themeColors = CLApplication.getColorHelper();
		GradientDrawable gDrawable = new GradientDrawable();
		backgroundColor = themeColors.getMainColor();
		if(themeColors.getButtonColor() != null) {
			backgroundColor = themeColors.getButtonColor();
		}
		gDrawable.setColor(backgroundColor);
		gDrawable.setCornerRadius(getResources().getDimension(
				R.dimen.radius_10));
		return gDrawable;
	}

	//Fragmentを作成時
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass result is discarded; this fragment supplies its own inflated layout, and
		// attachToRoot is false because the fragment manager attaches it.
		super.onCreateView(inflater, container, savedInstanceState);

		layoutInflater = inflater;

		//Viewを作成と取得
		View view = inflater.inflate(R.layout.fragment_update_info_guide, container, false);
		final ThemeColors themeColors = CLApplication.getColorHelper();

		//set buttons background
		final CustomButton couponButton = (CustomButton)view.findViewById(R.id.couponButton);
		couponButton.setBgDrawable(createRoundedBackground());
		couponButton.setButtonTextColor(Color.WHITE);

		final CustomButton historyButton = (CustomButton)view.findViewById(R.id.historyButton);
		historyButton.setButtonTextColor(Color.WHITE);
		historyButton.setBgDrawable(createRoundedBackground());

		final View cardStatusConstraintLayout = view.findViewById(R.id.cardStatusConstraintLayout);
		tintDrawable(cardStatusConstraintLayout.getBackground(), themeColors.getMainColor());
		final TabItem[] tabItems = this.tabItems;
		//color each tab item
		for (int i = 0; i < tabItems.length; i++) {
			RelativeLayout tab = view.findViewById(tabItems[i].getTabLayoutId());

			TextView label = (TextView)tab.findViewById(tabItems[i].getLabelId());
			label.setTextColor(themeColors.getTabItemColor());

			ImageView icon = (ImageView)tab.findViewById(tabItems[i].getIconId());
			tintDrawable(icon.getDrawable(), themeColors.getTabItemColor());

			//center button
			if(tabItems[i].getTabLayoutId() == R.id.tabItemHomeLayout) {
				label.setTextColor(themeColors.getSelectedTabItemColor());
				tintDrawable(icon.getDrawable(), themeColors.getSelectedTabItemColor());

				// This line requires the home tab's background to be a LayerDrawable with a
				// centerButtonItem layer. This method has no try, so a different background fails
				// the cast here.
				LayerDrawable layers = (LayerDrawable)tab.getBackground();
				Drawable centerButtonLayer = layers.findDrawableByLayerId(R.id.centerButtonItem);
				tintDrawable(centerButtonLayer, themeColors.getTabBarColor());
				// The tinted layer is put back and invalidateSelf is called so the background
				// redraws with the new colour.
				layers.setDrawableByLayerId(R.id.centerButtonItem, centerButtonLayer);
				layers.invalidateSelf();
			}
		}

		final int tabBarColor = themeColors.getTabBarColor();
		// Top-to-bottom gradient starting at the full tab bar colour and passing alpha values 239
		// and 191 for the lower stops; it becomes the tab bar background.
		GradientDrawable gradientDrawablePressed = themeColors.createGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{tabBarColor, themeColors.withAlpha(tabBarColor, 239), themeColors.withAlpha(tabBarColor, 191)});
		setViewBackground(view.findViewById(R.id.tabBarLinearLayout), gradientDrawablePressed);

		//カバー部分全体がクリックされた時、レイアウトを非表示にするリスナーを登録
		((ModalActivity)getActivity()).findViewById(R.id.updateInfoGuideLayout).setOnClickListener(new CloseClickListener());
		//Fragmentの部分がクリックされた時も、レイアウトを非表示にするリスナーを登録
		view.findViewById(R.id.updateInfoGuideCover).setOnClickListener(new CloseClickListener());

		final TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
		// INVISIBLE keeps the title's space in the layout, while the GONE views below give up
		// their space entirely.
		titleTextView.setVisibility(View.INVISIBLE);

		final LinearLayout carouselLeftSideRelativeLayout = (LinearLayout)view.findViewById(R.id.carouselLeftSideRelativeLayout);
		// The left carousel side gets a fixed frame drawable instead of a themed colour.
		carouselLeftSideRelativeLayout.setBackgroundResource(R.drawable.carousel_left_side_frame);
		final View couponImageLayout = view.findViewById(R.id.couponImageLayout);
		couponImageLayout.setVisibility(View.GONE);
		final LinearLayout remainingLayout = (LinearLayout) view.findViewById(R.id.remainingLayout);
		remainingLayout.setVisibility(View.GONE);
		view.findViewById(R.id.carouselInfoIconImageView).setVisibility(View.INVISIBLE);
		return view;
	}
	/**
	 * Inner class so it can reach the host activity through getActivity() at click time.
	 */
	public class CloseClickListener implements View.OnClickListener {
		/**
		 * getActivity is resolved at click time, so the listener always reaches the activity the
		 * fragment is attached to when clicked.
		 */
		@Override
		public void onClick(View v) {
			//Close layer
			((ModalActivity)getActivity()).closeUpdateInfoGuide();
		}
	}

	/**
	 * Single no-argument callback with onResult; nothing in this class invokes it.
	 */
	public interface Callback {
		void onResult();
	}
}
