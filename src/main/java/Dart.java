/*
 * Runs the game as a MIDlet. The first startApp creates one GameCanvas, and every startApp
 * restarts it and puts it on screen. destroyApp stops it, and pauseApp leaves it running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Dart extends MIDlet {

    private GameCanvas game;

    public void destroyApp(boolean unconditional)  throws MIDletStateChangeException {
        this.game.stopGame();
    }

    public void pauseApp() {
        // do nothing
    }

    public void startApp() throws MIDletStateChangeException {
        // The canvas is built only once, so resuming after a pause keeps the same game object.
        if (this.game == null) {
            this.game = new GameCanvas(this);
        }
        this.game.startGame();
        Display.getDisplay(this).setCurrent(this.game);
    }
}
