/*
 * Advertises a Bluetooth L2CAP service and, on its own thread, accepts one client and exchanges
 * packets with it. The constructor makes the device discoverable, opens the notifier and starts
 * the thread, so callers never call run themselves. run accepts a connection and sends dataB once
 * if it is set. It then loops, receiving into dataA and replying with source, until a failure sets
 * ready. The inherited fields dataA, hasDataA, loaded, ready and source are the state shared with
 * other code while the loop runs.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothServer extends DataBlock implements Runnable {
	/**
	 * The second argument false makes this a 128-bit UUID built from the 32-digit hex string; the
	 * constructor puts it in the connection URL.
	 */
	public static final UUID serviceUuid = new UUID("102030405060708090A0B0C0D0E0F011", false);
	private LocalDevice localDevice;
	private L2CAPConnectionNotifier notifier;
	private L2CAPConnection connection = null;

	public BluetoothServer(byte[] writeDataB) {
		this.dataB = writeDataB;

		try {
			this.localDevice = LocalDevice.getLocalDevice();
			this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			String serviceName = "L2CAPServerExample";
			String uuid = serviceUuid.toString();
			// Both MTUs are requested at 512 bytes, but run sizes dataA from the receive MTU the
			// connection actually reports, not from this number.
			String name = "btl2cap://localhost:" + uuid + ";name=" + serviceName + ";ReceiveMTU=512;TransmitMTU=512";

			try {
				this.notifier = (L2CAPConnectionNotifier)Connector.open(name);
				ServiceRecord record = this.localDevice.getRecord(this.notifier);
				record.setAttributeValue(8, new DataElement(8, 255L));
				record.setDeviceServiceClasses(4194304);
			} catch (Exception ex) {
				// A failure here is only printed and leaves notifier null; the thread still
				// starts, and run's acceptAndOpen then throws, which its catch prints before
				// returning.
				ex.printStackTrace();
				System.out.println(ex.getClass().getName() + " " + ex.getMessage());
			}

			// Reached only if getLocalDevice and setDiscoverable succeeded; a
			// BluetoothStateException skips thread start, so run never executes.
			new Thread(this).start();
		} catch (BluetoothStateException e) {
			e.printStackTrace();
		}
	}

	public final void run() {
		try {
			// acceptAndOpen blocks this thread until a client connects.
			this.connection = this.notifier.acceptAndOpen();
			RemoteDevice.getRemoteDevice(this.connection);
			// Sizing the buffer from the connection's receive MTU lets one receive call take a
			// whole packet.
			this.dataA = new byte[this.connection.getReceiveMTU()];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			// A failed initial send sets ready, which skips the loop and goes straight to closing.
			if(this.dataB != null) {
				this.connection.send(this.dataB);
			}
		} catch (Exception e) {
			this.ready = true;
		}

		// Within this method ready is set only when receive or send throws, so the loop runs until
		// the link fails.
		while(!this.ready) {
			try {
				this.connection.receive(this.dataA);
				this.hasDataA = true;
				this.loaded = true;
				// Each received packet is answered with the current source bytes, whatever was
				// received.
				this.connection.send(this.source);
			} catch (Exception e) {
				this.ready = true;
			}
		}

		if(this.connection != null) {
			try {
				this.connection.close();
				this.notifier.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// loaded drops to false once the connection is closed, while hasDataA keeps its last
		// value.
		this.loaded = false;
	}
}
