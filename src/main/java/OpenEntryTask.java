/**
 * Opens the named entry of the canvas (a root, a folder or "..") off the key event thread.
 */
final class OpenEntryTask implements Runnable
{

    private final FileExplorerCanvas canvas;
    private final String name;

    OpenEntryTask(FileExplorerCanvas canvas, String name)
    {
        this.canvas = canvas;
        this.name = name;
    }

    public void run()
    {
        canvas.enterDirectory(name);
    }
}
