// Stand-in for the Wireless Messaging API (JSR-120, not served by any registry): the connection
// that Connector.open("sms://...") hands back.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;
}
