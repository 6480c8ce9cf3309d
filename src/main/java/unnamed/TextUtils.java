package unnamed;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // True when every character is white space, and for the empty text.
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // Example: ("a/b/c", '/', x) gives "c"; with no '/' it gives x.
    public static String substringAfterLast(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index == -1 ? missing : text.substring(index + 1);
    }

    public static int indexOf(CharSequence text, String other, int from, boolean ignoreCase) {
        String string = text.toString();
        for (int i = Math.max(from, 0); i <= string.length() - other.length(); i++) {
            if (string.regionMatches(ignoreCase, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    // Drops the last character.
    public static String trimLastChar(String text) {
        return text.substring(0, text.length() - 1);
    }
}
