import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen - loading...
 */
public class SplashScreen extends GameCanvas implements Runnable {
	
	/**
	 * Property keys of the logo images
	 */
	public static final String[] logoKeys = { "pub.logo", "dev.logo",
			"splash.screen" };

	/**
	 * Set to true if copyright text should be shown on splash screen
	 */
	public static boolean showCopyright = false;
	/**
	 * Font of footnote (Copyright text) 
	 */
	public static Font copyrightFont = Font.getFont(
			Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int backgroundColor = 0x00ffffff;
	/**
	 * Progress bar y position. Will be auto-calculated if zero
	 */

	public static int progressBarY = 0;
	

	public static String copyrightText = "Example Studio";


	private Image logoImage = null;
	private String caption = "";

	int progress, total;
	
	private boolean skipRequested=false;
	/**
	 * Constructor for splash screen
	 * @param controller GameMidlet reference
	 */
	public SplashScreen(GameMidlet controller) {
		super(controller);
	}
        /**
         * Paints the logo, the copyright text and the progress bar.
         */
        public void paint(Graphics g) {
		int w=getWidth();
		int h=getHeight();
		if (logoImage != null) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.drawImage(logoImage, w / 2, h / 2, Graphics.VCENTER
					| Graphics.HCENTER);
		} 
		if (showCopyright) {
			g.setFont(copyrightFont);
			// XOR inverts the background so the text contrasts with it; white 0xffffff draws
			// black.
			g.setColor(backgroundColor ^ 0x00ffffff);
			g.drawString(copyrightText, getWidth() / 2, getHeight() - 1,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (total>0) {
			int x1=(w/4);
			int y1=3*h/4;
			// Zero keeps the default position, three quarters of the way down the screen.
			if (progressBarY!=0) y1=progressBarY;
			int barWidth=w-x1*2;
			int barHeight=3;
			// Multiplying before dividing keeps precision. A width of 240 gives a 120-pixel bar,
			// and step 4 of 11 fills 480 / 11 = 43 pixels.
			int filled=barWidth*progress/total; 
			g.setColor(0x00000000);
			g.drawRect(x1-1, y1-1, barWidth+1, barHeight+1);
			g.setColor(0x000000ff);
			g.fillRect(x1, y1, filled, barHeight);
			g.setColor(0x00ffffff);
			g.fillRect(x1+filled, y1, barWidth-filled, barHeight);
		}
	}

	public void setProgress(int p,int q) {
		progress=p;
		total=q;
		repaint();
	}
	
	public void keyPressed(int keyCode) {
		skipRequested=true;
	}

	/**
	 * Main method for splash screen.
	 * Loads and shows the logo on splash screen. By default will attempt to
	 * load logos by the following keys: pub.logo, dev.logo and splash.screen.
	 * When setting is enabled, will display copyright text at the
	 * bottom of splash screen.
	 */
        public void run() {
		for (int i=0;i<logoKeys.length;i++) {
			logoImage=controller.loadImageByKey(logoKeys[i]);
			if (logoImage!=null) {
				repaint();
				// Each logo that is found stays up to 30 × 100 ms = 3 s. A key press cuts it
				// short, and the flag is reset for the next logo.
				int cnt=30;
				while ((cnt-->0) && (!skipRequested)) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				skipRequested=false;
			}
		}
		logoImage = null;
		System.gc();
		// Boot runs on this thread after all the logos, and its setProgress calls repaint the bar.
		controller.boot();
	}
}
