package unnamed;

/** Stand-in for the UI engine's key-event channel handler, told whether the event was handled. */
public interface KeyEventResponseHandler {
    void onResponse(boolean handled);
}
