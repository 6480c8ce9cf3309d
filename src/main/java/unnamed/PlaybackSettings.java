/*
 * Immutable set of eleven playback values copied from a PlaybackSettingsBuilder. toBuilder copies
 * the same eleven fields back, so building from settings.toBuilder() with no changes gives a value
 * equal to settings. equals and hashCode both cover exactly these eleven fields, so equal objects
 * hash alike. nestedSettings is shared by reference between the settings, its builder and any
 * copies.
 */
package unnamed;

import java.util.Objects;

public final class PlaybackSettings {
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final boolean flagD;
    public final int intValueA;
    public final int intValueB;
    public final int intValueC;
    public final int intValueD;
    public final int intValueE;
    public final int intValueF;
    public final NestedSettings nestedSettings;

    public PlaybackSettings(PlaybackSettingsBuilder playbackSettingsBuilder) {
        flagA = playbackSettingsBuilder.flagA;
        this.flagB = playbackSettingsBuilder.flagB;
        intValueA = playbackSettingsBuilder.intValueA;
        intValueB = playbackSettingsBuilder.intValueB;
        intValueC = playbackSettingsBuilder.intValueC;
        this.flagC = playbackSettingsBuilder.flagC;
        this.flagD = playbackSettingsBuilder.flagD;
        intValueD = playbackSettingsBuilder.intValueD;
        intValueE = playbackSettingsBuilder.intValueE;
        intValueF = playbackSettingsBuilder.intValueF;
        nestedSettings = playbackSettingsBuilder.nestedSettings;
    }

    /**
     * Returns a fresh builder, so setting fields on it leaves this instance unchanged.
     */
    public final PlaybackSettingsBuilder toBuilder() {
        PlaybackSettingsBuilder playbackSettingsBuilder = new PlaybackSettingsBuilder();
        playbackSettingsBuilder.flagA = flagA;
        playbackSettingsBuilder.flagB = flagB;
        playbackSettingsBuilder.intValueA = intValueA;
        playbackSettingsBuilder.intValueB = intValueB;
        playbackSettingsBuilder.intValueC = intValueC;
        playbackSettingsBuilder.flagC = flagC;
        playbackSettingsBuilder.flagD = flagD;
        playbackSettingsBuilder.intValueD = intValueD;
        playbackSettingsBuilder.intValueE = intValueE;
        playbackSettingsBuilder.intValueF = intValueF;
        playbackSettingsBuilder.nestedSettings = nestedSettings;
        return playbackSettingsBuilder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PlaybackSettings playbackSettings = (PlaybackSettings) obj;
        // Compares all ten primitive fields first and nestedSettings last, through its own equals.
        return intValueA == playbackSettings.intValueA && intValueB == playbackSettings.intValueB && intValueC == playbackSettings.intValueC && flagA == playbackSettings.flagA && flagB == playbackSettings.flagB && intValueD == playbackSettings.intValueD && intValueE == playbackSettings.intValueE && intValueF == playbackSettings.intValueF && flagC == playbackSettings.flagC && flagD == playbackSettings.flagD && nestedSettings.equals(playbackSettings.nestedSettings);
    }

    @Override
    public final int hashCode() {
        // The order of fields here differs from the order in equals. Only the set of fields has to
        // match for equal objects to share a hash.
        return Objects.hash(intValueA, intValueB, intValueC, flagA, flagB, intValueD, nestedSettings, intValueE, intValueF, flagD, flagC);
    }
}
