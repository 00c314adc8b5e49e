/*
 * Root view of the ad screen: a vertical LinearLayout with 16 dp padding holding, from top to
 * bottom, the close button on the right, the ViewFlipper of pages and a 24 dp indicator strip. The
 * fixed ids are how other code and the tests look these views up.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

/**
 * 弹屏的界面:关闭按钮、广告轮播和圆点指示器.
 */
final class AdLayout extends LinearLayout {

	AdLayout(Context context) {
		super(context);
		setId(141972486);
		setOrientation(VERTICAL);
		int pad = Utils.dipToPx(context, 16);
		setPadding(pad, pad, pad, pad);
		CloseButton close = new CloseButton(context);
		close.setId(141972481);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		addView(close, params);
		ViewFlipper flipper = new ViewFlipper(context);
		flipper.setId(141972480);
		// Height 0 with weight 1 gives the flipper all the height left over after the button and
		// the indicator.
		addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		AdIndicator indicator = new AdIndicator(context);
		indicator.setId(141972482);
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPx(context, 24)));
	}
}
