// Stand-in for the Wireless Messaging API (JSR-120, not served by any registry): one message.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);

    String getAddress();
}
