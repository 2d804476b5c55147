package io.valralor.android.dev.models.reader;

/**
 * One chosen filter value, as sent to the backend with the issues request.
 */
public class EntityIssueFilterSend {
    public String ident;
    public String value;
}
