package unnamed;

/**
 * Field holder; all fields stay at Java defaults, zero or false, until assigned.
 */
public final class Header{
    short id;
    byte kind;
    int offset;
    int lengthA;
    int lengthB;
    boolean enabled;
}
