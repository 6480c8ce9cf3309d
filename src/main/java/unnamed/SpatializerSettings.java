package unnamed;

public interface SpatializerSettings {
    void onSpatializerStateChanged();
}
