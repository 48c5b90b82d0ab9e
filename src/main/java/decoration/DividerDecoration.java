package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ViewUtils;

/**
 * 列表分隔装饰。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    //画笔
    public final Paint paint = new Paint();

    // 分隔线高度，负数表示尚未计算
    public int height = -1;

    public DividerDecoration(int color) {
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (parent.getChildCount() < 1) { return; }
        // Zero turns the divider off; a negative height becomes 1 dp on the first draw, once a
        // context is available.
        if (height == 0) { return; }
        if (height < 0) {
            height = ViewUtils.dpToPx(parent.getContext(), 1.0F);
        }
        View child = parent.getChildAt(0);
        // Skipped while the first child's adapter position is zero or less and its top is at or below 0;
        // otherwise the line spans canvas rows 0 to height.
        if (parent.getChildAdapterPosition(child) <= 0) { if (child.getTop() >= 0) { return; } }
        float left = parent.getPaddingLeft();
        float top = 0; // 头部开始
        float right = parent.getWidth() - parent.getPaddingRight();
        float bottom = height;
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
