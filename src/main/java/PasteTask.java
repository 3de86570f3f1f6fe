/**
 * Pastes the entry recorded by copy into the canvas's current folder off the key event thread.
 */
final class PasteTask implements Runnable
{

    private final FileExplorerCanvas canvas;

    PasteTask(FileExplorerCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        FileExplorerCanvas.copyFile(canvas, FileExplorerCanvas.getCopySource(canvas),
                FileExplorerCanvas.getCopyName(canvas));
    }
}
