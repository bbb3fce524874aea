// The host's part, a stand-in of the ENOVIA trigger manager: loads a database file into a session, fires
// one trigger method through JPO.invoke as the host does, and prints its result and the database.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import matrix.db.Context;
import matrix.db.JPO;

public class RunTrigger
{
    /** Usage: RunTrigger DATABASE.tsv PROGRAM METHOD [ARGS...] */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 3) {
            System.err.println("usage: RunTrigger DATABASE.tsv PROGRAM METHOD [ARGS...]");
            System.exit(2);
        }
        Context context = load(Files.readString(Path.of(args[0])));
        try {
            System.out.println("return " + JPO.invoke(context, args[1], null, args[2], Arrays.copyOfRange(args, 3, args.length)));
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        }
        context.getNotices().forEach(notice -> System.out.println("notice: " + notice));
        context.getNotifications().forEach(notification -> System.out.println("notification: " + notification));
        System.out.print(dump(context));
    }

    /** One "name TAB key TAB value" a line; repeated lines add values; '#' starts a comment line. */
    public static Context load(String database)
    {
        Context context = new Context();
        for (String line : database.split("\\R")) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\t", 3);
            if (fields.length < 3)
                throw new IllegalArgumentException("not name<TAB>key<TAB>value: " + line);
            context.add(fields[0], fields[1], fields[2]);
        }
        return context;
    }

    /** The database in the format that load reads. */
    public static String dump(Context context)
    {
        StringBuilder out = new StringBuilder();
        context.getDatabase().forEach((name, entry) -> entry.forEach((key, values) ->
                values.forEach(value -> out.append(name).append('\t').append(key).append('\t').append(value).append('\n'))));
        return out.toString();
    }
}
