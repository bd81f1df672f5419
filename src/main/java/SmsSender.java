/*
 * Sends one SMS text message on its own thread: run opens a message connection to the phone number
 * on a fixed port, builds the payload and sends it. The payload is the header (empty when null), a
 * newline, then [0] and the body, then the timestamp wrapped in [1] markers and the code wrapped
 * in [2] markers.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {

    private String phone;
    private long timestamp;
    private byte code;
    private String header;
    private String body;

    public SmsSender(String phoneNumber, long timestampVal, byte codeVal, String headerVal, String bodyVal) {
        phone = phoneNumber;
        timestamp = timestampVal;
        code = codeVal;
        header = headerVal;
        body = bodyVal;
        if (headerVal == null) {
            header = "";
        }
    }

    public final void run() {
        try {
            String address = "sms://" + phone + ":16576";
            MessageConnection conn = (MessageConnection) Connector.open(address);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setAddress(address);
            msg.setPayloadText("" + header + "\n" + "[0]" + body + "\n[1]" + String.valueOf(timestamp) + "[1]"
                    + "[2]" + String.valueOf(code) + "[2]");
            try {
                // A SecurityException from send is only printed, and the close below still runs.
                conn.send(msg);
            } catch (SecurityException e) {
                System.out.println("#:Acces refused!\n");
            }
            conn.close();
        } catch (IOException e) {
            System.out.println("#:Error");
        }
    }
}
