// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): sine and cosine for
// angles of 4096 units a turn, results scaled so that 4096 is 1.0.
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    public static final int sin(int angle) {
        return (int) Math.round(Math.sin(angle * Math.PI / 2048.0) * 4096.0);
    }

    public static final int cos(int angle) {
        return (int) Math.round(Math.cos(angle * Math.PI / 2048.0) * 4096.0);
    }
}
