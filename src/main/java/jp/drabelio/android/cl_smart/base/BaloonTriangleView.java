/*
 * A view that draws an upward-pointing triangle spanning its full bounds, filled with a background
 * colour. Only the two slanted sides are outlined, so the base is left unstroked. Colours and
 * border width are read from app resources on every draw, with hard-coded fallbacks when reading
 * fails.
 */
package jp.drabelio.android.cl_smart.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

public class BaloonTriangleView extends View {

    //region Constructors
    public BaloonTriangleView(Context context) {
        super(context);
    }

    public BaloonTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaloonTriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region Event handlers
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int bgColor = 0xFFFDEBDD;       //デフォルト
        int borderColor = 0xFF000000;   //デフォルト
        int borderWidth = 2;          //デフォルト

        // A failure partway keeps the values already read and the defaults for the rest. For
        // example, if only the border width lookup throws, both resource colours apply with a 2 px
        // border.
        try {
            Resources resources = CLApplication.instance.getResources();
            bgColor = ContextCompat.getColor(CLApplication.instance.getApplicationContext(), R.color.baloon_bg);
            borderColor = ContextCompat.getColor(CLApplication.instance.getApplicationContext(), R.color.baloon_border);
            borderWidth = Math.round(resources.getDimension(R.dimen.baloon_border_width));
        } catch (Exception ex){

        }

        // Corners are bottom-left, top-centre and bottom-right; for a 40 x 20 view they are
        // (0,20), (20,0) and (40,20).
        Point p1 = new Point(0, this.getHeight());
        Point p2 = new Point(getWidth() / 2, 0);
        Point p3 = new Point(getWidth(), getHeight());

        //塗りつぶし
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // FILL_AND_STROKE with width 1 paints the fill plus half a pixel of same-coloured stroke
        // along each edge.
        paint.setStrokeWidth(1);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        canvas.drawPath(path, paint);

        //枠描画
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        //1辺目
        Path path1 = new Path();
        path1.setFillType(Path.FillType.EVEN_ODD);
        path1.moveTo(p1.x, p1.y);
        path1.lineTo(p2.x, p2.y);
        path1.close();
        canvas.drawPath(path1, paint);

        //2辺目
        Path path2 = new Path();
        path2.setFillType(Path.FillType.EVEN_ODD);
        path2.moveTo(p2.x, p2.y);
        path2.lineTo(p3.x, p3.y);
        path2.close();
        canvas.drawPath(path2, paint);
    }
    //endregion


}
