package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game: the controller updates the current one each tick, then paints it.
 */
public interface Screen {

    void update();

    void paint(Graphics g);
}
