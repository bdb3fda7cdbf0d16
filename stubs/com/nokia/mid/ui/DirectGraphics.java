package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

/**
 * Replacement of the Nokia UI API's DirectGraphics, written for MIDP 2.0:
 * draws and reads 4444 ARGB pixels through a Graphics.
 */
public class DirectGraphics {
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	private static final int ROTATE_180 = 180;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void setARGBColor(int argb) {
		// Alpha is dropped here; the Nokia class keeps it.
		graphics.setColor(argb);
	}

	public void drawPixels(short[] pixels, boolean transparency, int offset,
			int scanlength, int x, int y, int width, int height,
			int manipulation, int format) {
		boolean flipX = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean flipY = (manipulation & FLIP_VERTICAL) != 0;
		// 90 and 270, which the Nokia class turns, are not turned here.
		if ((manipulation & 0x1fff) == ROTATE_180) {
			flipX = !flipX;
			flipY = !flipY;
		}
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			int from = offset + (flipY ? height - 1 - row : row) * scanlength;
			for (int col = 0; col < width; col++) {
				int p = pixels[from + (flipX ? width - 1 - col : col)];
				argb[row * width + col] = ((p >> 12) & 0xf) * 0x11000000
						| ((p >> 8) & 0xf) * 0x110000
						| ((p >> 4) & 0xf) * 0x1100 | (p & 0xf) * 0x11;
			}
		}
		// drawn as an image: MicroEmulator's drawRGB neither blends alpha nor clips
		graphics.drawImage(Image.createRGBImage(argb, width, height, transparency),
				x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Reads back the pixels of the mutable image that the Graphics draws on.
	 */
	public void getPixels(short[] pixels, int offset, int scanlength, int x,
			int y, int width, int height, int format) {
		Image image = ((DisplayGraphics) graphics).getImage();
		int[] argb = new int[width * height];
		image.getRGB(argb, 0, width, x, y, width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = argb[row * width + col];
				pixels[offset + row * scanlength + col] = (short) ((p >>> 28) << 12
						| ((p >> 20) & 0xf) << 8 | ((p >> 12) & 0xf) << 4 | ((p >> 4) & 0xf));
			}
		}
	}
}
