package app.core;

public class TextAppender {

    public static StringBuilder append(StringBuilder builder, String segment) {
        builder.append(segment);
        return builder;
    }

    public static StringBuilder appendChar(StringBuilder builder, char ch) {
        builder.append(ch);
        return builder;
    }

    /**
     * length is a count, not an end index: it copies source[start, start + length).
     */
    public static StringBuilder appendRange(StringBuilder builder, String source, int start, int length) {
        builder.append(source, start, start + length);
        return builder;
    }
}
