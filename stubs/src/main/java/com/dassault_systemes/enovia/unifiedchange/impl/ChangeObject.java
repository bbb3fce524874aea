// Stand-in of the ENOVIA host, written from its callers: what Change Requests, Change Orders,
// Change Analyses and Decisions share, read from and written to the session's database.
package com.dassault_systemes.enovia.unifiedchange.impl;

import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;

import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ChangeObject
{
    public static final String ROUTES = "from[Object Route]", GOVERNED = "from[Governed Change]";

    private final BusinessObject businessObject;
    private final String policy;

    public ChangeObject(Context context, BusinessObject businessObject) throws Exception
    {
        if (!context.has(businessObject.getObjectId()))
            throw new Exception("No object " + businessObject.getObjectId());
        this.businessObject = businessObject;
        this.policy = businessObject.select(context, "policy");
    }

    public String getObjectId()
    {
        return businessObject.getObjectId();
    }

    public BusinessObject getBusinessObject()
    {
        return businessObject;
    }

    public String getPolicy()
    {
        return policy;
    }

    public boolean isOnHold(Context context)
    {
        return businessObject.select(context, "attribute[On Hold]").equals("TRUE");
    }

    public void setStartDate(Context context)
    {
        context.set(getObjectId(), "attribute[Actual Start Date]", LocalDate.now().toString());
    }

    public void setCompletionDate(Context context)
    {
        context.set(getObjectId(), "attribute[Actual Completion Date]", LocalDate.now().toString());
    }

    public List<String> getFollowers(Context context)
    {
        return context.values(getObjectId(), "follower");
    }

    /** A notification to the owner and the followers. */
    public void notifyOwnerAndFollowers(Context context, String text)
    {
        Set<String> recipients = new LinkedHashSet<>(List.of(businessObject.select(context, "owner")));
        recipients.addAll(getFollowers(context));
        context.addNotification(recipients, text);
    }

    public void createApprovalRoutes(Context context)
    {
        String route = context.newName("Route");
        context.set(route, "type", "Route");
        context.set(route, "current", "In Process");
        context.add(getObjectId(), ROUTES, route);
    }

    /** Each linked route that is not Complete becomes Stopped. */
    protected void stopRoutes(Context context)
    {
        for (String route : context.values(getObjectId(), ROUTES))
            if (!context.get(route, "current").equals("Complete"))
                context.set(route, "current", "Stopped");
    }

    /** An error for each linked route that is not Complete. */
    public void checkRoutesComplete(Context context, ECMReport report)
    {
        for (String route : context.values(getObjectId(), ROUTES))
            if (!context.get(route, "current").equals("Complete"))
                report.addError("Route " + route + " of " + getObjectId() + " is not complete");
    }
}
