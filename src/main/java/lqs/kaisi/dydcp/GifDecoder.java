/*
 * Decodes a GIF stream on its own thread into full-screen ARGB bitmaps with per-frame delays.
 * decode() walks the blocks: a graphic control extension sets delay, transparency and disposal for
 * the next image only. Each image descriptor is LZW-decoded, painted onto a shared canvas, copied
 * into a bitmap and reported. run() then closes the stream and sends the final report.
 */
package lqs.kaisi.dydcp;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码线程:每解出一帧调用parseOk(true, 帧序号),结束时parseOk(true, -1),失败时parseOk(false, -1).
 */
final class GifDecoder extends Thread {

	private final InputStream in;
	private final GifAction action;
	/**
	 * frames and delays grow together by one entry per image, so index i in one matches index i in
	 * the other.
	 */
	final List<Bitmap> frames = new ArrayList<Bitmap>();
	/** 每帧的显示时长(毫秒) */
	final List<Integer> delays = new ArrayList<Integer>();

	GifDecoder(InputStream in, GifAction action) {
		this.in = new BufferedInputStream(in);
		this.action = action;
	}

	public void run() {
		boolean ok;
		try {
			decode();
			// A stream that ends cleanly without any image still counts as a failure.
			ok = !frames.isEmpty();
		} catch (Exception e) {
			ok = false;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
		action.parseOk(ok, -1);
	}

	private int read() throws IOException {
		int b = in.read();
		// Turning end of stream into EOFException makes a truncated GIF fail decode instead of
		// reading -1 as data.
		if (b < 0) throw new EOFException();
		return b;
	}

	private int readShort() throws IOException {
		// Little-endian: bytes 0x40 and 0x01 give 0x140 = 320.
		return read() | read() << 8;
	}

	private int[] readColors(int n) throws IOException {
		int[] colors = new int[n];
		// Each entry is three bytes of red, green and blue packed as an opaque ARGB int.
		for (int i = 0; i < n; i++) colors[i] = 0xFF000000 | read() << 16 | read() << 8 | read();
		return colors;
	}

	/** 读取一串数据子块直到长度为0的块 */
	private byte[] readBlocks() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A length byte of 0 ends the chain; each nonzero length n is followed by n data bytes.
		for (int n; (n = read()) > 0;) {
			while (n-- > 0) out.write(read());
		}
		return out.toByteArray();
	}

