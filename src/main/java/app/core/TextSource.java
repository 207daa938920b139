/*
 * A single-method interface for anything that can supply text.
 */
package app.core;

public interface TextSource {
    String getText();
}
