// Stand-in of the ENOVIA host, written from its callers: a Change Request in the session's database.
package com.dassault_systemes.enovia.changerequest.impl;

import com.dassault_systemes.enovia.changerequest.interfaces.IChangeRequest;
import com.dassault_systemes.enovia.unifiedchange.impl.ChangeObject;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeMaturityServices;

import java.time.Instant;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ChangeRequest extends ChangeObject
{
    public enum Stamps { PEOPLE }

    private final IChangeRequest.AnalysisType analysisType;

    public ChangeRequest(Context context, String objectId) throws Exception
    {
        super(context, new BusinessObject(objectId));
        boolean detailed = context.get(objectId, "attribute[Analysis Type]").equals("Detailed");
        analysisType = detailed ? IChangeRequest.AnalysisType.Detailed : IChangeRequest.AnalysisType.Simple;
    }

    /** Simple, also when unset, or Detailed. */
    public IChangeRequest.AnalysisType getAnalysisType()
    {
        return analysisType;
    }

    public void stopRouteConnectedToCR(Context context)
    {
        stopRoutes(context);
    }

    public void removeSOVForUser(Context context, String user)
    {
        context.remove(getObjectId(), "sov", user);
    }

    public void addSOVForOwner(Context context)
    {
        String owner = context.get(getObjectId(), "owner");
        if (!context.values(getObjectId(), "sov").contains(owner))
            context.add(getObjectId(), "sov", owner);
    }

    public void updateRACIStamp(Context context, Stamps stamp)
    {
        context.set(getObjectId(), "stamp[" + stamp + "]", Instant.now().toString());
    }

    /** A Fast track Change CO, in its first state and owned by the CR's owner, implementing this CR. */
    public void createDefaultImplementingChangeOrder(Context context)
    {
        String co = context.newName("CO");
        context.set(co, "type", "Change Order");
        context.set(co, "policy", "Fast track Change");
        context.set(co, "current", context.get("Fast track Change", "state"));
        context.set(co, "owner", context.get(getObjectId(), "owner"));
        context.add(getObjectId(), "from[Implementing Change]", co);
    }

    /** The CR governing objectId goes to In Approval when it is In Work and each CR it governs is In Approval or beyond. */
    public void promoteChangeRequestToInApprovalIfConditionsAreMet(Context context, String objectId)
    {
        for (String parent : context.referrers(GOVERNED, objectId))
            if (context.get(parent, "current").equals("In Work")
                    && context.values(parent, GOVERNED).stream().allMatch(sub -> ChangeMaturityServices.isAtOrBeyond(context, sub, "In Approval")))
                context.set(parent, "current", "In Approval");
    }

    public List<String> getGovernedChangeRequestsIds(Context context)
    {
        return context.values(getObjectId(), GOVERNED);
    }

    public List<String> getConnectedChangeAnalysises(Context context)
    {
        return context.values(getObjectId(), "from[Change Analysis]");
    }

    public List<String> getConnectedDispatchedChangeAnalyses(Context context)
    {
        return context.values(getObjectId(), "from[Dispatched Change Analysis]");
    }

    public List<String> getConnectedRefinedChangeAnalyses(Context context)
    {
        return context.values(getObjectId(), "from[Refined Change Analysis]");
    }
}
