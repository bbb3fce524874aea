// Stand-in of the ENOVIA host, written from its callers: notices and notifications common to the changes.
package com.dassault_systemes.enovia.unifiedchange.services;

import com.dassault_systemes.enovia.changerequest.impl.ChangeRequest;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.text.MessageFormat;
import java.util.List;

import matrix.db.Context;

public class ChangeCommonServices
{
    /** The bundle's text with {0} = the object id. */
    public static String getFormattedNoticeFromChangeObjectId(Context context, String objectId, String bundle, String key)
    {
        return MessageFormat.format(EnoviaResourceBundle.getProperty(context, bundle, context.getLocale(), key), objectId);
    }

    /** A notification to the owner of each Change Analysis of the CR. */
    public void sendChangeRequestPromoteDemoteNotificationForChangeAnalysises(Context context, String crId, String fromState, String toState) throws Exception
    {
        for (String cha : new ChangeRequest(context, crId).getConnectedChangeAnalysises(context))
            context.addNotification(List.of(context.get(cha, "owner")),
                    "Change Request " + crId + " of Change Analysis " + cha + " moved from " + fromState + " to " + toState);
    }
}
