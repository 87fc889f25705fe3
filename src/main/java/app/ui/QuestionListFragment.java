/*
 * Lists questionnaires from the application's shared questionnaire list, optionally narrowed to
 * one member rank chosen in a modal filter. Tapping an unanswered row opens a detail screen.
 * Broadcasts and filter changes reload the rows through loadItems and redraw the adapter. A
 * loading flag blocks repeat taps, reloads and filter opens until the fragment resumes or a full
 * update arrives. While any questionnaire is unanswered, markItemsRead marks every unused
 * type-four coupon as used and shows a balloon if any changed.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.mapping.DataUpdater;
import app.model.Coupon2;
import app.model.MemberRank;
import app.model.Questionnaire;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CompanyFilterFragment;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.BaloonLayout;

// 　アンケートリスト画面
public class QuestionListFragment extends TitleBarFragment {

    public QuestionListFragment() {
        primaryAction = CLApplication.QUESTION_UPDATE;
        secondaryAction = CLApplication.NEWEST_UPDATE;
        titleRes = R.string.question_top_title;
        // The left title-bar button shows the reload image and refetches in onLeftClick. The right
        // one opens the company filter.
        leftImage = R.drawable.reload2;
    }

    /**
     * Type-four tickets from the newest list; markItemsRead re-reads this field on each call
     * before marking them used.
     */
    public ArrayList<Coupon2> questions;
    /**
     * These are the rows the adapter shows. loadItems replaces the list as a whole, and the
     * adapter always reads it through this field.
     */
    public ArrayList<Questionnaire> items;
    /**
     * Set when a detail or the filter modal opens, and cleared in onResume or on a full update.
     * While it is set, taps, reload and filter are ignored.
     */
    public boolean loading;
    public QuestionAdapter adapter;
    /**
     * -1 means all member ranks. Any other value is an index into the user's memberRanks, used to
     * pick the head code and the title.
     */
    public int selectedIndex = -1;

    public class QuestionAdapter extends SectionedListAdapter {
        public QuestionAdapter(Context context) {
            super(context);
        }

        /**
         * One untitled section whose rows are exactly the items list.
         */
        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        public int getRowCount(int section) {
            return QuestionListFragment.this.items.size();
        }

        @Override
        public boolean isRowEnabled(Item item) {
            // Answered questionnaires are disabled, so tapping them opens no detail.
            return !QuestionListFragment.this.items.get(item.rowIndex).answered;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        // データリストを元に行（cell）を生成・処理
        @Override
        @SuppressLint("InflateParams")
        public View getRowView(Item item, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled views keep their earlier state, so every branch below resets visibility
                // and background.
                convertView = inflater.inflate(R.layout.row_question, null);
            }

            Questionnaire question = QuestionListFragment.this.items.get(item.rowIndex);

            ((TextView) convertView.findViewById(R.id.titleTextView)).setText(question.title);
            ((TextView) convertView.findViewById(R.id.termTextView)).setText(getString(
                    R.string.question_term_format, question.formatDate(question.endDate)));

            TextView benefitTextView = (TextView) convertView.findViewById(R.id.benefitTextView);
            if (question.incentive == 0) {
                // INVISIBLE rather than GONE keeps the row layout the same with or without points.
                benefitTextView.setVisibility(View.INVISIBLE);
            } else {
                benefitTextView.setVisibility(View.VISIBLE);
                benefitTextView.setText(getString(
                        R.string.question_point_present_format, question.incentive));
            }

            TextView questionDoneTextView = (TextView) convertView.findViewById(R.id.questionDoneTextView);
            ImageView disclosureImageView = (ImageView) convertView.findViewById(R.id.disclosureImageView);
            if (question.answered) {
                questionDoneTextView.setVisibility(View.VISIBLE);
                disclosureImageView.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.row_done_bg);
            } else {
                questionDoneTextView.setVisibility(View.GONE);
                disclosureImageView.setVisibility(View.VISIBLE);

                // Clears any tint left on the recycled row's current background before a new
                // background is set.
                if (convertView.getBackground() != null) {
                    convertView.getBackground().clearColorFilter();
                }
                // Questions already opened get the plain background. Never-opened ones get the
                // unread background, tinted with the app's tint color.
                if (question.reference) {
                    convertView.setBackgroundResource(R.drawable.row_normal_bg);
                } else {
                    convertView.setBackgroundResource(R.drawable.row_unread_bg);
                    tintDrawable(convertView.getBackground(), CLApplication.getColorHelper().getTintColor());
                }

                // Rows whose read flag is set get the cell_arrow_new image. Opening a question
                // clears that flag in the detail listener.
                disclosureImageView.setImageResource(question.read ?
                        R.drawable.cell_arrow_new : R.drawable.cell_arow);
            }

            return convertView;
        }
    }

    /**
     * The full path runs only when the shown head code differs from the one last loaded. It
     * reloads content, sets the title, fetches, then records the new code, so a later call with
     * the same code only marks items read. Always returns null.
     */
    @Override
    public TitleBarFragment createSibling(boolean forceCreate) {
        if (CLApplication.instance.getQuestionList().loaded) {
            showProgress(R.string.common_getting_data_progress_message);
        }

        if (CLApplication.instance.getQuestionHeadCode() != CLApplication.instance.getDisplayCode()) {
            reloadContent();
            selectCurrent();
            fetchData();
            CLApplication.instance.setQuestionHeadCode(CLApplication.instance.getDisplayCode());
        } else {
            markItemsRead();
        }
        return null;
    }

    /**
     * Only hides the balloon, if the view exists; always returns null.
     */
    @Override
    public TitleBarFragment createChild(boolean forceCreate) {
        if (getView() != null) {
            View baloonLayout = getView().findViewById(R.id.baloonLayout);
            baloonLayout.setVisibility(View.GONE);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Actions are cleared before the base class's onCreateView runs. The restored view is then
        // returned with no adapter or listeners.
        if (savedInstanceState != null) {
            primaryAction = null;
            secondaryAction = null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_common_list, container, false);

        if (savedInstanceState != null) {
            return v;
        }

        ((TextView) v.findViewById(R.id.baloonTitleTextView)).setText(R.string.baloon_question_title);

        // Both lists are taken from shared application state without applying selectedIndex; a
        // later filter change narrows items through loadItems.
        questions = CLApplication.instance.getNewestList().typeFourTickets;
        items = CLApplication.instance.getQuestionList().questionnaires;

        adapter = new QuestionAdapter(getActivity());

        ListView listView = (ListView) v.findViewById(R.id.commonListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One tap at a time: the flag stays set while the detail is shown and is cleared
                // when this fragment resumes.
                if (loading) {
                    return;
                }

                loading = true;
                Questionnaire question = items.get(position);
                QuestionDetailFragment detail = new QuestionDetailFragment();
                detail.setQuestion(question);
                detail.setListener(new QuestionDetailFragment.DetailListener() {
                    @Override
                    public void onDetailClosed(QuestionDetailFragment fragment, Questionnaire question) {
                        hideProgress();

                        boolean changed = false;

                        // This marks the question opened and clears its read flag, checking the
                        // cached coupon. A fresh question with read set changes both fields and
                        // redraws once. A question reopened later changes nothing and skips the
                        // redraw.
                        if (!question.reference) {
                            changed = true;
                            question.reference = true;
                        }
                        if (question.read) {
                            changed = true;
                            question.read = false;

                            // A question with no cached coupon is updated only in the list.
                            Coupon2 coupon = CLApplication.instance.getQuestionList().questionCache.get(question);
                            if (coupon != null) {
                                coupon.setChecked(true);
                            }
                        }

                        if (changed) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                navigateTo(detail);
            }
        });

        // listViewの最下部にfooterをつける
        listView.addFooterView(getActivity().getLayoutInflater().inflate(
                R.layout.row_list_footer, null), null, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard set before opening a detail or the filter.
        loading = false;
        markItemsRead();
    }

    @Override
    public void onPause() {
        super.onPause();

        View baloonLayout = getView().findViewById(R.id.baloonLayout);
        baloonLayout.setVisibility(View.GONE);
    }

    // 全データ更新に伴う処理
    @Override
    public void onPrimaryBroadcast(Intent intent) {
        // A full update clears the guard and any progress, then reloads items for the current
        // filter and scrolls to the top.
        loading = false;
        hideProgress();
        loadItems(true);
    }

    //　未読データ更新に伴う処理
    @Override
    public void onSecondaryBroadcast(Intent intent) {
        // Reloads items for the current filter without moving the scroll position.
        loadItems(false);
        markItemsRead();
    }

    @Override
    public void onLeftClick() {
        // Ignored while a detail or filter is open; this path does not set the guard itself.
        if (loading) {
            return;
        }
        fetchData();
        ((BaloonLayout) getView().findViewById(R.id.baloonLayout)).fadeOut();
    }

    @Override
    public void onRightClick() {
        if (loading) {
            return;
        }

        // The guard stays set after the modal closes, until onResume.
        loading = true;
        final CompanyFilterFragment filter = new CompanyFilterFragment();
        filter.setSelectedIndex(selectedIndex);
        filter.setListener(new CompanyFilterFragment.FilterSelectionListener() {
            @Override
            public void onSelected(int index) {
                // Choosing the current selection again changes nothing. Otherwise items reload
                // from the top, and the title shows the chosen rank's trade names, or the default
                // title for -1.
                if (selectedIndex != index) {
                    selectedIndex = index;
                    loadItems(true);
                    if (index != -1) {
                        setTitleText(CLApplication.instance.getUserData().memberRanks.get(index).joinTradeNames());
                        // 店舗・会社選択が全店舗・全会社の場合
                    } else {
                        setTitleText(null);
                        setTitleRes(R.string.question_top_title);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });

        ModalActivity.startModal(getActivity(), filter);
    }

    private void markItemsRead() {
        // Does nothing when the base class reports that content can't be shown.
        if (!canShowContent()) {
            return;
        }

        questions = CLApplication.instance.getNewestList().typeFourTickets;
        // Unused coupons are marked only while some questionnaire is unanswered. With three
        // coupons of which one is unused, that one is marked and the balloon shows; a second call
        // finds none changed and leaves the balloon alone.
        if (CLApplication.instance.getQuestionList().hasUnansweredQuestion()) {
            boolean changed = false;
            for (Coupon2 coupon : questions) {
                if (!coupon.isUsed()) {
                    changed = true;
                    coupon.setUsed(true);
                }
            }

            if (changed) {
                //　未読情報表示のview
                BaloonLayout baloonLayout = (BaloonLayout) getView().findViewById(R.id.baloonLayout);
                baloonLayout.show();
            }
        }
    }

    public final void fetchData() {
        // Progress shows until one of the callbacks calls hideProgress.
        showProgress(R.string.common_getting_data_progress_message);
        // Both callbacks hide the progress. Only success re-runs markItemsRead; the error path
        // does nothing else.
        CLApplication.instance.getUpdateHelper().fetchQuestionnaires(new DataUpdater.Callback() {
            @Override
            public void onSuccess() {
                hideProgress();
                markItemsRead();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideProgress();
            }
        });
    }

    private void selectCurrent() {
        // With a single rank the title is left alone. With several, the title becomes the caption
        // of the first rank whose head code matches the shown one, and the default title moves to
        // the second line.
        if (CLApplication.instance.getUserData().memberRanks.size() > 1) {
            ArrayList<MemberRank> ranks = CLApplication.instance.getUserData().memberRanks;
            for (int i = 0; i < ranks.size(); i++) {
                MemberRank rank = ranks.get(i);
                if (rank.headCode.equals(CLApplication.instance.getDisplayCode())) {
                    setTitleText(rank.smartNameCaption);
                    break;
                }
            }
            setTitle2Res(R.string.question_top_title);
        }
    }

    private void loadItems(boolean returnTop) {
        // selectedIndex -1 passes a null head code; index 2, for example, passes the third rank's
        // head code.
        String headCode = null;
        if (selectedIndex != -1) {
            headCode = CLApplication.instance.getUserData().memberRanks.get(selectedIndex).headCode;
        }

        items = CLApplication.instance.getQuestionList().getQuestionnairesFor(headCode);
        // The adapter exists only after a fresh onCreateView; before that, items is replaced
        // without a redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (returnTop) {
                // Scrolling errors, such as getView() returning null, are swallowed, so the reload
                // still stands.
                try {
                    ((ListView) getView().findViewById(R.id.commonListView)).setSelection(0);
                } catch (Exception e) {
                }
            }
        }
    }
}
