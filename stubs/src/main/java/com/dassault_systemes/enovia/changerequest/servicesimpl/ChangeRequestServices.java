// Stand-in of the ENOVIA host, written from its callers: the Change Request services, on the session's database.
package com.dassault_systemes.enovia.changerequest.servicesimpl;

import com.dassault_systemes.enovia.changerequest.impl.ChangeRequest;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeMaturityServices;

import java.util.List;

import matrix.db.Context;

public class ChangeRequestServices
{
    private static final String FROZEN = "attribute[Frozen In CR]";

    /** An error when the CR has no affected item, one when it has no Change Analysis. */
    public static ECMReport checkAffectedItemsAndChangeAnalysises(Context context, ChangeRequest cr)
    {
        ECMReport report = new ECMReport();
        if (context.values(cr.getObjectId(), "from[Affected Item]").isEmpty())
            report.addError("The Change Request " + cr.getObjectId() + " has no affected item");
        if (cr.getConnectedChangeAnalysises(context).isEmpty())
            report.addError("The Change Request " + cr.getObjectId() + " has no Change Analysis");
        return report;
    }

    public static void freezeChangeAnalysisesCR(Context context, ChangeRequest cr)
    {
        for (String cha : cr.getConnectedChangeAnalysises(context))
            context.set(cha, FROZEN, "TRUE");
    }

    public static void unfreezeChangeAnalysisesCR(Context context, ChangeRequest cr)
    {
        for (String cha : cr.getConnectedChangeAnalysises(context))
            context.set(cha, FROZEN, "FALSE");
    }

    public static void checkForRouteCompletedCR(Context context, String crId, ECMReport report) throws Exception
    {
        new ChangeRequest(context, crId).checkRoutesComplete(context, report);
    }

    /** Each Change Analysis of the CR that is not Cancelled goes to Complete. */
    public static void completeChangeAnalysisesCR(Context context, String crId) throws Exception
    {
        for (String cha : new ChangeRequest(context, crId).getConnectedChangeAnalysises(context))
            if (!context.get(cha, "current").equals("Cancelled"))
                context.set(cha, "current", "Complete");
    }

    /** An error for each implementing CO that is not Complete or Cancelled. */
    public static void checkImplementingChangesCR(Context context, String crId, ECMReport report)
    {
        for (String co : context.values(crId, "from[Implementing Change]"))
            if (!List.of("Complete", "Cancelled").contains(context.get(co, "current")))
                report.addError("The implementing change " + co + " is not Complete or Cancelled");
    }

    /** An error when the owner is not a Person. */
    public static void checkChangeRequestOwnershipValidity(Context context, ChangeRequest cr, ECMReport report)
    {
        String owner = context.get(cr.getObjectId(), "owner");
        if (!context.get(owner, "type").equals("Person"))
            report.addError("The owner " + owner + " of " + cr.getObjectId() + " is not a Person");
    }

    /** Each sub-CR that is In Approval goes to Approved. */
    public static void promoteSubChangeRequestsToApproved(Context context, String crId)
    {
        for (String sub : context.values(crId, ChangeRequest.GOVERNED))
            if (context.get(sub, "current").equals("In Approval"))
                context.set(sub, "current", "Approved");
    }

    /** On a promotion to In Approval or beyond, an error for each sub-CR not yet In Approval or beyond. */
    public static ECMReport isChangeRequestTransitionAllowed(Context context, String crId, String fromState, String toState)
    {
        ECMReport report = new ECMReport();
        String policy = context.get(crId, "policy");
        if (ChangeMaturityServices.compareState(context, policy, fromState, toState) > 0
                && ChangeMaturityServices.compareState(context, policy, "In Approval", toState) >= 0)
            for (String sub : context.values(crId, ChangeRequest.GOVERNED))
                if (!ChangeMaturityServices.isAtOrBeyond(context, sub, "In Approval"))
                    report.addError("The sub Change Request " + sub + " is not yet In Approval");
        return report;
    }

    /** The CRs owning the CHA and those it is dispatched to swap the two relationships. */
    public static void invertChaCrRels(Context context, String chaId)
    {
        String owning = "from[Change Analysis]", dispatched = "from[Dispatched Change Analysis]";
        List<String> owners = context.referrers(owning, chaId), holders = context.referrers(dispatched, chaId);
        for (String cr : owners) {
            context.remove(cr, owning, chaId);
            context.add(cr, dispatched, chaId);
        }
        for (String cr : holders) {
            context.remove(cr, dispatched, chaId);
            context.add(cr, owning, chaId);
        }
    }

    public static void sendCRPromoteNotification(Context context, ChangeRequest cr, String state)
    {
        cr.notifyOwnerAndFollowers(context, "Change Request " + cr.getObjectId() + " promoted to " + state);
    }

    public static void sendCRDemoteNotification(Context context, ChangeRequest cr, String state)
    {
        cr.notifyOwnerAndFollowers(context, "Change Request " + cr.getObjectId() + " demoted to " + state);
    }

    /** A notification to the CR's owner when it has Change Analyses and each is frozen or Cancelled. */
    public static void sendNotificationForChangeRequestIfAllChangeAnalysesAreFrozenOrCancelled(Context context, ChangeRequest cr)
    {
        List<String> analyses = cr.getConnectedChangeAnalysises(context);
        if (!analyses.isEmpty() && analyses.stream().allMatch(cha ->
                context.get(cha, FROZEN).equals("TRUE") || context.get(cha, "current").equals("Cancelled")))
            context.addNotification(List.of(context.get(cr.getObjectId(), "owner")),
                    "All Change Analyses of Change Request " + cr.getObjectId() + " are frozen or cancelled");
    }
}
