/*
 * An ImageView that fetches its picture from a URL string through the app-wide BitmapCache.
 * requestToken ties the view to its one outstanding load. A new URL clears the shown bitmap,
 * releases the previous token and stores the new one, and either callback clears the token again.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui3.BitmapCache;

import jp.drabelio.android.cl_smart.CLApplication;

/**
 * ImageViewに対して自身のURL経由で画像のダウンロードをさせるもの
 */
public class DownloadableImageView extends ImageView
{

    public Object requestToken;

    public DownloadableImageView(Context context)
    {
        super(context);
    }

    public DownloadableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DownloadableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public void setImageUrlString(String urlString)
    {
        // Clearing first means no old image stays visible while the new one loads, or after it
        // fails.
        this.setImageBitmap(null);
        BitmapCache imageManager = CLApplication.instance.getBitmapCache();
        if (this.requestToken != null)
        {
            imageManager.release(this.requestToken);
        }
        this.requestToken = imageManager.load(urlString, new BitmapCache.LoadCallback()
        {

            @Override
            public void onError()
            {
                DownloadableImageView.this.requestToken = null;
            }

            @Override
            public void onLoaded(Bitmap bitmap)
            {
                // The token is dropped before the bitmap is shown, so the next call does not
                // release a request that has already finished.
                DownloadableImageView.this.requestToken = null;
                DownloadableImageView.this.setImageBitmap(bitmap);
            }
        });
    }
}
