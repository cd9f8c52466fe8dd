/*
 * Stand-in for the Wireless Messaging API (JSR 120) text message: only the member PaymentSender
 * calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
