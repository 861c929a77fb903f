package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames and actions read from a plain text file, NAME.txt. Its lines:
 * "f index picture w h dx dy" a frame (picture "-" draws nothing),
 * "r x y w h type" a rect of the frame above it,
 * "a index frame frame ..." an action, one frame a tick.
 */
public final class SpriteSheet {

    private Frame[] frames;
    private int[][] actions;
    // pictures by file name, shared with sheets made from this one
    private Hashtable images;
    private int action = -1;
    private int position;
    private int loopsLeft;
    private boolean finished;
    private boolean moved;

    public SpriteSheet(String name) {
        this(null, name);
    }

    // shares the pictures already loaded by 'shared' (which may be null)
    public SpriteSheet(SpriteSheet shared, String name) {
        images = shared == null ? new Hashtable() : shared.images;
        Vector frameList = new Vector();
        Vector actionList = new Vector();
        Frame frame = null;
        String[][] lines = StringUtil.readTable(name + ".txt");
        for (int i = 0; i < lines.length; ++i) {
            String[] t = lines[i];
            if (t[0].equals("f")) {
                frame = new Frame();
                if (!t[2].equals("-")) {
                    frame.image = (Image) images.get(t[2]);
                    if (frame.image == null) {
                        frame.image = StringUtil.loadImage("/" + t[2]);
                        images.put(t[2], frame.image);
                    }
                }
                frame.w = Integer.parseInt(t[3]);
                frame.h = Integer.parseInt(t[4]);
                frame.dx = Integer.parseInt(t[5]);
                frame.dy = Integer.parseInt(t[6]);
                put(frameList, Integer.parseInt(t[1]), frame);
            } else if (t[0].equals("r")) {
                Rect[] rects = new Rect[frame.rects.length + 1];
                System.arraycopy(frame.rects, 0, rects, 0, frame.rects.length);
                rects[frame.rects.length] = new Rect(Integer.parseInt(t[1]), Integer.parseInt(t[2]),
                    Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
                frame.rects = rects;
            } else if (t[0].equals("a")) {
                int[] sequence = new int[t.length - 2];
                for (int j = 0; j < sequence.length; ++j) {
                    sequence[j] = Integer.parseInt(t[j + 2]);
                }
                put(actionList, Integer.parseInt(t[1]), sequence);
            }
        }
        frames = new Frame[frameList.size()];
        frameList.copyInto(frames);
        for (int i = 0; i < frames.length; ++i) {
            if (frames[i] == null) {
                frames[i] = new Frame();
            }
        }
        actions = new int[actionList.size()][];
        actionList.copyInto(actions);
    }

    private static void put(Vector list, int index, Object value) {
        if (list.size() <= index) {
            list.setSize(index + 1);
        }
        list.setElementAt(value, index);
    }

    public Frame getSequence(int i) {
        return frames[i];
    }

    public Frame getFrame(int i) {
        return getSequence(i);
    }

    /**
     * Moves the action one tick. A new action starts at its first frame; the one already playing
     * goes on. loops -1 plays forever, otherwise the action stops on its last frame after that many
     * rounds and isFinished turns true.
     */
    public void play(int action, int loops) {
        if (action != this.action) {
            this.action = action;
            position = 0;
            loopsLeft = loops;
            finished = false;
            moved = true;
            return;
        }
        moved = !finished;
        if (finished) {
            return;
        }
        if (++position == actions[action].length) {
            if (loopsLeft < 0 || --loopsLeft > 0) {
                position = 0;
            } else {
                position = actions[action].length - 1;
                finished = true;
                moved = false;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (action >= 0) {
            currentFrame().draw(g, x, y);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    // the next play starts its action again
    public void reset() {
        action = -1;
        finished = false;
    }

    public int actionCount() {
        return actions.length;
    }

    // true on the tick a frame with a hit rect (type 1) begins
    public boolean isHitFrame() {
        if (!moved) {
            return false;
        }
        Rect[] rects = currentFrame().rects;
        for (int i = 0; i < rects.length; ++i) {
            if (rects[i].type == 1) {
                return true;
            }
        }
        return false;
    }

    public Frame currentFrame() {
        return frames[actions[action][position]];
    }

    public void release() {
        frames = null;
        actions = null;
        images = null;
    }
}
