// Stand-in for okhttp32.Headers, the maker's repackaged OkHttp (not the vendor's code): a list of
// header names and values. Unlike OkHttp it takes an empty name, since the SDK's header names are
// hidden strings; network.Client leaves such headers out.
package okhttp32;

import java.util.ArrayList;
import java.util.List;

public final class Headers {
    private final List<String> namesAndValues;

    private Headers(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public int size() {
        return namesAndValues.size() / 2;
    }

    public String name(int index) {
        return namesAndValues.get(index * 2);
    }

    public String value(int index) {
        return namesAndValues.get(index * 2 + 1);
    }

    public static final class Builder {
        private final List<String> namesAndValues = new ArrayList<>();

        public Builder add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        public Headers build() {
            return new Headers(new ArrayList<>(namesAndValues));
        }
    }
}
