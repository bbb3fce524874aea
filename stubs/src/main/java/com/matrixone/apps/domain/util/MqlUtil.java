// Stand-in of the ENOVIA host, written from its callers: the two MQL commands the triggers send.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class MqlUtil
{
    /** Runs the command with $N replaced by the args: "notice X" and "mod bus ID add ownership ..." only. */
    public static String mqlCommand(Context context, String command, String... args) throws Exception
    {
        for (int i = args.length; i >= 1; i--)
            command = command.replace("$" + i, args[i - 1]);
        String[] words = command.split(" ", 6);
        if (words[0].equals("notice"))
            context.getNotices().add(command.substring("notice ".length()));
        else if (words.length == 6 && command.startsWith("mod bus ") && words[3].equals("add") && words[4].equals("ownership"))
            context.add(words[2], "ownership", words[5]);
        else
            throw new Exception("MQL command not supported: " + command);
        return "";
    }

    public static String mqlCommand(Context context, String command, boolean escape, String... args) throws Exception
    {
        return mqlCommand(context, command, args);
    }
}
