/*
 * Downloads one image by HTTP GET on a background executor and reports it to a listener on the
 * main thread. execute stores the listener and submits an ImageTaskRunner. The runner calls
 * onPrepare and fetchBitmap off the UI thread, then posts notifyResult to the main looper. The
 * bitmap field carries the decoded result between these steps.
 */
package app.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader{
    public Object extra;
    public Object tag;
    /**
     * Holds the URL, the decoded bitmap and the last connection for this loader.
     */
    public ImageTask task;
    public ImageListener listener;

    public interface ImageListener {
        void onLoadFailed(ImageLoader sender);
        void onLoadComplete(ImageLoader sender , Bitmap b);
    };

    public ImageLoader(String imgUrl){
        task = new ImageTask();
        task.url=imgUrl;
    }

    /**
     * Clearing the listener is what keeps notifyResult silent; onCancelled is empty and runs only
     * while no connection has been opened.
     */
    public void cancel() {
        this.listener = null;
        if(task.connection == null){
            task.onCancelled(true);
        }
    }

    public class ImageTask{
        public String url;
        public Bitmap bitmap;
        public HttpURLConnection connection;

        public void onCancelled(boolean b) {

        }

        public class ImageTaskRunner implements Runnable{
            public Handler handler;

            public ImageTaskRunner() {
                this.handler = new Handler(Looper.getMainLooper());
            }

            @Override
            public void run(){
                ImageTask.this.onPrepare();
                // Blocks on the network; this is why it runs off the main thread.
                fetchBitmap();
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        ImageTask.this.notifyResult();
                    }
                });


            }
        }
        public void notifyResult() {
            // A failed or empty load calls onLoadFailed.
            if(listener != null){
                if(bitmap != null ){
                    listener.onLoadComplete(ImageLoader.this, bitmap);
                }  else {
                    listener.onLoadFailed(ImageLoader.this);
                }
            }
        }
        public void onPrepare(){

        }
        /**
         * Leaves bitmap null on a non-200 status, an IOException or an undecodable stream, which
         * later sends onLoadFailed; it always returns null.
         */
        public String fetchBitmap(){

            try {
                URL urlImage = new URL(url);
                connection = (HttpURLConnection)urlImage.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final InputStream is = connection.getInputStream();

                    // decodeStream returns null when the data is not an image.
                    bitmap= BitmapFactory.decodeStream(is);
                    is.close();


                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;

        }

        public void submit2(){
            ExecutorService threadPool = Executors.newSingleThreadExecutor();
            ImageLoader.ImageTask.ImageTaskRunner runnable = new ImageLoader.ImageTask.ImageTaskRunner();
            threadPool.submit(runnable);
        }

    }
    /**
     * The listener must be set before submitting, because notifyResult reads it on the main
     * thread.
     */
    public void execute(ImageListener listener){
        this.listener = listener;
        task.submit2();
    }


    /**
     * tag and extra only carry caller data; loading never reads them.
     */
    public Object getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    public void setTag(Object t) {
        this.tag = t;
    }

    public void setExtra(Object o) {
        this.extra = o;
    }

}
