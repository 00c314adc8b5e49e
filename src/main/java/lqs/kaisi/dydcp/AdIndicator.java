/*
 * Row of dots under the carousel, one per ad, gray except the current one, which takes the ad's
 * color type; each setter stores its value and calls invalidate so onDraw repaints.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 轮播的圆点指示器,当前点用广告的颜色.
 */
final class AdIndicator extends View {

	/** 颜色类型1蓝、2绿、3橙、4黄 */
	private static final int[] COLORS = { 0xFF42A5F5, 0xFF66BB6A, 0xFFFFA726, 0xFFFFEE58 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int count, current, colorType;

	AdIndicator(Context context) {
		super(context);
	}

	void setCount(int count) {
		this.count = count;
		invalidate();
	}

	void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	void setColorType(int colorType) {
		this.colorType = colorType;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		// The radius is a fifth of the height and centers are 4r apart, so the row is centred:
		// with height 20 and width 200, r = 4 and for 3 dots x starts at (200 - 32) / 2 = 84.
		float r = getHeight() / 5f, x = (getWidth() - (count - 1) * 4 * r) / 2;
		for (int i = 0; i < count; i++) {
			// A colorType outside 1 to 4, including the 0 that a missing JSON key gives, falls
			// back to the first color.
			paint.setColor(i != current ? Color.LTGRAY : COLORS[colorType >= 1 && colorType <= 4 ? colorType - 1 : 0]);
			canvas.drawCircle(x + i * 4 * r, getHeight() / 2f, r, paint);
		}
	}
}
