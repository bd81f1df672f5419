// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): the shading settings
// handed to the renderer. It holds them; the stand-in renderer draws nothing.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private final Light light;
    private final int shading;
    private final boolean transparency;
    private final Texture sphereTexture;

    public Effect3D(Light light, int shading, boolean transparency, Texture sphereTexture) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.sphereTexture = sphereTexture;
    }
}
