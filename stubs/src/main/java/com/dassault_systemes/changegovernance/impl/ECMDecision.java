// Stand-in of the ENOVIA host, written from its callers: a Decision and its associated changes.
package com.dassault_systemes.changegovernance.impl;

import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.impl.ChangeObject;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeMaturityServices;

import matrix.db.BusinessObject;
import matrix.db.Context;

public class ECMDecision extends ChangeObject
{
    private static final String ASSOCIATED = "from[Associated Change]", APPLICABILITY = "attribute[Applicability]";

    public ECMDecision(Context context, String objectId) throws Exception
    {
        super(context, new BusinessObject(objectId));
    }

    /** An error for each associated change not Approved or beyond. */
    public void checkAssociatedChangesForDecisionRelease(Context context, ECMReport report)
    {
        for (String change : context.values(getObjectId(), ASSOCIATED))
            if (!ChangeMaturityServices.isAtOrBeyond(context, change, "Approved"))
                report.addError("The associated change " + change + " is not Approved");
    }

    /** Copies the decision's applicability to each associated change. */
    public void pushAssociatedApplicabilityOnDecisionrelease(Context context)
    {
        String applicability = context.get(getObjectId(), APPLICABILITY);
        for (String change : context.values(getObjectId(), ASSOCIATED))
            context.set(change, APPLICABILITY, applicability);
    }
}
