// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): a loaded model. It holds
// its data and textures; the stand-in renderer draws nothing.
package com.mascotcapsule.micro3d.v3;

public class Figure {
    private byte[] data;
    private Texture[] textures;

    public Figure(byte[] data) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
    }

    public final void setTexture(Texture texture) {
        this.textures = new Texture[] {texture};
    }

    public final void setTexture(Texture[] textures) {
        this.textures = textures;
    }

    public final void dispose() {
        this.data = null;
        this.textures = null;
    }
}
