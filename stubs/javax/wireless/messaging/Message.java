/*
 * Stand-in for the Wireless Messaging API (JSR 120) message type: only the member PaymentSender
 * calls.
 */
package javax.wireless.messaging;

public interface Message
{
    void setAddress(String address);
}
