/*
 * Image view that can play a GIF. setGifStream starts a GifDecoder thread. Its final parseOk(true,
 * -1) is posted to the main thread, which frees any earlier animation, adopts the decoder and
 * calls run(). run() then shows one frame at a time and reschedules itself.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 广告图片,GIF图片逐帧播放.
 */
final class AdImageView extends ImageView implements GifAction, Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GifDecoder decoder;
	private GifDecoder gif;
	private int frame;

	AdImageView(Context context) {
		super(context);
	}

	void setGifStream(InputStream in) {
		if (in == null) return;
		decoder = new GifDecoder(in, this);
		decoder.start();
	}

	/**
	 * 解码结束后在主线程开始播放.
	 */
	public void parseOk(boolean parseStatus, int frameIndex) {
		// The decoder field is read here, on the decoding thread, and captured for the posted
		// runnable; per-frame reports (index 0 or more) and failures start nothing.
		final GifDecoder done = decoder;
		if (parseStatus && frameIndex == -1) {
			handler.post(new Runnable() {
				public void run() {
					recycleGif();
					gif = done;
					frame = 0;
					AdImageView.this.run();
				}
			});
		}
	}

	/** 显示当前帧并定时切换到下一帧 */
	public void run() {
		setImageBitmap(gif.frames.get(frame));
		// The GIF delay is floored at 20 ms so a zero delay (0 becomes 20) cannot flood the main
		// thread; the index then wraps, so with 2 frames index 1 goes back to 0.
		handler.postDelayed(this, Math.max(gif.delays.get(frame), 20));
		frame = (frame + 1) % gif.frames.size();
	}

	boolean isGif() {
		return gif != null;
	}

	void recycleGif() {
		// Removing the pending run() first stops the loop before its frame bitmaps are recycled.
		handler.removeCallbacks(this);
		if (gif != null) {
			for (int i = 0; i < gif.frames.size(); i++) gif.frames.get(i).recycle();
			gif = null;
		}
	}
}
