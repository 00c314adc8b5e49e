/*
 * Plain button labelled "关闭", with no click behaviour of its own.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.widget.Button;

/**
 * 弹屏的关闭按钮.
 */
final class CloseButton extends Button {

	CloseButton(Context context) {
		super(context);
		setText("关闭");
	}
}
