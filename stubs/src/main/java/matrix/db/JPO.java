// Stand-in of the ENOVIA host, written from its callers: runs a JPO method as the host does.
package matrix.db;

import java.lang.reflect.InvocationTargetException;

public class JPO
{
    /** Loads program + "_mxJPO" and calls method(Context, String[]) on a new instance. */
    public static int invoke(Context context, String program, String[] initArgs, String method, String[] args) throws Exception
    {
        Class<?> jpo = Class.forName(program + "_mxJPO");
        try {
            Object instance = jpo.getDeclaredConstructor().newInstance();
            return (Integer) jpo.getMethod(method, Context.class, String[].class).invoke(instance, context, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
