// Stand-in of the ENOVIA host, written from its callers: a business object is the database entry named by its id.
package matrix.db;

import java.util.List;

public class BusinessObject
{
    private final String objectId;

    public BusinessObject(String objectId)
    {
        this.objectId = objectId;
    }

    public String getObjectId()
    {
        return objectId;
    }

    /** The stored value of the key, "" when none. */
    public String select(Context context, String key)
    {
        return context.get(objectId, key);
    }

    /** Moves the current state to the next state of the object's policy. */
    public void promote(Context context) throws Exception
    {
        List<String> states = context.values(select(context, "policy"), "state");
        int next = states.indexOf(select(context, "current")) + 1;
        if (next == 0 || next == states.size())
            throw new Exception("Cannot promote " + objectId + " from " + select(context, "current"));
        context.set(objectId, "current", states.get(next));
    }
}
