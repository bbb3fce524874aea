// Stand-in of the ENOVIA host, written from its callers: the host's program that ownershipChangeAction* invokes.
import matrix.db.Context;

public class UnifiedChangeCommonTriggers_mxJPO
{
    /** args[0] the object id, args[1] the user added to its followers. */
    public int addFollower(Context context, String[] args)
    {
        context.add(args[0], "follower", args[1]);
        return 0;
    }
}
