// Stand-in of the ENOVIA host, written from its callers: the order of the states of a policy.
package com.dassault_systemes.enovia.unifiedchange.services;

import java.util.List;

import matrix.db.Context;

public class ChangeMaturityServices
{
    /** Below 0, 0 or above 0 as toState stands before, at or after fromState in the policy. */
    public static int compareState(Context context, String policy, String fromState, String toState)
    {
        List<String> states = context.values(policy, "state");
        return states.indexOf(toState) - states.indexOf(fromState);
    }

    /** Whether the object's current state is the given state or beyond it in the object's policy. */
    public static boolean isAtOrBeyond(Context context, String objectId, String state)
    {
        return compareState(context, context.get(objectId, "policy"), state, context.get(objectId, "current")) >= 0;
    }
}
