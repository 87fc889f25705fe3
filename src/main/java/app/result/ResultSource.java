package app.result;

import androidx.annotation.NonNull;

/**
 * Result Source 仕様.
 */
public interface ResultSource<T>
{
	/**
	 * リクエストから結果が発生時に呼び出されます.
	 *
	 */
	interface Receiver<T>
	{
		/**
		 * 結果発生時.
		 *
		 * @param[in]
		 * result 結果
		 *
		 */
		@com.google.firebase.annotations.DeferredApi void onResult(com.google.firebase.inject.Provider<T> result);
	}

	/**
	 * 結果リクエスト.
	 * <p>
	 * 指定した結果を受け取る受信者を登録します.
	 *
	 * @param[in] receiver
	 * 受信者
	 */
	void request(@NonNull Receiver<T> receiver);
}
