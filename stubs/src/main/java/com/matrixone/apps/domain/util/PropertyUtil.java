// Stand-in of the ENOVIA host, written from its callers: policy state names and the session's RPE values.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil
{
    /** For ("policy", P, "state_X"): X when the policy P has the state X, else "". */
    public static String getSchemaProperty(Context context, String adminType, String adminName, String property)
    {
        String state = property.substring("state_".length());
        return adminType.equals("policy") && context.values(adminName, "state").contains(state) ? state : "";
    }

    /** The RPE value, stored in the entry named "rpe"; "" when unset. */
    public static String getGlobalRPEValue(Context context, String name)
    {
        return context.get("rpe", name);
    }
}
