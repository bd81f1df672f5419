/**
 * Runs a physics step over a linked list of bodies. Each step integrates positions, lets nearby
 * contact entries react to each other, resolves vertices against colliders from a terrain grid,
 * and finally calls solve on each active body. Bodies and contacts are added at the head of their
 * lists, so they are visited newest first. The solver is optional, and without it no collisions
 * are tested.
 */
public final class Visitor {
    private VertexBuffer bodyHead = null;
    private float spareX = 0.0f;
    private float gravity = -2.0f;
    private float spareY = 0.0f;
    private Collider[] constraints = null;
    private TerrainGrid solver = null;
    private GameScreen contactList = null;

    public final void resetBodies() {
        for (VertexBuffer physics = this.bodyHead; physics != null; physics = physics.next) {
            physics.reset();
        }
    }

    public final void step(long elapsed) {
        // The gravity term scales with elapsed squared: elapsed 20 gives -2 * 400 * 0.0005 = -0.4,
        // added to y.
        float g = this.gravity * (((float) elapsed) * elapsed * 5.0E-4f);
        // Verlet integration: slots 4-6 hold the current position, 7-9 the previous one
        for (VertexBuffer physics = this.bodyHead; physics != null; physics = physics.next) {
            if (physics.isActive()) {
                int j = 0;
                for (int i = 0; i < physics.count; i++) {
                    float oX = physics.vertices[j + 7];
                    float oY = physics.vertices[j + 8];
                    float oZ = physics.vertices[j + 9];
                    // The old previous position is kept in oX/oY/oZ before the current one is
                    // copied over. Then current += current - old, where that difference is the
                    // velocity.
                    physics.vertices[j + 7] = physics.vertices[j + 4];
                    physics.vertices[j + 8] = physics.vertices[j + 5];
                    physics.vertices[j + 9] = physics.vertices[j + 6];
                    float[] vertsX = physics.vertices;
                    int xIndex = j + 4;
                    vertsX[xIndex] = vertsX[xIndex] + (physics.vertices[j + 4] - oX);
                    float[] vertsY = physics.vertices;
                    int yIndex = j + 5;
                    vertsY[yIndex] = vertsY[yIndex] + ((physics.vertices[j + 5] - oY) + g);
                    float[] vertsZ = physics.vertices;
                    int zIndex = j + 6;
                    vertsZ[zIndex] = vertsZ[zIndex] + (physics.vertices[j + 6] - oZ);
                    j += 10;
                }
                // Cleared on each step; colliders set it again when they move a vertex.
                physics.changed = false;
            }
        }
        if (this.contactList != null) {
            this.contactList.update();
        }
        // Each unordered pair is checked once, because the inner loop starts after the outer
        // entry. Only the earlier entry's enter is called, with the later entry's renderer.
        // Proximity means within 1000 on both slot 4 and slot 6 of each body's first vertex.
        for (GameScreen contactListener = this.contactList; contactListener != null && contactListener.nextScreen != null; contactListener = contactListener.nextScreen) {
            for (GameScreen other = contactListener.nextScreen; other != null; other = other.nextScreen) {
                if (contactListener.input.isActive() && other.input.isActive() && Math.abs(contactListener.input.vertices[4] - other.input.vertices[4]) < 1000.0f && Math.abs(contactListener.input.vertices[6] - other.input.vertices[6]) < 1000.0f) {
                    contactListener.enter(other.renderer);
                }
            }
        }
        if (this.solver != null) {
            for (VertexBuffer physics = this.bodyHead; physics != null; physics = physics.next) {
                if (physics.isActive()) {
                    // Grid cells around the body's first vertex are visited with a range of 500,
                    // and every vertex is tested against each cell's colliders.
                    this.solver.setBounds((int) physics.vertices[4], (int) physics.vertices[6], 500);
                    while (!this.solver.isFinished()) {
                        Collider[] constraints = this.solver.nextCell();
                        int j = 0;
                        for (int i = 0; i < physics.count; i++) {
                            int k = 0;
                            // Colliders are tried in order until one returns true, so a hit stops
                            // later colliders for that vertex in this cell.
                            while (k < constraints.length && !constraints[k].collide(physics, j)) {
                                k++;
                            }
                            j += 10;
                        }
                    }
                }
            }
        }
        for (VertexBuffer physics = this.bodyHead; physics != null; physics = physics.next) {
            if (physics.isActive()) {
                physics.solve();
            }
        }
    }

    public final void addBody(VertexBuffer body) {
        if (body != null) {
            // Prepends, so the newest body is visited first in every loop of step.
            body.next = this.bodyHead;
        }
        this.bodyHead = body;
    }

    public final void addContact(GameScreen contactListener) {
        if (contactListener != null) {
            // Prepends in the same way, so contact.update runs on the newest entry.
            contactListener.nextScreen = this.contactList;
        }
        this.contactList = contactListener;
    }

    public final void setSolver(TerrainGrid solver) {
        this.solver = solver;
    }
}