	private void decode() throws IOException {
		byte[] head = new byte[6];
		for (int i = 0; i < 6; i++) head[i] = (byte) read();
		// Only the first four of the six header bytes are checked, so both 87a and 89a files pass.
		if (!new String(head, "ISO-8859-1").startsWith("GIF8")) throw new IOException("not a gif");
		// Logical screen size and packed flags; the two bytes read next (background index and
		// aspect ratio) are skipped.
		int width = readShort(), height = readShort(), flags = read();
		read();
		read();
		// Bit 0x80 marks a global color table of 2 << (flags & 7) entries, so low bits of 7 give
		// 256.
		int[] globalColors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : null;
		// The canvas covers the whole logical screen and persists across images, so each image
		// paints over the previous frames.
		int[] canvas = new int[width * height];
		int delay = 0, transparent = -1, dispose = 0;
		// 0x3B is the trailer. 0x21 starts an extension and 0x2C an image; any other byte aborts
		// with an IOException.
		for (int block; (block = read()) != 0x3B;) {
			if (block == 0x21) {
				int label = read();
				byte[] data = readBlocks();
				// Only a graphic control extension (label 0xF9) with at least 4 data bytes is
				// used; every other extension is read and dropped.
				if (label == 0xF9 && data.length >= 4) {
					dispose = data[0] >> 2 & 7;
					// Delay is stored in hundredths of a second, little-endian, and scaled to ms:
					// bytes 50 and 0 give 500.
					delay = ((data[1] & 0xFF) | (data[2] & 0xFF) << 8) * 10;
					// Bit 0 of the flags says whether byte 3 is a transparent index; -1 means no
					// index is transparent.
					transparent = (data[0] & 1) != 0 ? data[3] & 0xFF : -1;
				}
			} else if (block == 0x2C) {
				int x0 = readShort(), y0 = readShort(), w = readShort(), h = readShort(), f = read();
				// A local table, when flagged, replaces the global one for this image only.
				int[] colors = (f & 0x80) != 0 ? readColors(2 << (f & 7)) : globalColors;
				// The minimum code size byte comes before the data; exactly w * h color indices
				// are wanted.
				byte[] pixels = decodeLzw(read(), w * h);
				// Disposal 3 restores the canvas to its state before this image, so a copy is
				// taken before painting.
				int[] before = dispose == 3 ? canvas.clone() : null;
				boolean interlaced = (f & 0x40) != 0;
				int row = 0;
				for (int pass = 0; pass < (interlaced ? 4 : 1); pass++) {
					// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from
					// 4 (16 >> 1 = 8, 8 >> 1 = 4), every 4th from 2 and every 2nd from 1. row
					// counts rows in stream order while y is the real row.
					int step = interlaced ? (pass == 0 ? 8 : 16 >> pass) : 1;
					for (int y = interlaced ? (pass == 0 ? 0 : 8 >> pass) : 0; y < h; y += step, row++) {
						for (int x = 0; x < w; x++) {
							int index = pixels[row * w + x] & 0xFF;
							// Transparent indices leave the canvas pixel unchanged, and pixels
							// past the screen edge are dropped.
							if (index != transparent && x0 + x < width && y0 + y < height) {
								canvas[(y0 + y) * width + x0 + x] = colors[index];
							}
						}
					}
				}
				// A copy of the whole canvas, so each frame bitmap is unaffected by later
				// painting.
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				action.parseOk(true, frames.size() - 1);
				// Disposal 2 clears this image's rectangle to 0, transparent black, before the
				// next image.
				if (dispose == 2) {
					for (int y = y0; y < Math.min(y0 + h, height); y++) {
						for (int x = x0; x < Math.min(x0 + w, width); x++) canvas[y * width + x] = 0;
					}
				} else if (before != null) {
					canvas = before;
				}
				// Control settings apply to a single image, so they go back to their defaults.
				delay = 0;
				transparent = -1;
				dispose = 0;
			} else {
				throw new IOException("bad block " + block);
			}
		}
	}

	/** LZW解码出n个颜色序号 */
	private byte[] decodeLzw(int minCodeSize, int n) throws IOException {
		// suffix and prefix form a code table of up to 4096 entries; stack collects one string's
		// bytes in reverse before they are copied out.
		byte[] data = readBlocks(), pixels = new byte[n], suffix = new byte[4096], stack = new byte[4097];
		int[] prefix = new int[4096];
		// Codes below clear are literal indices, while clear and clear + 1 (end) are reserved, so
		// new entries start at clear + 2. For example, minCodeSize 2 gives clear 4, end 5, first
		// entry 6 and 3-bit codes.
		int clear = 1 << minCodeSize, codeSize = minCodeSize + 1, next = clear + 2;
		int old = -1, first = 0, bits = 0, datum = 0, pos = 0, out = 0;
		// Roots: each literal code stands for its own index.
		for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
		while (out < n) {
			// Bits are taken least-significant first. Running out of data returns what was
			// decoded, leaving the remaining pixels at index 0.
			while (bits < codeSize) {
				if (pos >= data.length) return pixels;
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & (1 << codeSize) - 1;
			datum >>= codeSize;
			bits -= codeSize;
			// A clear code resets the code width and the table and forgets the previous code.
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1) break;
			// The first code after a clear is output as a literal and adds no entry.
			if (old == -1) {
				pixels[out++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code, top = 0;
			// A code not yet in the table stands for the previous string plus its own first byte,
			// so that byte is pushed first and the walk continues from old.
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain back to a root, pushing each suffix.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			// first becomes the string's leading byte, needed for the new entry and for the next
			// not-yet-defined code.
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			// The new entry is the previous string plus this string's first byte. At 4096 entries
			// the table stops growing. The width grows when next reaches 1 << codeSize, for
			// example from 3 to 4 bits at next 8, up to 12 bits.
			if (next < 4096) {
				prefix[next] = old;
				suffix[next++] = (byte) first;
				if (next == 1 << codeSize && codeSize < 12) codeSize++;
			}
			// old keeps the code as read, not the value rewritten in the not-yet-defined branch.
			old = in;
			while (top > 0 && out < n) pixels[out++] = stack[--top];
		}
		return pixels;
	}
}
