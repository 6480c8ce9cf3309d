package unnamed;

/**
 * The player's side of the becoming-noisy monitor.
 */
public interface defaultAudioSinkUseSpatializer extends ReceiverCallback {
}
