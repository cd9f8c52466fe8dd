/**
 * A thread whose run makes a single GameCanvas2.refreshState call on the canvas it was given when
 * constructed.
 */
final class AuxLoopThread extends Thread {

    private final GameCanvas2 canvas;

    AuxLoopThread(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        GameCanvas2.refreshState(canvas);
    }
}
