/*
 * One carousel page: an AdImageView filling the page and a "立即查看" button anchored to the bottom
 * with a 10 dp margin; the fixed ids let other code find both children with findViewById.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 一个广告页:广告图片和底部的按钮.
 */
final class AdItemView extends RelativeLayout {

	AdItemView(Context context) {
		super(context);
		AdImageView image = new AdImageView(context);
		image.setId(141972483);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image is added before the button, so the button is drawn on top of it.
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Button button = new Button(context);
		button.setId(141972485);
		button.setText("立即查看");
		button.setTextColor(Color.BLACK);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.bottomMargin = Utils.dipToPx(context, 10);
		addView(button, params);
	}
}
