/*
 * Runs a Bluetooth L2CAP client on its own thread, which the constructor starts. It finds the
 * server's service and sizes the inherited buffers dataA and dataB to the transmit MTU. It
 * receives a first packet into dataB, then keeps sending source and receiving the reply into dataA
 * until a send or receive fails. After that it closes the link.
 */
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

public final class BluetoothLink extends DataBlock implements Runnable {
    private DiscoveryAgent discoveryAgent = null;
    private L2CAPConnection connection = null;
    private int mtu = 0;

    public BluetoothLink() {
        new Thread(this).start();
    }

    public final void run() {
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            // Any failure in this block leaves discoveryAgent null, so the thread ends without
            // touching any flag.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            discoveryAgent = localDevice.getDiscoveryAgent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.discoveryAgent != null) {
            try {
                // Security 0 asks for no authentication or encryption, and false lets either side
                // be master. A null URL leaves connection null and the buffers unallocated.
                String url = this.discoveryAgent.selectService(BluetoothServer.serviceUuid, 0, false);
                if (url != null) {
                    connection = (L2CAPConnection) Connector.open(url);
                    mtu = connection.getTransmitMTU();
                    dataA = new byte[mtu];
                    dataB = new byte[mtu];
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed open ends the thread here, without setting ready or loaded and without
                // a close.
                return;
            }
            try {
                connection.receive(dataB);

                hasDataB = true;
                loaded = true;
            } catch (Exception e) {
                ready = true;
            }

            // Within this method ready is set only when a send or receive throws. While source is
            // null the loop spins without sending.
            while (!ready) {
                if (loaded) {
                    try {
                        if (source != null) {
                            connection.send(source);
                        } else {
                            continue;
                        }
                        connection.receive(dataA);
                        hasDataA = true;
                        continue;
                    } catch (Exception e) {
                        ready = true;
                        continue;
                    }
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loaded = false;
        }
    }
}
