// Stand-in of the ENOVIA host, written from its callers: a Change Order in the session's database.
package com.dassault_systemes.enovia.changeorder.impl;

import com.dassault_systemes.enovia.unifiedchange.impl.ChangeObject;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ChangeOrder extends ChangeObject
{
    public ChangeOrder(Context context, BusinessObject businessObject) throws Exception
    {
        super(context, businessObject);
    }

    public ChangeOrder(Context context, String objectId) throws Exception
    {
        this(context, new BusinessObject(objectId));
    }

    public void stopRouteConnectedToCO(Context context)
    {
        stopRoutes(context);
    }

    /** The CO governing this one, "" when none. */
    public String getGoverningChangeOrderId(Context context)
    {
        List<String> governing = context.referrers(GOVERNED, getObjectId());
        return governing.isEmpty() ? "" : governing.get(0);
    }
}
