package fi.dalviria.pe.movida;

import javax.swing.JInternalFrame;

/**
 * A frame on the analyser's desktop that shows one drawable (a module or element) in its
 * DrawArea.
 */
public class InternalFrame extends JInternalFrame {
    /**
     * The canvas and the drawable are set separately; setDrawable does not hand the drawable to
     * the DrawArea.
     */
    private DrawArea drawArea;
    private Drawable drawable;

    public InternalFrame(String title, boolean resizable, boolean closable, boolean maximizable,
            boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    public DrawArea getDrawArea() {
        return drawArea;
    }

    public void setDrawArea(DrawArea drawArea) {
        this.drawArea = drawArea;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
