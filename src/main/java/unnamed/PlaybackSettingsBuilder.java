/*
 * Public mutable fields: four booleans, six ints and one NestedSettings, defaulting to false, zero
 * and null.
 */
package unnamed;

public final class PlaybackSettingsBuilder {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public int intValueA;
    public int intValueB;
    public int intValueC;
    public int intValueD;
    public int intValueE;
    public int intValueF;
    public NestedSettings nestedSettings;
}
