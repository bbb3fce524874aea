import com.dassault_systemes.enovia.changeorder.impl.ChangeOrder;
import com.dassault_systemes.enovia.changeorder.servicesimpl.ChangeOrderServices;
import com.dassault_systemes.enovia.changerequest.impl.ChangeAnalysis;
import com.dassault_systemes.enovia.changerequest.impl.ChangeRequest;
import com.dassault_systemes.enovia.changerequest.servicesimpl.ChangeRequestServices;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeCommonServices;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeMaturityServices;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Trigger methods report the outcome through an int result, 0 on success and 1 on failure, except
 * the Change Analysis method, which throws instead.
 */
public class ChangeGovernanceDefferedTriggers_mxJPO 
{
	protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeGovernance");

	
	/**
	 * To send notification to users if CR is promoted or demoted
	 * @param context the eMatrix <code>Context</code> object
	 * @param args arg[0] is object id of the CR on which promote/demote action is performed, arg[1] is previous state and arg[2] is current CR state
	 * @return 0 on success, 1 if an error occurred
	 * @throws Exception declared only; errors while sending notifications are caught and reported through the return value
	 */
	public int notifyUsersMaturityCR(Context context,String args[]) throws Exception 
	{
	        // args needs at least three entries; this trace reads them outside the try, so a
	        // shorter array throws out of the method instead of returning 1.
	        _log.trace("notifyUsersMaturityCR start with objectId: {}, previousState: {}, currentState: {}", new Object[]{args[0], args[1],args[2]});	        
	        int val =1;
	        ChangeCommonServices commonService = new ChangeCommonServices();

	        try{        	
	        	ChangeRequest cr= new ChangeRequest(context,args[0]);
	            String strFromState=args[1];
	            String strToState = args[2];
	            
	            String strPolicy=cr.getPolicy();
	        	// Only the sign is used: positive sends the promote notification, negative the
	        	// demote one, zero neither.
	        	int checkState=ChangeMaturityServices.compareState(context, strPolicy, strFromState, strToState);
	        	if(checkState > 0) 
	        	{
	        		ChangeRequestServices.sendCRPromoteNotification(context, cr, strToState);
	        	}
	        	else if (checkState < 0) 
	        	{
	        		ChangeRequestServices.sendCRDemoteNotification(context, cr, strToState);
	        	}
	        	// Runs whatever the direction, including when compareState returns 0 and neither
	        	// CR notification is sent.
	        	commonService.sendChangeRequestPromoteDemoteNotificationForChangeAnalysises(context, args[0], strFromState, strToState);
	        	val=0;
	        } 
	        catch (Exception e) 
	        {
	        	// The exception is not logged; the caller sees only the return value 1.
	        	val=1;
	        }
	        return val;      
	 }
	 
	/**
	 * To send notification to users if CO is promoted or demoted.
	 * No promote notification is sent when the CO reaches the Approved state.
	 * @param context the eMatrix <code>Context</code> object
	 * @param args arg[0] is object id of the CO on which promote/demote action is performed, arg[1] is previous state and arg[2] is current CO state
	 * @return 0 on success, 1 if an error occurred
	 * @throws Exception declared only; errors while sending notifications are caught and reported through the return value
	 */
	public int notifyUsersMaturityCO(Context context,String args[])throws Exception 
	{
	        _log.trace("notifyUsersMaturityCO start with objectId: {}, previousState: {}, currentState: {}", new Object[]{args[0], args[1],args[2]});
	        int val =1;	      	        
	        try
	        {
	        	ChangeOrder co= new  ChangeOrder(context,args[0]);
	        	String strFromState=args[1];
	        	String strToState = args[2];
	        	String strPolicy=co.getPolicy();
	        	int checkState=ChangeMaturityServices.compareState(context, strPolicy, strFromState, strToState);
	        	// Promotion into the policy's Approved state sends no promote notification, but a
	        	// demotion into Approved still sends the demote notification.
	        	String strApprovedState=PropertyUtil.getSchemaProperty(context,"policy",strPolicy,"state_Approved");
	        	if(checkState > 0 && !strToState.equals(strApprovedState)) 
	        	{
	        		ChangeOrderServices.sendCOPromoteNotification(context, co, strToState);
	        	}
	        	else if (checkState < 0) 
	        	{
	        		ChangeOrderServices.sendCODemoteNotification(context, co, strToState);
	        	}
	        	val=0;
	           
	        } 
	        catch (Exception e) 
	        {
	        	val=1;
	        }
	        return val;   
	 }
	 
	 /**
	 * Sends the governing change in-work notification for the object given in arg[0].
	 * @param context the eMatrix <code>Context</code> object
	 * @param args arg[0] is object id of the object which has triggered the JPO
	 * @return 0 on success, 1 if an error occurred
	 * @throws Exception declared only; errors while sending notifications are caught and reported through the return value
	 */
	 public int notifyGovernedChangesUserCOInWork(Context context, String args[])throws Exception {
	        _log.trace("notifyGovernedChangesUserCOInWork start with objectId: {}, previousState: {}, currentState: {}", args[0]);
	        int val =1;
	        
	        try{        	
	        	// Only args[0] is read, so a one-element args array is enough here.
	        	ChangeOrderServices.sendGoverningChangeInWorkNotification(context, args[0]);
	        	val=0;
	        } catch (Exception e) {
	        	val=1;
	        }
	        return val;      
	 }
	 
	/**
	 * For each CR owning the given Change Analysis, sends a notification if all its Change Analyses are frozen or cancelled.
	 * @param context the eMatrix <code>Context</code> object
	 * @param args arg[0] is object id of the Change Analysis
	 * @return Integer 0
	 * @throws Exception if error occurs while notification sending and while instantiation of ChangeAnalysis or ChangeRequest objects
	 */
	 public int notifyGoverningChangeRequestChangeAnalysesFrozenOrCancelled(Context context, String args[])throws Exception {
	        _log.trace("notifyGoverningChangeRequestChangeAnalysesFrozenOrCancelled starts for {}", args[0]);
	        // No try here, so failures building the objects or sending notifications propagate to
	        // the caller; otherwise the result is always 0.
	        ChangeAnalysis cha=new ChangeAnalysis(context,args[0]);
	        List<String> listCR = cha.getOwningChangeRequestIds(context);
	        // An empty list of owning change requests sends nothing and still returns 0.
	        for(String strCRID:listCR){
	                ChangeRequest crObj = new ChangeRequest(context,strCRID);
	                ChangeRequestServices.sendNotificationForChangeRequestIfAllChangeAnalysesAreFrozenOrCancelled(context, crObj);               
	        }
	        return 0;    
	 }
}
