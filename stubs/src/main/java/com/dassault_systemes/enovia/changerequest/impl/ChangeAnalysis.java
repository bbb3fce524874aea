// Stand-in of the ENOVIA host, written from its callers: a Change Analysis in the session's database.
package com.dassault_systemes.enovia.changerequest.impl;

import com.dassault_systemes.enovia.unifiedchange.impl.ChangeObject;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ChangeAnalysis extends ChangeObject
{
    public ChangeAnalysis(Context context, String objectId) throws Exception
    {
        super(context, new BusinessObject(objectId));
    }

    /** The CRs owning this CHA by "Change Analysis". */
    public List<String> getOwningChangeRequestIds(Context context)
    {
        return context.referrers("from[Change Analysis]", getObjectId());
    }
}
