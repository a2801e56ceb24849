package no.fennerel.ocmc.network.models;

import java.util.List;

/**
 * An error reply in one of the shapes the backend uses (see ErrorBodyAlt1 and ErrorBodyAlt2).
 * Java, so that subclasses override the getters while callers read them as properties.
 */
public abstract class ErrorBody {
    public abstract String getStatus();

    public abstract String getMessage();

    public abstract List<String> getMessages();

    /** True for a reply such as "{}", which carries none of the fields. */
    public boolean isAllFieldsNull() {
        return getStatus() == null && getMessage() == null
                && (getMessages() == null || getMessages().isEmpty());
    }
}
