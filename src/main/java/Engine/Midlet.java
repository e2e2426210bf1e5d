/*
 * Runs the app lifecycle. startApp creates, shows and starts a single GameCanvas when nothing is
 * on screen, and otherwise resumes it through showNotify. pauseApp forwards to hideNotify, and
 * destroyApp goes through shutdown. The static instance and gameCanvas let other code reach the
 * MIDlet and the canvas.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Midlet extends MIDlet {
	public static Midlet instance;
	public static GameCanvas gameCanvas;

	public Midlet() {
		try {
			instance = this;
		} catch (Exception ex) {
			GameCanvas.ignore(ex);
		}
	}

	protected void startApp() {
		if (Display.getDisplay(this).getCurrent() == null) {
			gameCanvas = null;
			gameCanvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(gameCanvas);
			gameCanvas.start();
		} else if (gameCanvas != null) {
			gameCanvas.showNotify();
		}
	}

	protected void pauseApp() {
		if (gameCanvas != null) {
			gameCanvas.hideNotify();
		}
	}

	protected void destroyApp(final boolean unconditional) {
		shutdown();
	}

	/**
	 * If any character falls in 0x80–0xFF, the value is turned into bytes with the default charset
	 * and decoded again as UTF-8. Any exception gives null, including a missing key, since
	 * length() is then called on null.
	 */
	public static String readProperty(final String key) {
		try {
			final String appProperty = Midlet.instance.getAppProperty(key);
			boolean hasHighBytes = false;
			for (int i = 0; i < appProperty.length(); ++i) {
				if (appProperty.charAt(i) >= '\u0080' && appProperty.charAt(i) <= '\u00ff') {
					hasHighBytes = true;
					break;
				}
			}
			if (hasHighBytes) {
				return new String(appProperty.getBytes(), "utf-8");
			}
			return appProperty;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The canvas is stopped before destruction is reported. Nulling both statics makes a second
	 * call do nothing.
	 */
	public static final void shutdown() {
		if (Midlet.gameCanvas != null) {
			Midlet.gameCanvas.stop();
			Midlet.gameCanvas = null;
		}
		if (Midlet.instance != null) {
			Midlet.instance.notifyDestroyed();
			Midlet.instance = null;
		}
	}
}
