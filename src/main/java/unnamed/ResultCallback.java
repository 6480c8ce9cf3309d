package unnamed;

public interface ResultCallback {
    void complete(Object result);
}
