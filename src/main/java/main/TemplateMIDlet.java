/*
 * Runs the app as a MIDlet: the constructor stores this object in the static instance that
 * getInstance returns, the first startApp builds and shows MainCanvas, and later startApp calls
 * and pauseApp pass through to that canvas.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TemplateMIDlet extends MIDlet {


    public MainCanvas canvas;

    public static TemplateMIDlet instance = null;

    public TemplateMIDlet() {
          instance = this;
    }

    public void startApp() {
        if(canvas == null) {
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }else
            canvas.showNotify();
    }

    public static TemplateMIDlet getInstance() { return instance; }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

}
