package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Serves sms:// for the tests only. MicroEmulator's Connector loads org.microemu.cldc.<protocol>
 * .Connection by name from its own (the application) class loader, the one that also loads the
 * javax.wireless.messaging stand-ins PaymentSender casts to. Unless a test switches it on, it
 * answers as MicroEmulator does without it: no sms:// connection, so every payment is unpaid.
 */
public class Connection implements ClosedConnection {
    /** How sends answer: UNPAID (the default), PAID or CANCELLED. */
    public static final int UNPAID = 0, PAID = 1, CANCELLED = 2;

    public static volatile int answer = UNPAID;

    /** Connections asked for, sends that reached the network, and the last one's payload. */
    public static volatile int opened;
    public static volatile int sent;
    public static volatile String lastText;

    public javax.microedition.io.Connection open(String name) throws IOException {
        opened++;
        if (answer == UNPAID) {
            throw new ConnectionNotFoundException("no sms:// in the emulator: " + name);
        }
        if (answer == CANCELLED) {
            // The handset asks before a paid SMS is sent; the user says no.
            throw new SecurityException("sending refused");
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    public void setAddress(String address) {
                    }

                    public void setPayloadText(String text) {
                        lastText = text;
                    }
                };
            }

            public void send(Message message) throws IOException {
                try {
                    // A real send takes a while; PaymentSender counts one within 200 ms as failed.
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
                sent++;
            }

            public void close() {
            }
        };
    }
}
