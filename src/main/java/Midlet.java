/*
 * Creates the game canvas once on start and shows it; on pause stops and releases the shared music
 * player and hides the canvas; on destroy ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 主MIDLet，负责应用生命周期管理
 */
public class Midlet extends MIDlet {
    MainGameCanvas canvas;

    public void pauseApp() {
    	MusicPlayer mp = MusicPlayer.getInstance();
    	mp.stop();
    	mp.release();
    	canvas.hideNotify();
    }

    public void destroyApp(boolean flag) {
        notifyDestroyed();
    }

    protected void startApp() {
        if(canvas == null)
        {
	        canvas = new MainGameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);

    }
}
