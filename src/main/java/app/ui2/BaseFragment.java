package app.ui2;

import androidx.fragment.app.DialogFragment;

/**
	 * フラグメントのベース クラス
	 */
	public class BaseFragment extends DialogFragment {
}
