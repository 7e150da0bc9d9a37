package unnamed;

/** Stand-in for the UI engine's listener of a reply to a message sent over a channel. */
public interface ReplyListener {
    void onReply(Object reply);
}
