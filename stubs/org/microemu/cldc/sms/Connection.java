// Stand-in for the phone network's SMS service (JSR-120), through which MicroEmulator opens
// "sms://" URLs. Text messages travel between copies of the game on this machine as files in a
// folder (system property sms.folder, by default racer-sms in the temporary folder): a message
// to sms://<number>:<port> lands in <folder>/<number>/<port>, where the copy whose number it is
// (system property sms.number) receives it if it listens on sms://:<port>; a number that no copy
// has reaches no one. One to a number without a port lands in <folder>/<number>, where nothing
// answers it. Each copy sends from its own number.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static int sent;
    private String url;
    private volatile boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.url = name;
        return connection;
    }

    /**
     * The type is ignored and a text message always comes back, whereas JSR-120 gives a
     * BinaryMessage for "binary".
     */
    public Message newMessage(String type) {
        return new Text(url);
    }

    /**
     * Only text messages can be sent, since other kinds fail the cast below; JSR-120 also sends
     * binary ones.
     */
    public void send(Message message) throws IOException {
        String target = message.getAddress().substring("sms://".length());
        File box = folder(target.replace(':', File.separatorChar));
        box.mkdirs();
        String name = System.currentTimeMillis() + "-" + System.nanoTime() + "-" + (sent++);
        File file = new File(box, name + ".part");
        Files.write(file.toPath(), (number() + "\n"
                + ((TextMessage) message).getPayloadText()).getBytes(StandardCharsets.UTF_8));
        file.renameTo(new File(box, name + ".sms"));
    }

    /** Waits for the oldest message to this copy's number and port and takes it out of the folder. */
    public Message receive() throws IOException {
        File box = folder(number() + File.separator + url.substring(url.lastIndexOf(':') + 1));
        while (!closed) {
            String[] names = box.list((dir, name) -> name.endsWith(".sms"));
            if (names != null && names.length > 0) {
                Arrays.sort(names);
                File file = new File(box, names[0]);
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                file.delete();
                int line = text.indexOf('\n');
                Text message = new Text("sms://" + text.substring(0, line));
                message.setPayloadText(text.substring(line + 1));
                return message;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new InterruptedIOException("closed");
    }

    public void close() {
        closed = true;
    }

    private static String number() {
        return System.getProperty("sms.number", "5550100");
    }

    private static File folder(String box) {
        return new File(System.getProperty("sms.folder", new File(System.getProperty("java.io.tmpdir"), "racer-sms").getPath()), box);
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }

        public String getPayloadText() {
            return payload;
        }
    }
}
