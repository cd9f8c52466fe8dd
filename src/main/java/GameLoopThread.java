/**
 * A thread whose run makes a single GameCanvas2.refreshState call on the canvas supplied at
 * construction.
 */
final class GameLoopThread extends Thread {

    private final GameCanvas2 canvas;

    GameLoopThread(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        GameCanvas2.refreshState(canvas);
    }
}
