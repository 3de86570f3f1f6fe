/**
 * Runs the canvas's file operation for the state its caller set (rename, delete, create,
 * properties, attributes, or the roots listing again) off the key event thread.
 */
final class FileOpTask implements Runnable
{

    private final FileExplorerCanvas canvas;

    FileOpTask(FileExplorerCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
        canvas.executeFileOp();
    }
}
