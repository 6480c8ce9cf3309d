package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * message PreferenceMap { map&lt;string, Value&gt; preferences = 1; } Each entry is written as a
 * nested message { string key = 1; Value value = 2; }.
 */
public final class PreferenceMapProto extends MessageBase {
    private LinkedHashMap<String, PrefValueProto> preferences = new LinkedHashMap<>();

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new PreferenceMapProto(), message -> {
            PreferenceMapProto copy = new PreferenceMapProto();
            copy.preferences = new LinkedHashMap<>(((PreferenceMapProto) message).preferences);
            return copy;
        });
    }

    public static Map<String, PrefValueProto> mutablePreferences(PreferenceMapProto message) {
        return message.preferences;
    }

    public Map<String, PrefValueProto> getPreferences() {
        return Collections.unmodifiableMap(preferences);
    }

    @Override
    public void writeTo(MessageWriter output) throws IOException {
        for (Map.Entry<String, PrefValueProto> entry : preferences.entrySet()) {
            output.writeTag(1, MessageWriter.LENGTH_DELIMITED);
            output.writeVarint(entrySize(entry.getKey(), entry.getValue()));
            output.writeString(1, entry.getKey());
            output.writeMessage(2, entry.getValue());
        }
    }

    private static int entrySize(String key, PrefValueProto value) throws IOException {
        SerializationSizer sizer = new SerializationSizer();
        sizer.writeString(1, key);
        sizer.writeMessage(2, value);
        return sizer.size;
    }

    @Override
    public int serializedSize(SerializationSizer sizer) {
        return SerializationSizer.sizeOf(this, sizer);
    }

    /**
     * Reads a whole stream. Broken or truncated bytes give ProtoParseException; an entry without a
     * value gets a value with no case set.
     */
    public static PreferenceMapProto parseFrom(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CursorCloser.copyStream(input, bytes);
        ProtoReader reader = new ProtoReader(bytes.toByteArray(), 0, bytes.size());
        PreferenceMapProto message = new PreferenceMapProto();
        while (!reader.atEnd()) {
            int tag = reader.readTag();
            if (tag != ((1 << 3) | MessageWriter.LENGTH_DELIMITED)) {
                reader.skip(tag);
                continue;
            }
            ProtoReader entry = reader.readMessage();
            String key = "";
            PrefValueProto value = new PrefValueProto();
            while (!entry.atEnd()) {
                int entryTag = entry.readTag();
                if (entryTag == ((1 << 3) | MessageWriter.LENGTH_DELIMITED)) {
                    key = entry.readString();
                } else if (entryTag == ((2 << 3) | MessageWriter.LENGTH_DELIMITED)) {
                    value = PrefValueProto.parse(entry.readMessage());
                } else {
                    entry.skip(entryTag);
                }
            }
            message.preferences.put(key, value);
        }
        return message;
    }
}
