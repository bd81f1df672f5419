// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): the 3D renderer. It keeps
// bind, flush and release in order, as the real one does, and draws nothing.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics target;

    public final void bind(Graphics graphics) {
        if (target != null) {
            throw new IllegalStateException("already bound");
        }
        target = graphics;
    }

    public final void release(Graphics graphics) {
        target = null;
    }

    public final void flush() {
        if (target == null) {
            throw new IllegalStateException("not bound");
        }
    }

    public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        drawFigure(figure, x, y, layout, effect);
    }

    public final void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        if (target == null) {
            throw new IllegalStateException("not bound");
        }
    }

    public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
        if (target == null) {
            throw new IllegalStateException("not bound");
        }
    }
}
