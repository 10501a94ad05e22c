// Stand-in for Minecraft's MouseHandler (host stub, not the real class).
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public double m_91589_() {
        return x;
    }

    public double m_91594_() {
        return y;
    }

    /** Moves the mouse, in window pixels. */
    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
