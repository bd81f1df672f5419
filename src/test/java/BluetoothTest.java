/*
 * Starts a headless emulator and BlueCove's in-process emulated Bluetooth stack, then builds a
 * host link on one emulated phone and a client link on a second. The client must first report
 * itself loaded and show the host's one-byte level array. Then each side sets its own saved
 * MatrixState as its source, and the test checks that each side reads the other's pose back
 * through getDataA. The two helpers build a pose that can be told apart by its x value and poll a
 * link for incoming data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.Headless;

/** Two phones over the emulated Bluetooth stack: the host's and the client's link classes. */
@RunWith(Emulated.class)
public class BluetoothTest {
    /**
     * Only matrix[0], matrix[9] (read back as the x to compare), finished and progress are set, so
     * the two sides' poses differ in x, finished and progress.
     */
    private static MatrixState pose(float x, boolean finished, int progress) {
        MatrixState state = new MatrixState();
        state.matrix[0] = 1F;
        state.matrix[9] = x;
        state.finished = finished;
        state.progress = progress;
        return state;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, for data to appear, then waits a further 300 ms
     * before decoding what getDataA holds at that moment.
     */
    private static MatrixState received(DataBlock link) throws InterruptedException {
        for (int i = 0; i < 100 && link.getDataA() == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        MatrixState state = new MatrixState();
        state.load(link.getDataA());
        return state;
    }

    @Test
    public void hostAndClientExchangeTheLevelAndTheirPoses() throws Exception {
        Headless.main(new String[] {"--quiet"});
        System.setProperty("bluecove.stack", "emulator");
        // The thread-local emulator lets the thread started below own a second stack, so host and
        // client are separate devices.
        EmulatorTestsHelper.startInProcessServer();
        EmulatorTestsHelper.useThreadLocalEmulator();
        BluetoothServer host = new BluetoothServer(new byte[] {7});
        final BluetoothLink[] client = new BluetoothLink[1];
        // join makes sure the client link exists before the test polls it.
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                // the client's link thread takes this second phone's stack
                BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getCurrentThreadBluetoothStackID());
                client[0] = new BluetoothLink();
            }
        }).join();
        // Waits up to 30 s (600 × 50 ms) for the client to load the host's data.
        for (int i = 0; i < 600 && !client[0].isLoaded(); i++) {
            Thread.sleep(50);
        }
        assertEquals("the host's track", 7, client[0].getDataB()[0]);
        host.setSource(pose(1000F, false, 10).save());
        client[0].setSource(pose(2000F, true, 60).save());
        MatrixState atHost = received(host);
        MatrixState atClient = received(client[0]);
        assertTrue(host.isLoaded());
        assertEquals(2000F, atHost.matrix[9], 0F);
        assertTrue("the client has finished", atHost.finished);
        assertEquals(60, atHost.progress);
        assertEquals(1000F, atClient.matrix[9], 0F);
        assertTrue(!atClient.finished);
        client[0].ready = true;
        host.ready = true;
        EmulatorTestsHelper.stopInProcessServer();
    }
}
