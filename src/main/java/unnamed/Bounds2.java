package unnamed;

public final class Bounds2{
    short x;
    short y;
    short requestLine;
    short doneLine;
    short reminderLine;
    short wantedId;
    byte icon;
    byte state;
    
    // the last argument is accepted but not stored
    public final void setBounds(int x1, int y1, int x2, int y2, int w, int h, byte alignX, byte alignY, int speed) {
        // Each int is narrowed to short, so values outside -32768..32767 wrap, for example 40000
        // is stored as -25536.
        this.x = (short)x1;
        this.y = (short)y1;
        this.requestLine = (short)x2;
        this.doneLine = (short)y2;
        this.reminderLine = (short)w;
        this.wantedId = (short)h;
        this.icon = alignX;
        this.state = alignY;
    }
}
