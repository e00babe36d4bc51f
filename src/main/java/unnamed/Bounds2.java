package unnamed;

public final class Bounds2{
    short x1;
    short y1;
    short x2;
    short y2;
    short w;
    short h;
    byte alignX;
    byte alignY;
    
    // the last argument is accepted but not stored
    public final void setBounds(int x1, int y1, int x2, int y2, int w, int h, byte alignX, byte alignY, int speed) {
        // Each int is narrowed to short, so values outside -32768..32767 wrap, for example 40000
        // is stored as -25536.
        this.x1 = (short)x1;
        this.y1 = (short)y1;
        this.x2 = (short)x2;
        this.y2 = (short)y2;
        this.w = (short)w;
        this.h = (short)h;
        this.alignX = alignX;
        this.alignY = alignY;
    }
}
