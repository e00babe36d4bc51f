/*
 * A record of position, three line values, a wanted id, an icon and a state, filled in one call by
 * set.
 */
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
    public final void set(int x, int y, int requestLine, int doneLine, int reminderLine, int wantedId, byte icon, byte state, int extraLine) {
        // Each int is narrowed to short, keeping the low 16 bits: 40000 is stored as -25536.
        this.x = (short)x;
        this.y = (short)y;
        this.requestLine = (short)requestLine;
        this.doneLine = (short)doneLine;
        this.reminderLine = (short)reminderLine;
        this.wantedId = (short)wantedId;
        this.icon = icon;
        this.state = state;
    }
}
