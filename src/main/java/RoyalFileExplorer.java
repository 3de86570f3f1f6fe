import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the file list canvas, which reaches the display and ends the application
 * through the members below.
 */
public final class RoyalFileExplorer extends MIDlet
{

    private FileExplorerCanvas canvas = null;

    static Display getDisplay(RoyalFileExplorer midlet)
    {
        return Display.getDisplay(midlet);
    }

    static Displayable getMainScreen(RoyalFileExplorer midlet)
    {
        return midlet.canvas;
    }

    protected void startApp()
    {
        // startApp runs again after a pause; the canvas is created only once.
        if (canvas == null)
        {
            canvas = new FileExplorerCanvas(this, this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
