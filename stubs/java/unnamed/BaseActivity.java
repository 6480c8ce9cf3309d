package unnamed;

import android.app.Activity;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine's activity (MainActivity's superclass): a plain Activity with no
 * Dart VM and no renderer. It keeps one listener per channel name and hands each encoded message
 * sent to a channel to it, as the engine's method channels do. Calls run on the thread that sends
 * them, which should be the main thread.
 */
public class BaseActivity extends Activity {
    private final Map<String, MessageListener> listeners = new ConcurrentHashMap<>();

    public void setMessageListener(String channel, MessageListener listener) {
        if (listener == null) {
            listeners.remove(channel);
        } else {
            listeners.put(channel, listener);
        }
    }

    /**
     * A method channel: the message is decoded with the codec, handed to the handler, and the
     * handler's answer is encoded back (notImplemented is a null reply).
     */
    public void setMethodCallHandler(String channel, CallCodec codec, CommandHandler handler) {
        setMessageListener(channel, (message, reply) -> {
            CommandResult result = new CommandResult() {
                @Override
                public void success(Object value) {
                    reply.reply(codec.encodeResult(value));
                }

                @Override
                public void error(String code, String text, Object details) {
                    reply.reply(codec.encodeErrorDetails(code, text, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
            try {
                handler.handleMessage(codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /**
     * What the Dart side does: sends an encoded message to a channel. A channel with no listener
     * gets the null reply.
     */
    public void send(String channel, ByteBuffer message, ReplyCallback reply) {
        MessageListener listener = listeners.get(channel);
        if (listener == null) {
            reply.reply(null);
        } else {
            listener.decodeReply(message, reply);
        }
    }
}
