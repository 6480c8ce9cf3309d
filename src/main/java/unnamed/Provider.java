package unnamed;

public interface Provider {
    Object create();
}
