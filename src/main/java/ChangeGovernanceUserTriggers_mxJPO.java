import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Trigger class specific to Change Governance User object, used to cancel IA Deletion
 * if not done via Modeler
 *
 */
public class ChangeGovernanceUserTriggers_mxJPO
{
    // Logger
    protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeGovernance");
    
    
    /**
     * When deleting a CHA, cancel deletion if the CHA deletion flag is not set
     * @param context
     * @param args[0] objectId - The id of the deleted CHA
     * @throws Exception
     */
    public int checkImpactAnalysisDeletionPrivileges(Context context, String[] args)
            throws Exception
    {
        _log.trace("checkImpactAnalysisDeletionPrivileges start: {}", args[0]);
        
        // Check CHA Custom Deletion variable
        String customData = context.getCustomData("ChangeAnalysisDeletionFlag");
        // Only the exact value TRUE lets deletion proceed; null, empty or any other value blocks
        // it.
        if (customData!=null && !customData.isEmpty() && customData.equals("TRUE"))
            return 0;

        // Display error
        MqlUtil.mqlCommand(context, "notice $1", "CHA Deletion can only be done through API");
        // The notice is fixed English text, not read from a string resource.
        return 1;
    }
}
