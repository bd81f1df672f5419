// Bridge for MicroEmulator, which opens "btl2cap://" URLs through this class: it hands them to
// BlueCove, whose emulated stack (bluecove.stack=emulator) stands in for the phone's Bluetooth radio.
package org.microemu.cldc.btl2cap;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }
}
