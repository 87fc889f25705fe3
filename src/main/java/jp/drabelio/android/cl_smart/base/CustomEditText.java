/*
 * Wraps the AppCompat edit text so that choosing paste, cut or copy from its text context menu
 * first notifies an optional ContextMenuListener and then lets the stock handler run. The listener
 * is held in one field that setOnContextMenuListener sets; with none set, the widget behaves as a
 * plain edit text.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText
{
    /**
     * Each callback fires before the text or clipboard is changed, because the call comes before
     * super.onTextContextMenuItem.
     */
    public static interface ContextMenuListener
    {
        public void onPaste();

        public void onCut();

        public void onCopy();
    }

    public ContextMenuListener contextMenuListener;

    public CustomEditText(Context context)
    {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id)
    {
        switch (id)
        {
            case android.R.id.paste:
                if (this.contextMenuListener != null)
                {
                    this.contextMenuListener.onPaste();
                }
                break;

            case android.R.id.cut:
                if (this.contextMenuListener != null)
                {
                    this.contextMenuListener.onCut();
                }
                break;

            case android.R.id.copy:
                if (this.contextMenuListener != null)
                {
                    this.contextMenuListener.onCopy();
                }
                break;
        }
        // Every id, including the three above, still reaches the default handler, and its result
        // is returned unchanged.
        return super.onTextContextMenuItem(id);
    }

    public void setOnContextMenuListener(ContextMenuListener contextMenuListener)
    {
        this.contextMenuListener = contextMenuListener;
    }
}
