/*
 * Stand-in for the handset vendor's connector, the SMS billing channel PaymentSender sends through.
 * It hands on to the MIDP Connector; MicroEmulator serves no sms:// protocol, so every payment
 * answers unpaid through PaymentSender's IOException path.
 */
package lavax.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;

public class Connector
{
    public static Connection open(String name) throws IOException
    {
        return javax.microedition.io.Connector.open(name);
    }
}
