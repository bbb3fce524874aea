// Stand-in of the ENOVIA host, written from its callers: the Change Order services, on the session's database.
package com.dassault_systemes.enovia.changeorder.servicesimpl;

import com.dassault_systemes.enovia.changeorder.impl.ChangeOrder;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeMaturityServices;

import java.util.List;

import matrix.db.Context;

public class ChangeOrderServices
{
    /** An error for each governed change not Approved or beyond. */
    public static void checkAllGovernedChangeApprovedOrBeyond(Context context, ChangeOrder co, ECMReport report)
    {
        for (String change : context.values(co.getObjectId(), ChangeOrder.GOVERNED))
            if (!ChangeMaturityServices.isAtOrBeyond(context, change, "Approved"))
                report.addError("The governed change " + change + " is not Approved");
    }

    /** An error when the governing CO is before In Work. */
    public static void checkParentCOAtLeastInWork(Context context, ChangeOrder co, ECMReport report)
    {
        String parent = co.getGoverningChangeOrderId(context);
        if (!parent.isEmpty() && !ChangeMaturityServices.isAtOrBeyond(context, parent, "In Work"))
            report.addError("The governing change " + parent + " is not yet In Work");
    }

    /** An error when the governing CO is beyond In Work. */
    public static void checkParentCOInWorkOrBefore(Context context, ChangeOrder co, ECMReport report)
    {
        String parent = co.getGoverningChangeOrderId(context);
        if (!parent.isEmpty() && ChangeMaturityServices.compareState(context, context.get(parent, "policy"),
                "In Work", context.get(parent, "current")) > 0)
            report.addError("The governing change " + parent + " is beyond In Work");
    }

    public static void checkAllApprovalRoutesComplete(Context context, ChangeOrder co, ECMReport report)
    {
        co.checkRoutesComplete(context, report);
    }

    public static void sendCOPromoteNotification(Context context, ChangeOrder co, String state)
    {
        co.notifyOwnerAndFollowers(context, "Change Order " + co.getObjectId() + " promoted to " + state);
    }

    public static void sendCODemoteNotification(Context context, ChangeOrder co, String state)
    {
        co.notifyOwnerAndFollowers(context, "Change Order " + co.getObjectId() + " demoted to " + state);
    }

    /** True when each change the CO depends on is Complete. */
    public static boolean checkDependenciesForAutoPromotionToComplete(Context context, ChangeOrder co)
    {
        return context.values(co.getObjectId(), "from[Change Dependency]").stream()
                .allMatch(change -> context.get(change, "current").equals("Complete"));
    }

    public static boolean checkContainGovernedChange(Context context, ChangeOrder co)
    {
        return !context.values(co.getObjectId(), ChangeOrder.GOVERNED).isEmpty();
    }

    /** A notification to the owner of each change that the object governs. */
    public static void sendGoverningChangeInWorkNotification(Context context, String objectId)
    {
        for (String change : context.values(objectId, ChangeOrder.GOVERNED))
            context.addNotification(List.of(context.get(change, "owner")),
                    "The governing change " + objectId + " of " + change + " is In Work");
    }
}
