package io.valralor.android.dev.models.reader;

/**
 * A filter that the backend offers with a section's issues; a filter of type "list" is chosen
 * from its values.
 */
public class EntityIssueFilter {
    public String ident;
    public String type;
    public String caption;
    public Value[] valueArray = new Value[0];

    public static class Value {
        public int id;
        public String name;
    }
}
