/*
 * Stand-in for the handset vendor's MIDlet base class that MyMIDlet extends. It is a plain MIDlet:
 * MyMIDlet calls only MIDlet's own members.
 */
package javay.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet
{
}
