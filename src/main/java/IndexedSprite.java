/*
 * Holds a sprite either as raw 4444 ARGB pixels or as byte indices into a palette, and draws it
 * through Nokia DirectGraphics. Every draw builds its output in one static scratch buffer shared
 * by all sprites, which grows when too small. Drawing must therefore stay on one thread, and the
 * buffer's contents last only until the next draw.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IndexedSprite {
	private static short scratchPixels[] = new short[16 * 16];

	/**
	 * The AND keeps the colour bits and masks the alpha nibble, so alpha 15 leaves a pixel
	 * unchanged and alpha 8 turns 0xF123 into 0x8123. Valid indices run from 0 to 15.
	 */
	private static final int alphaMasks[] = { 0x0fff, 0x1fff, 0x2fff, 0x3fff,
			0x4fff, 0x5fff, 0x6fff, 0x7fff, 0x8fff, 0x9fff, 0xafff, 0xbfff,
			0xcfff, 0xdfff, 0xefff, 0xffff, };

	int width, height;
	short pixels[], palette[];
	byte indices[];

	public static GameMidlet gameRef = null;

	public IndexedSprite(Image a) {
		this(a, a.getWidth(), a.getHeight(), 0, 0, null);
	}

	public IndexedSprite() {
	}

	public void setIndices(byte[] indices, int width, int height) {
		this.indices = indices;
		this.width = width;
		this.height = height;
	}

	public void setPalette(short[] p) {
		this.palette = p;
	}

	/**
	 * Draws the image at (offX, offY) onto a fresh w×h image and reads it back as 4444 pixels.
	 * With a palette, each pixel is replaced by its palette index. If a colour appears twice in
	 * the palette, the later index wins, because put replaces the earlier mapping.
	 */
	public IndexedSprite(Image a, int w, int h, int offX, int offY,
			short[] palette) {
		this.width = w;
		this.height = h;
		this.palette = palette;
		int size = width * height;
		if (scratchPixels.length < size)
			scratchPixels = new short[size];
		this.pixels = new short[size];
		Graphics g = DirectUtils.createImage(width, height, 0).getGraphics();
		g.drawImage(a, offX, offY, Graphics.LEFT | Graphics.TOP);

		DirectUtils.getDirectGraphics(g).getPixels(pixels, 0, width, 0, 0, width,
				height, DirectGraphics.TYPE_USHORT_4444_ARGB);

		if (palette != null) {
			Hashtable pal = new Hashtable();
			for (int i = 0; i < palette.length; i++) {
				pal.put(new Integer(palette[i]), new Integer(i));
			}
			indices = new byte[pixels.length];
			for (int i = 0; i < pixels.length; i++) {
				Integer key = new Integer(pixels[i]);
				if (pal.get(key) == null) {
					// colours missing from the palette map to index 0
					indices[i] = 0;
				} else
					indices[i] = ((Integer) pal.get(key)).byteValue();
			}
			pixels = null; // gc quickly
		} else {
			// Without a palette, pixels equal to 0xF000 (fully opaque, all colour bits zero)
			// become fully transparent.
			int cnt = 0;
			for (int i = 0; i < pixels.length; i++) {
				if (pixels[i] == (short) 0xf000) {
					pixels[i] = (short) 0x0000;
					cnt++;
				}
			}
		}
	}

	/**
	 * Needs pixels for an unpaletted sprite and indices for a paletted one. A sprite filled
	 * through setIndices also needs setPalette before drawRegion.
	 */
	public final short pixelAt(int i) {
		return palette == null ? pixels[i] : palette[indices[i]];
	}

	public void drawRegion(DirectGraphics g, int x, int y, int pW, int pH,
			int transform, int alpha) {
		if (pH == 0 || pW == 0) // empty sprite (size 0,0) is invisible
			return;

		if (scratchPixels.length < (pW * pH)) {
			scratchPixels = new short[(pW * pH)];
		}
		// we need to scale the sprite, so lets find out
		// nearest neighbors instead.
		int desYAcc = 0;

		// Scales to nearest neighbour with integer accumulators. With width 16 and pW 32, desXAcc
		// steps 0, 16, 32, and so on, giving source columns 0, 0, 1, 1, so each column is doubled.
		// Rows scale the same way using height and pH.
		for (int i = 0, m = 0; i < pH; i++) {
			int y1 = desYAcc / pH;
			desYAcc += height;
			int offY = y1 * width;

			int desXAcc = 0;
			for (int j = 0; j < pW; j++, m++) {
				int x1 = desXAcc / pW;
				desXAcc += width;
				scratchPixels[m] = (short) (pixelAt(offY + x1) &
						alphaMasks[alpha]);
			}
		}

		g.drawPixels(scratchPixels, true, 0, pW, x, y, pW, pH, transform,
				DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	public void drawWithPalette(DirectGraphics g, int x, int y, short[] paleta,
			int transform) {
		// Draws at native size only, and paleta must have an entry for every stored index or the
		// lookup throws.
		if (scratchPixels.length < indices.length)
			scratchPixels = new short[indices.length];
		for (int i = 0; i < indices.length; i++) {
			scratchPixels[i] = paleta[indices[i]];
		}
		g.drawPixels(scratchPixels, true, 0, width, x, y, width, height,
				transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}

	public void drawWithPaletteMask(DirectGraphics g, int x, int y, short[] paleta,
			int transform, int mask) {
		if (scratchPixels.length < indices.length)
			scratchPixels = new short[indices.length];
		for (int i = 0; i < indices.length; i++) {
			scratchPixels[i] = (short) (paleta[indices[i]] & alphaMasks[mask]);
		}
		g.drawPixels(scratchPixels, true, 0, width, x, y, width, height,
				transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
	}
}
