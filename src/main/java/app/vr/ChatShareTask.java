/*
 * A Runnable that sends one of two named events through AppLogger.sendEvent, chosen by its kind;
 * the four shared instances cover kinds 0 to 3.
 */
package app.vr;

import app.util.AppLogger;

public final class ChatShareTask implements Runnable {
    public final int kind;

    public static final ChatShareTask TAKE_CHAT = new ChatShareTask(0);
    public static final ChatShareTask SHARE_TEXT = new ChatShareTask(1);
    public static final ChatShareTask TAKE_CHAT_RETRY = new ChatShareTask(2);
    public static final ChatShareTask SHARE_TEXT_RETRY = new ChatShareTask(3);

    public ChatShareTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        String message;
        // Kinds 0 and 2 send onTakeChat; 1, 3 and any other value fall to onShareText, so each
        // retry instance sends the same event as its plain counterpart.
        switch (kind) {
            case 0:
                message = "onTakeChat";
                break;
            case 1:
                message = "onShareText";
                break;
            case 2:
                message = "onTakeChat";
                break;
            default:
                message = "onShareText";
                break;
        }
        AppLogger.sendEvent(message);
    }
}
