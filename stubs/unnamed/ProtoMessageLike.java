package unnamed;

/** Replacement for a message runtime's (protocol buffers, lite) message interface. */
public interface ProtoMessageLike {
}
