package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A message box over the current screen. Fire or a soft key closes it; with millis above 0 it
 * also closes by itself. Text between R and D is drawn red. A modal one holds the screen below.
 */
public final class Dialog {

    private String text;
    private int millis;
    private boolean modal;
    private long shownAt;
    // the text without its colour marks, wrapped to the box once
    private String[] lines;

    public Dialog(String text, boolean modal) {
        this(text, 0, modal);
    }

    public Dialog(String text, int millis, boolean modal) {
        this.text = text;
        this.millis = millis;
        this.modal = modal;
    }

    boolean isModal() {
        return modal;
    }

    // true once the dialog is to close
    boolean update() {
        long now = System.currentTimeMillis();
        if (shownAt == 0) {
            shownAt = now;
        }
        return GameState.confirm() || GameState.cancel() || (millis > 0 && now - shownAt >= millis);
    }

    void paint(Graphics g) {
        Font font = GameState.font;
        int boxWidth = GameState.width - 20;
        if (lines == null) {
            StringBuffer plain = new StringBuffer();
            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                if (c != 'R' && c != 'D') {
                    plain.append(c);
                }
            }
            lines = StringUtil.wrap(font, plain.toString(), boxWidth - 12);
        }
        int boxHeight = lines.length * GameState.lineHeight + 12;
        int top = (GameState.height - boxHeight) / 2;
        g.setColor(158, 59, 31);
        g.fillRect(10, top, boxWidth, boxHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(10, top, boxWidth - 1, boxHeight - 1);
        g.setFont(font);
        // the red part runs from an R to the next D of the original text
        boolean red = false;
        int index = 0;
        for (int line = 0; line < lines.length; ++line) {
            int x = 16;
            int y = top + 6 + line * GameState.lineHeight;
            for (int i = 0; i < lines[line].length(); ++i) {
                while (text.charAt(index) == 'R' || text.charAt(index) == 'D') {
                    red = text.charAt(index++) == 'R';
                }
                ++index;
                char c = lines[line].charAt(i);
                g.setColor(red ? 0xFF4040 : 0xFFFFFF);
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
                x += font.charWidth(c);
            }
        }
    }
}
