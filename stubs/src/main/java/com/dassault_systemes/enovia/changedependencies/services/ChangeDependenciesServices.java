// Stand-in of the ENOVIA host, written from its callers: the completion cascade along change dependencies.
package com.dassault_systemes.enovia.changedependencies.services;

import com.dassault_systemes.enovia.changeorder.impl.ChangeOrder;
import com.dassault_systemes.enovia.changeorder.servicesimpl.ChangeOrderServices;

import matrix.db.Context;

public class ChangeDependenciesServices
{
    /**
     * Each change that depends on the origin change, is Approved and whose dependencies are all Complete
     * is promoted, and the same goes on from each change so promoted.
     */
    public void checkEnrichAndPromoteAllChangesAtCompletionFromOriginChange(Context context, String changeId) throws Exception
    {
        if (!context.has(changeId))
            throw new Exception("No object " + changeId);
        for (String dependent : context.referrers("from[Change Dependency]", changeId)) {
            ChangeOrder change = new ChangeOrder(context, dependent);
            if (context.get(dependent, "current").equals("Approved")
                    && ChangeOrderServices.checkDependenciesForAutoPromotionToComplete(context, change)) {
                change.getBusinessObject().promote(context);
                checkEnrichAndPromoteAllChangesAtCompletionFromOriginChange(context, dependent);
            }
        }
    }
}
