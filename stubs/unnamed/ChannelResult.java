package unnamed;

/** Stand-in for the UI engine's result of a method call; each call is answered once. */
public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
