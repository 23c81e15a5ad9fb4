/*
 * Holds a tag name and prints it in angle brackets, so "b" prints as "<b>".
 */
package app.markup;

public final class Tag {
    public final String value;

    public Tag(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "<" + value + ">";
    }
}
