import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a strip of glyphs: one cell for each character of the given string, in that
 * order, all as wide as the image width divided by the number of characters and as high as the
 * image. A character the string lacks, such as a space, leaves an empty cell.
 */
public class BitmapFont {
    private Image glyphs;
    private String characters;
    private int spacing;
    private int cellWidth;

    public BitmapFont(Image glyphs, String characters, int spacing) {
        this.glyphs = glyphs;
        this.characters = characters;
        this.spacing = spacing;
        this.cellWidth = glyphs.getWidth() / characters.length();
    }

    public int getLineHeight() {
        return this.glyphs.getHeight();
    }

    /**
     * Places the text by the anchor as Graphics.drawString does: LEFT, HCENTER or RIGHT from the
     * text's width, TOP, VCENTER or BOTTOM from the line height.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        int advance = this.cellWidth + this.spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= text.length() * advance / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= text.length() * advance;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.getLineHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.getLineHeight();
        }

        for(int i = 0; i < text.length(); ++i) {
            int cell = this.characters.indexOf(text.charAt(i));
            if (cell >= 0) {
                g.drawRegion(this.glyphs, cell * this.cellWidth, 0, this.cellWidth, this.getLineHeight(), Sprite.TRANS_NONE, x + i * advance, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
