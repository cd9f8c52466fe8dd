/*
 * Entry point of the MIDP application: it creates the game canvas on first start and shows it. It
 * keeps static references to itself and the canvas so other code can reach them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet extends MIDlet
{
    
    public static MIDlet midlet = null;
    public static GameCanvas canvas = null;
    
    public MyMIDlet()
    {
        // Stored statically so that startApp and other classes can use this instance, for example
        // to get its Display.
        midlet = this;
    }
    
    
    
    protected void destroyApp(boolean i)
    {
    
    
    }
    
    protected void pauseApp()
    {
    
    
    }
    
    protected void startApp()
    {
        // startApp runs again when the app resumes, so the existing canvas is reused and game
        // state is kept.
        if(canvas==null)
        {
            canvas = new GameCanvas();
        }
        Display.getDisplay(midlet).setCurrent(canvas);
        
        // print system info
        System.out.println("===========================");
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        System.out.println("===========================");
    }
    
    public final void exit()
    {
        // Ends the application by calling notifyDestroyed directly, without calling destroyApp.
        this.notifyDestroyed();
    }
    
}
