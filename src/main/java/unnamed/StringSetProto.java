package unnamed;

import java.io.IOException;

/**
 * message StringSet { repeated string strings = 1; }
 */
public final class StringSetProto extends MessageBase {
    private ProtoList strings = new ProtoList();

    public static ProtoBuilder newBuilder() {
        return new ProtoBuilder(new StringSetProto(), message -> {
            StringSetProto copy = new StringSetProto();
            copy.strings = new ProtoList(((StringSetProto) message).strings);
            return copy;
        });
    }

    public static void addAllStrings(StringSetProto message, Iterable<String> values) {
        for (String value : values) {
            message.strings.add(value);
        }
    }

    public ProtoList strings() {
        return strings;
    }

    @Override
    public void writeTo(MessageWriter output) throws IOException {
        for (String value : strings) {
            output.writeString(1, value);
        }
    }

    @Override
    public int serializedSize(SerializationSizer sizer) {
        return SerializationSizer.sizeOf(this, sizer);
    }

    static StringSetProto parse(ProtoReader reader) throws IOException {
        StringSetProto message = new StringSetProto();
        while (!reader.atEnd()) {
            int tag = reader.readTag();
            if (tag == ((1 << 3) | MessageWriter.LENGTH_DELIMITED)) {
                message.strings.add(reader.readString());
            } else {
                reader.skip(tag);
            }
        }
        return message;
    }
}
