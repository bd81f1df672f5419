// Stand-in for MascotCapsule Micro3D v3 (not served by any registry): the light type that
// Effect3D takes; this game hands it none.
package com.mascotcapsule.micro3d.v3;

public class Light {
}
