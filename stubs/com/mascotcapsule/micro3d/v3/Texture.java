// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): a loaded texture. It holds
// its data; the stand-in renderer draws nothing.
package com.mascotcapsule.micro3d.v3;

public class Texture {
    private byte[] data;
    private final boolean forModel;

    public Texture(byte[] data, boolean forModel) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
        this.forModel = forModel;
    }

    public final void dispose() {
        this.data = null;
    }
}
