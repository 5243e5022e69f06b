package messaging;

/** Sends an event with its payload to the game. */
public interface MessageSender {
    boolean sendMessage(String event, String payload);
}
