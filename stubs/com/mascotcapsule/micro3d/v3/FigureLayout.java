// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): the projection settings
// handed to the renderer. It holds them; the stand-in renderer draws nothing.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affineTrans;
    private int near, far, fov, centerX, centerY, parallelWidth, parallelHeight;

    public final void setAffineTrans(AffineTrans affineTrans) {
        this.affineTrans = affineTrans;
    }

    public final void setPerspective(int near, int far, int fov) {
        this.near = near;
        this.far = far;
        this.fov = fov;
    }

    public final void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    public final void setParallelSize(int width, int height) {
        this.parallelWidth = width;
        this.parallelHeight = height;
    }
}
