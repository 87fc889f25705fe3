package app.result;

import androidx.annotation.NonNull;

/**
 * Deferred 仕様.
 */
public interface Deferred<T>
{
	/**
	 * リクエストから結果が発生時に呼び出されます.
	 *
	 */
	interface DeferredHandler<T>
	{
		/**
		 * 結果発生時.
		 *
		 * @param[in]
		 * provider 結果
		 *
		 */
		@com.google.firebase.annotations.DeferredApi void handle(com.google.firebase.inject.Provider<T> provider);
	}

	/**
	 * 結果リクエスト.
	 * <p>
	 * 指定した結果を受け取る受信者を登録します.
	 *
	 * @param[in] handler
	 * 受信者
	 */
	void whenAvailable(@NonNull DeferredHandler<T> handler);
}
