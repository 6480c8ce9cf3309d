package unnamed;

import android.media.Spatializer;

/**
 * Tells the settings of every change of the spatializer's state.
 */
public final class SpatializerListenerAdapter implements Spatializer.OnSpatializerStateChangedListener {
    public final SpatializerSettings settings;

    public SpatializerListenerAdapter(SpatializerSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        settings.onSpatializerStateChanged();
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        settings.onSpatializerStateChanged();
    }
}
