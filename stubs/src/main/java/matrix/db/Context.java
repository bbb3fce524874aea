// Stand-in of the ENOVIA host, written from its callers: one session over an in-memory database
// (entries by name, each a map from a key to an ordered list of values), with its notices and notifications.
package matrix.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class Context
{
    private final Map<String, Map<String, List<String>>> database = new LinkedHashMap<>();
    private final List<String> notices = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();

    /** The session's custom data, stored in the entry named "context"; null when unset. */
    public String getCustomData(String name)
    {
        String value = get("context", name);
        return value.isEmpty() ? null : value;
    }

    public void setCustomData(String name, String value)
    {
        set("context", name, value);
    }

    public Locale getLocale()
    {
        return Locale.getDefault();
    }

    public Map<String, Map<String, List<String>>> getDatabase()
    {
        return database;
    }

    public boolean has(String name)
    {
        return database.containsKey(name);
    }

    /** The values stored under the key, empty when none. */
    public List<String> values(String name, String key)
    {
        return database.getOrDefault(name, Map.of()).getOrDefault(key, List.of());
    }

    /** The first value stored under the key, "" when none. */
    public String get(String name, String key)
    {
        List<String> values = values(name, key);
        return values.isEmpty() ? "" : values.get(0);
    }

    public void add(String name, String key, String value)
    {
        database.computeIfAbsent(name, n -> new LinkedHashMap<>()).computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public void set(String name, String key, String value)
    {
        database.computeIfAbsent(name, n -> new LinkedHashMap<>()).put(key, new ArrayList<>(List.of(value)));
    }

    public void remove(String name, String key, String value)
    {
        database.getOrDefault(name, Map.of()).getOrDefault(key, new ArrayList<>()).remove(value);
    }

    /** The entries whose values under the key hold the name: the reverse of a relationship. */
    public List<String> referrers(String key, String name)
    {
        return database.keySet().stream().filter(n -> values(n, key).contains(name)).collect(Collectors.toList());
    }

    /** A name not yet in the database: the prefix and the first free number. */
    public String newName(String prefix)
    {
        int n = 1;
        while (has(prefix + "-" + n))
            n++;
        return prefix + "-" + n;
    }

    public List<String> getNotices()
    {
        return notices;
    }

    public List<String> getNotifications()
    {
        return notifications;
    }

    public void addNotification(Collection<String> recipients, String text)
    {
        notifications.add(String.join(",", recipients) + ": " + text);
    }
}
