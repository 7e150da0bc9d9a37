package unnamed;

/** Stand-in for the UI engine's method call handler. */
public interface ChannelCallHandler {
    void onCall(ChannelCall call, ChannelResult result);
}
