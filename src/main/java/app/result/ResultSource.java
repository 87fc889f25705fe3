package app.result;

import d.m0_2;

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
		@f6.a_2 void onResult(Result<T> result);
	}

	/**
	 * 結果リクエスト.
	 * <p>
	 * 指定した結果を受け取る受信者を登録します.
	 *
	 * @param[in] receiver
	 * 受信者
	 */
	void request(@m0_2 Receiver<T> receiver);
}
