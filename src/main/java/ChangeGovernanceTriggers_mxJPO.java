/*
 * Trigger entry points for Change Requests, Change Orders, Change Analyses and Decisions. Each
 * public method takes an object id in args[0], wraps it in the matching change type or service,
 * and either performs one action or runs one check. Checks follow a single pattern: a service
 * fills or returns an ECMReport; an empty error list gives 0, and otherwise the report text goes
 * to the user through the MQL notice command and 1 is returned. Action methods delegate and return
 * 0, so their failures surface only as thrown exceptions, except CompleteChangeCO, which turns an
 * exception into 1. The methods share no state beyond the static logger, and two context
 * custom-data flags plus one global RPE value let callers skip route checks, route creation or
 * ownership handling.
 */
import com.dassault_systemes.changegovernance.impl.ECMDecision;
import com.dassault_systemes.enovia.changedependencies.factory.ChangeDependenciesFactory;
import com.dassault_systemes.enovia.changeorder.impl.ChangeOrder;
import com.dassault_systemes.enovia.changeorder.servicesimpl.ChangeOrderServices;
import com.dassault_systemes.enovia.changerequest.impl.ChangeAnalysis;
import com.dassault_systemes.enovia.changerequest.impl.ChangeRequest;
import com.dassault_systemes.enovia.changerequest.interfaces.IChangeRequest;
import com.dassault_systemes.enovia.changerequest.servicesimpl.ChangeRequestServices;
import com.dassault_systemes.enovia.unifiedchange.dictionary.PLMJUnifiedChangeConstants;
import com.dassault_systemes.enovia.unifiedchange.ecmreport.ECMReport;
import com.dassault_systemes.enovia.unifiedchange.services.ChangeCommonServices;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChangeGovernanceTriggers_mxJPO {
	/**
	 * One logger named "ChangeGovernance" is shared by every method. Nearly all calls are at trace
	 * level, so they appear only when trace is enabled for that logger.
	 */
	protected static final XLogger _log = XLoggerFactory.getXLogger("ChangeGovernance");

	/**
	 * Cancel a trigger if the Change Request is on hold
	 * 
	 */
	public int checkIfOnHoldCR(Context context, String[] args) throws Exception
	{
		// args[0] holds the Change Request id. The trace call already reads it, so an empty args
		// array fails here with an exception rather than a return code.
		_log.trace("checkIfOnHoldCR start: {}", args[0]);

	    ChangeRequest cr = new ChangeRequest(context, args[0]);

	    // A request that is not on hold passes with 0 at once. Only the on-hold case goes on to
	    // look up the notice text and reject.
	    if (!cr.isOnHold(context))
	        return 0;
	    
	    // The notice text is read from the string resource bundle in the session locale, keyed by
	    // the Change Request on-hold key, so the user sees a translated message.
	    String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
	                    context.getLocale(), "UnifiedChangeMgt.ChangeRequest.Notice.OnHold");
	    // The text is passed as the $1 parameter of the notice command rather than spliced in, so
	    // quotes or spaces in the translated message do not alter the command.
	    MqlUtil.mqlCommand(context, "notice $1", notice);
	    _log.trace("checkIfOnHoldCR failed");
	    // 1 is the failure value here, matching the "Cancel a trigger" contract in the Javadoc.
	    return 1;
	}

	/**
	 * Set the request start date
	 */
	public int setStartDateCR(Context context, String[] args) throws Exception
	{
		_log.trace("setStartDateCR start: {}", args[0]);
		ChangeRequest cr = new ChangeRequest(context, args[0]);
		// The date value itself is chosen inside ChangeRequest.setStartDate. This method only
		// builds the wrapper from the id and returns 0.
		cr.setStartDate(context);
		_log.trace("setStartDateCR end");
	    return 0;
	}


	/**
	 * Check the affected items and change analysises, unless the analysis type is simple
	 */
	public int checkAffectedItemsAndChangeAnalysisesCR(Context context, String[] args) throws Exception
        {
		_log.trace("checkAffectedItemsAndChangeAnalysisesCR start: {}", args[0]);
	    ChangeRequest cr = new ChangeRequest(context, args[0]);

	    // The Simple analysis type returns success without running the check. Every other type
	    // goes on to the service check below.
	    if (cr.getAnalysisType() == IChangeRequest.AnalysisType.Simple)
	        return 0;
	    
	    // This service builds and returns its own report. Most other checks in this class instead
	    // pass an empty ECMReport in to be filled.
	    ECMReport report = ChangeRequestServices.checkAffectedItemsAndChangeAnalysises(context, cr);
	    if (report.errorIsEmpty()) {
            return 0;
        }
	    String notice = report.getReportNotice();
	    MqlUtil.mqlCommand(context, "notice $1", notice);
	    _log.trace("checkAffectedItemsAndChangeAnalysisesCR failed");
		// Both trace lines sit on the failure path only. The success path returns earlier and logs
		// no end message.
		_log.trace("checkAffectedItemsAndChangeAnalysisesCR end: {}", args[0]);
	    return 1;
	}

	/**
	 * Make the connected change anlysises "Frozen in CR"
	 */
	public int freezeChangeAnalysisCR(Context context, String[] args) throws Exception
	{
	    _log.trace("freezeEveryChangeAnalysisesCR start: {}", args[0]);
	    ChangeRequest cr = new ChangeRequest(context, args[0]);

	    // The gate is inverted compared with the check above: freezing happens only when the type
	    // is Simple, and any other type returns 0 with nothing changed.
	    if (cr.getAnalysisType() != IChangeRequest.AnalysisType.Simple)
	        return 0;
	    ChangeRequestServices.freezeChangeAnalysisesCR(context, cr);
	    return 0;
	}

	/**
	 * Unfreeze the connected change analysises
	 */
	public int unfreezeChangeAnalysisCR(Context context, String[] args) throws Exception
	{
	    _log.trace("unfreezeEveryChangeAnalysisesCR start: {}", args[0]);
	    ChangeRequest cr = new ChangeRequest(context, args[0]);

	    // This uses the same Simple-only gate as the freeze trigger, so freeze and unfreeze act on
	    // the same set of requests.
	    if (cr.getAnalysisType() != IChangeRequest.AnalysisType.Simple)
	        return 0;
	    ChangeRequestServices.unfreezeChangeAnalysisesCR(context, cr);
	    return 0;
	}

	/**
	 * Route template check when promoting to "In Approval"; always passes
	 */
	public int checkForRouteTemplateCR(Context context, String[] args) throws Exception
	{
		_log.trace("checkForRouteTemplateCR start: {}", args[0]);
	    
	    // No check is made. The id is only logged and 0 lets the transition proceed.
	    return 0;
	}

	/**
	 * Create a route for "Request for Approval"
	 */
	public int createApprovalRouteCR(Context context, String [] args) throws Exception
	{
		_log.trace("createApprovalRouteCR start: {}", args[0]);
		ChangeRequest cr = new ChangeRequest(context, args[0]);
		// Route creation, including which routes are made, is done by
		// ChangeRequest.createApprovalRoutes. A failure there propagates as an exception rather
		// than a return code.
		cr.createApprovalRoutes(context);
		_log.trace("createApprovalRouteCR end");
	    return 0;
	}

	/**
	 * Stop the route for "Cancel Request"
	 */
	public int stopApprovalRouteCR(Context context, String [] args) throws Exception
	{
		_log.trace("stopApprovalRouteCR start: {}", args[0]);
		ChangeRequest cr = new ChangeRequest(context, args[0]);
		// Stopping is delegated to the ChangeRequest wrapper. The trigger returns 0 whether or not
		// a route was connected.
		cr.stopRouteConnectedToCR(context);
		_log.trace("stopApprovalRouteCR end: {}", args[0]);
	    return 0;
	}
	
        /**
         * Check the route is finished
         */
        public int checkForRouteCompletedCR(Context context, String[] args) throws Exception
        {
            _log.trace("checkForRouteCompletedCR start: {}", args[0]);
            ECMReport report = new ECMReport();	
            
            // Do not check route status if forced promoting by API
            String customData = context.getCustomData("Skip Route Check");
            // Only the exact upper-case value "TRUE" skips the check. A null, "true" or any other
            // value falls through to the route check below.
            if (customData != null && customData.equals("TRUE"))
                return 0;
            
            // The service writes any problem into the report passed in. The exit code is then
            // decided solely by whether that report holds errors.
            ChangeRequestServices.checkForRouteCompletedCR(context, args[0], report);
        
            if (report.errorIsEmpty()) {
                return 0;
            }
	    	
            String notice = report.getReportNotice();
            MqlUtil.mqlCommand(context, "notice $1", notice);
            
            _log.trace("checkForRouteCompletedCR failed");
            _log.trace("checkForRouteCompletedCR end");
            return 1;
        }

        /**
         * Complete connected Change Analysises
         */
        public int completeChangeAnalysisesCR(Context context, String[] args) throws Exception
        {
            _log.trace("completeChangeAnalysisesCR start: {}", args[0]);
            // This works from the id alone; no ChangeRequest wrapper is built here. It returns 0
            // unless the service throws.
            ChangeRequestServices.completeChangeAnalysisesCR(context, args[0]);
            _log.trace("completeChangeAnalysisesCR end");
            return 0;
        }
        
        /**
         * Check the implementing changes of the Change Request
         */
        public int checkImplementingChangesCR(Context context, String[] args) throws Exception
        {
	    _log.trace("checkImplementingChangesCR start: {}", args[0]);
            ECMReport report = new ECMReport();

	    // This is the same fill-a-report pattern as the route check. The service receives the raw
	    // id, not a wrapper.
	    ChangeRequestServices.checkImplementingChangesCR(context, args[0], report);

	    // An empty error list allows the transition. Any recorded error produces the notice and a
	    // return of 1.
	    if (report.errorIsEmpty())
	        return 0;
            String notice = report.getReportNotice();
            MqlUtil.mqlCommand(context, "notice $1", notice);
	    _log.trace("checkImplementingChangesCR end");
            return 1;
        }

        /**
         * Set the request completion date
         */
        public int setCompletionDateCR(Context context, String[] args) throws Exception
        {
            _log.trace("setCompletionDateCR start: {}", args[0]);

            ChangeRequest cr = new ChangeRequest(context, args[0]);
            // The completion date is chosen inside ChangeRequest.setCompletionDate. This trigger
            // only wraps the id and returns 0.
            cr.setCompletionDate(context);
            _log.trace("setCompletionDateCR end");
            return 0;
       	}
       	
       	/**
       	 * Add the former owner as follower when the owner changes, add assignee security for owner
       	 */
       	public int ownershipChangeActionCR(Context context, String[] args) throws Exception {
       		// args[1] is treated as the former owner and args[2] as the changed item. Both are
       		// read without a length check, so the trigger must receive three arguments.
       		_log.trace("entering ownershipChangeActionCR for id {}, former owner: {} and action {}", args[0], args[1], args[2]);
       		
       		// Only an "owner" change, compared without regard to case, does any work. Any other
       		// value returns 0 untouched.
       		if (args[2].equalsIgnoreCase("owner")) {
       		    
                   BusinessObject crBus = new BusinessObject(args[0]);
                   // The policy is read straight from the business object before any ChangeRequest
                   // is built. Objects under other policies therefore skip all ownership handling
                   // cheaply.
                   String policy = crBus.select(context, PLMJUnifiedChangeConstants.POLICY_SELECTABLE);
                   _log.trace("policy : {}", policy);
                   // This is an exact, case-sensitive match on "Request For Change". The null
                   // check covers a select that yields no value.
                   if (null != policy && policy.equals("Request For Change"))
                   {
                       ChangeRequest changeRequest = new ChangeRequest(context, args[0]);                       
                       ECMReport report = new ECMReport();
                       // The validity check writes into a local report, which flushErrors then
                       // processes. The method still returns 0 whatever the report held, unless a
                       // call throws.
                       ChangeRequestServices.checkChangeRequestOwnershipValidity(context, changeRequest, report);
                       report.flushErrors();
                       // Security is swapped in this order: the former owner's entry (args[1]) is
                       // removed first, and then the current owner's entry is added.
                       changeRequest.removeSOVForUser(context, args[1]);
                       changeRequest.addSOVForOwner(context);
       		
                       // Add the former owner as a follower, to see the CR.
                       if(!changeRequest.getFollowers(context).contains(args[1]))
                       {
                           // A follower is added only when args[1] is not already a follower.
                           // Repeating the same ownership change therefore adds neither a
                           // duplicate follower nor a second ownership entry.
                           JPO.invoke(context, "UnifiedChangeCommonTriggers", null, "addFollower", new String[] { args[0], args[1] });
                           String modArgs = "mod bus $1 add ownership $2 $3 for $4 as $5,$6";
                           // This adds an ownership entry on the request with organisation "-" and
                           // project args[1] + "_PRJ", labelled "Follower_Access", granting read
                           // and show. For example, a former owner "u1" gets project "u1_PRJ".
                           MqlUtil.mqlCommand(context, modArgs, true, new String[]{args[0], "-", args[1] + "_PRJ", "Follower_Access", "read", "show"});
                       }
                       
       		           
                       // Ensure to update the PEOPLE stamp
                       changeRequest.updateRACIStamp(context, ChangeRequest.Stamps.PEOPLE);
       		
                       _log.trace("ending ownershipChangeActionCR for id {}, former owner: {} and action {}", args[0], args[1], args[2]);
                   }
       		} 
       		return 0;
       	}

           /**
            * Create a Default CO
            */
           public int createChangeOrderAtApproval(Context context, String [] args) throws Exception
           {
                   _log.trace("createChangeOrderAtApproval start: {}", args[0]);
                   ChangeRequest cr = new ChangeRequest(context, args[0]);
                   // Creation of the default implementing Change Order is entirely inside the
                   // ChangeRequest method. The trigger itself always reports success.
                   cr.createDefaultImplementingChangeOrder(context);

                   _log.trace("createChangeOrderAtApproval end");
               return 0;
           }
           

           /**
            * Promote the parent CR to In Approval if the conditions are met
            * 
            */
           public int promoteParentCrToInApproval(Context context, String [] args) throws Exception
           {
                   _log.trace("promoteParentCrToInApproval start: {}", args[0]);
                   ChangeRequest cr = new ChangeRequest(context, args[0]);
                   // The id is passed again alongside the wrapper built from it. The conditions
                   // live in the ChangeRequest method, and 0 is returned whether or not promotion
                   // happened.
                   cr.promoteChangeRequestToInApprovalIfConditionsAreMet(context, args[0]);
                   
                   _log.trace("promoteParentCrToInApproval end");
                   
                   return 0;
           }

           
           
           
           /**
            * Promote the sub Change Requests to Approved
            * 
            */
           public int promoteSubCrsToApproved(Context context, String [] args) throws Exception
           {
                   _log.trace("promoteSubCrsToApproved start: {} ", args[0]);
                   
                   // Sub-request promotion is done by the service from the parent id. There is no
                   // end trace and no report, so only exceptions signal a problem.
                   ChangeRequestServices.promoteSubChangeRequestsToApproved(context, args[0]);
                   return 0;
           }
           
           

           /**
            * Check Change Request decompositions
            */
           public int checkDecompositionStatus(Context context, String[] args) throws Exception
           {
               _log.trace("checkDecompositionStatus start: {}", args[0]);
               
               // args[1] and args[2] go unchanged to the service together with the id, and their
               // meaning is decided there. The returned report alone sets the exit code.
               ECMReport report = ChangeRequestServices.isChangeRequestTransitionAllowed(context, args[0], args[1], args[2]);           
               
               if (report.errorIsEmpty())
                 return 0;
               else {
                   _log.trace("checkDecompositionStatus error");
                   
                   String notice = report.getReportNotice();
                   _log.trace("notice : {}", notice);

                   MqlUtil.mqlCommand(context, "notice $1", notice);
                   return 1;
               }
           }
           
           /**
            * Check if an CR has CRs and CHAs connected to it.
            */
           public int checkIfConnectedSubCrOrCha(Context context, String [] args) throws Exception {
               _log.trace("checkIfConnectedSubCrOrCha start: {}", args[0]);
               
               // Check if it has sub-CRs
               ChangeRequest cr = new ChangeRequest(context, args[0]);

               // Governed sub-requests are checked first. If any exist, the analysis lookups below
               // are never made and the notice names the sub-request case.
               if (!cr.getGovernedChangeRequestsIds(context).isEmpty()) {
                   _log.trace("Has governed Change Request");
                   // Unlike the on-hold notices, this text is formatted from the object id plus a
                   // resource key, so the message can refer to the specific request.
                   String notice = ChangeCommonServices.getFormattedNoticeFromChangeObjectId(
                           context, args[0],
                           "emxEnterpriseChangeMgtStringResource",
                           "UnifiedChangeMgt.ChangeRequest.Notice.DeletionOfCrWithGovernedCrsNotAllowed");
                   MqlUtil.mqlCommand(context, "notice $1", notice);
                   return 1;
               }


               // Check if it has CHAs
               if (!cr.getConnectedChangeAnalysises(context).isEmpty() ||
                   !cr.getConnectedDispatchedChangeAnalyses(context).isEmpty() || 
                   !cr.getConnectedRefinedChangeAnalyses(context).isEmpty()) {
                   // If any one of the three analysis lists (connected, dispatched or refined) is
                   // non-empty, deletion is rejected with its own notice key. Only when all three
                   // are empty does the method reach the success return.
                   _log.trace("Has Impact Analysis");
                   String notice = ChangeCommonServices.getFormattedNoticeFromChangeObjectId(
                           context, args[0],
                           "emxEnterpriseChangeMgtStringResource",
                           "UnifiedChangeMgt.ChangeRequest.Notice.DeletionOfCrOwningIANotAllowed");
                   MqlUtil.mqlCommand(context, "notice $1", notice);
                   return 1;
               }

               _log.trace("checkIfConnectedSubCrOrCha end: {}", args[0]);
               return 0;
           }

	
	/**
	 * Cancel a trigger if the Change Order is on hold
	 * 
	 */
	public int checkIfOnHoldCO(Context context, String[] args) throws Exception {
	    _log.trace("checkIfOnHoldCO start: {}", args[0]);
		
	    // The Change Order is built through a BusinessObject wrapper rather than the raw id
	    // string. Otherwise the flow matches the Change Request on-hold check.
	    BusinessObject boChangeOrder = new BusinessObject(args[0]);
	    ChangeOrder co = new ChangeOrder(context, boChangeOrder);
	
	    if (!co.isOnHold(context)){
	        return 0;
	    }
	
	    String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
	                    context.getLocale(), "UnifiedChangeMgt.ChangeOrder.Notice.OnHold");
	    MqlUtil.mqlCommand(context, "notice $1", notice);
	    _log.trace("checkIfOnHoldCO failed");
	    return 1;
	}

        /**
         * ------ - > In Work
         * Set the change start date
         */
        public int setStartDateCO(Context context, String[] args) throws Exception
        {
            _log.trace("setStartDateCO start: {}", args[0]);
            // This uses the id-string constructor of ChangeOrder, unlike the neighbouring CO
            // checks. The date logic lives in setStartDate.
            ChangeOrder co = new ChangeOrder(context, args[0]);
            co.setStartDate(context);
            _log.trace("setStartDateCO end");
            return 0;
        }
        

        
        /**
         * Check if all Governed change are approved or in completed state
         * In Work - > In Approval
         * 
         */
        public int CheckGovernedChangesBeforeApprovalCO(Context context, String [] args)throws Exception{
        	_log.trace("CheckGovernedChangesBeforeApprovalCO start: {}",args[0]);
        	BusinessObject boChangeOrder = new BusinessObject(args[0]);
		    ChangeOrder co = new ChangeOrder(context, boChangeOrder);
		    ECMReport report = new ECMReport();
		    
		    // The service records an error for each governed change that fails its state rule. An
		    // empty report lets the CO move toward approval.
		    ChangeOrderServices.checkAllGovernedChangeApprovedOrBeyond(context, co, report);
		    if (report.errorIsEmpty()){
		    	return 0;
		    }
		    
		    String notice = report.getReportNotice();
		    MqlUtil.mqlCommand(context, "notice $1", notice);
		    _log.trace("CheckGovernedChangesBeforeApprovalCO failed");
		    return 1;
        }


        /**
         * Check if the governing CO is at least In Work
         * 
         */
        public int checkGoverningChangeAtLeastInWork(Context context, String [] args)throws Exception{
        	_log.trace("checkGoverningChangeAtLeastInWork start: {}",args[0]);
        	BusinessObject boChangeOrder = new BusinessObject(args[0]);
		    ChangeOrder co = new ChangeOrder(context, boChangeOrder);
		    ECMReport report = new ECMReport();
		    
		    // The parent CO's state is judged inside the service. This method only turns the
		    // report into a notice and 1, or into 0.
		    ChangeOrderServices.checkParentCOAtLeastInWork(context, co, report);
		    if (report.errorIsEmpty()){
		    	return 0;
		    }
		    
		    String notice = report.getReportNotice();
		    MqlUtil.mqlCommand(context, "notice $1", notice);
		    _log.trace("checkGoverningChangeAtLeastInWork failed");
		    return 1;
	
        }
        
        /**
         * Create a route for "Request for Approval CO"
         */
        public int createApprovalRouteCO(Context context, String [] args) throws Exception
        {
	   // If the global RPE value "SKIP_APPROVAL_RTP_CO_CONNECTION_CHECK" equals "true" in any
	   // letter case, route creation is skipped. The literal-first comparison means an unset
	   // (null) value simply leads to routes being created.
	   String rpeValue = PropertyUtil.getGlobalRPEValue(context,"SKIP_APPROVAL_RTP_CO_CONNECTION_CHECK");
	    _log.trace("RPECOApproval start: {}",rpeValue);
	   if (!"true".equalsIgnoreCase(rpeValue)){
            _log.trace("createApprovalRouteCO start: {}", args[0]);
            ChangeOrder co = new ChangeOrder(context, new BusinessObject(args[0]));
            co.createApprovalRoutes(context);
            _log.trace("createApprovalRouteCO end");
	   }
	   return 0;
        }

        /**
         * Stop the route for "Cancel Request CO"
         */
        public int stopApprovalRouteCO(Context context, String [] args) throws Exception
        {
                _log.trace("stopApprovalRouteCO start: {}", args[0]);
                ChangeOrder co = new ChangeOrder(context, new BusinessObject(args[0]));
                co.stopRouteConnectedToCO(context);
                _log.trace("stopApprovalRouteCO end");
            return 0;
        }

        /**
         * Check all approval routes are complete
         */
        public int checkForRouteCompletedCO(Context context, String[] args) throws Exception
        {  String rpeValue = PropertyUtil.getGlobalRPEValue(context,"SKIP_APPROVAL_RTP_CO_CONNECTION_CHECK");
           // This is the same RPE flag as in route creation. When it is "true", the else branch
           // returns 0 without checking routes, so both CO route triggers switch off together.
           _log.trace("RPECOApproval start: {}",rpeValue);
           if (!"true".equalsIgnoreCase(rpeValue)){
        	_log.trace("checkForRouteCompletedCO start: {}", args[0]);
            BusinessObject boChangeOrder = new BusinessObject(args[0]);
            ChangeOrder co = new ChangeOrder(context, boChangeOrder);
            ECMReport report = new ECMReport();
            // Completion of every approval route is judged by the service. Any unfinished route
            // leaves errors in the report.
            ChangeOrderServices.checkAllApprovalRoutesComplete(context, co, report);
            if (report.errorIsEmpty()) {
                return 0;
            }

            String notice = report.getReportNotice();
            MqlUtil.mqlCommand(context, "notice $1", notice);

            _log.trace("checkForRouteCompletedCO failed");
           }else{
        	   return 0;
           }
            // This return is reached only when the flag is off and the report holds errors, after
            // the notice has been sent.
            return 1;
        }
        
        /**
         * Check if a change order is the head of a decomposition and its dependencies
         * allow the auto promotion, if yes promote it. Otherwise send a promote notification.
         */
       public int AutoPromoteIfHeadOfDecompositionCO(Context context, String[]args) throws Exception{
    	   _log.trace("AutoPromoteIfHeadOfDecompositionCO start: {}",args[0]);	   
	    BusinessObject boChangeOrder = new BusinessObject(args[0]);
            ChangeOrder co = new ChangeOrder(context, boChangeOrder);
            // Check if the governing CO is empty, meaning that it is the head of the Decomposition
            // otherwise quit
            String governingCOId = co.getGoverningChangeOrderId(context);
            // A non-empty governing id means this CO sits under another CO. For example, with
            // governing id "X" the CO is not promoted; a notification is sent and 0 is returned.
            if(null!=governingCOId && !governingCOId.isEmpty()){
            	// The symbolic "state_Approved" is resolved against the CO's own policy, so the
            	// notification carries that policy's actual state name.
            	String strApprovedState = PropertyUtil.getSchemaProperty(context, "policy", co.getPolicy(), "state_Approved");
            	// send notification
            	ChangeOrderServices.sendCOPromoteNotification(context, co, strApprovedState);
                return 0;
            }
            // A head CO, whose governing id is null or empty, whose dependencies do not allow
            // auto-promotion also only receives the notification.
            if(!ChangeOrderServices.checkDependenciesForAutoPromotionToComplete(context,co)){
            	String strApprovedState = PropertyUtil.getSchemaProperty(context, "policy", co.getPolicy(), "state_Approved");
            	ChangeOrderServices.sendCOPromoteNotification(context, co, strApprovedState);
            	return 0;
            }
            // This is the only path that promotes. It is reached when the CO has no governing CO
            // and its dependency check passes.
            co.getBusinessObject().promote(context);
            return 0;
           
    }

       /**
         * Check if the governing CO is In Work or before
         * 
         */
        public int checkGoverningChangeForDemoteApprovedCO(Context context, String [] args)throws Exception{
        	_log.trace("checkGoverningChangeForDemoteApprovedCO start: {}",args[0]);
        	BusinessObject boChangeOrder = new BusinessObject(args[0]);
		    ChangeOrder co = new ChangeOrder(context, boChangeOrder);
		    ECMReport report = new ECMReport();
		    
		    // The mirror of the "at least In Work" check. Here the parent must be In Work or
		    // earlier for an approved CO to be demoted.
		    ChangeOrderServices.checkParentCOInWorkOrBefore(context, co, report);
		    if (report.errorIsEmpty()){
		    	return 0;
		    }
		    
		    String notice = report.getReportNotice();
		    MqlUtil.mqlCommand(context, "notice $1", notice);
		    _log.trace("checkGoverningChangeForDemoteApprovedCO failed");
		    return 1;
	
	
        }
        /**
         * Set the change completion date
         */
        public int setCompletionDateCO(Context context, String[] args) throws Exception {
            _log.trace("setCompletionDateCO start: {}", args[0]);

            // The completion date is chosen inside ChangeOrder.setCompletionDate. This trigger
            // always returns 0 unless that call throws.
            ChangeOrder co = new ChangeOrder(context, args[0]);
            co.setCompletionDate(context);
            _log.trace("setCompletionDateCO end");
            return 0;
           }

                
        /**
         * Complete Change
         * Change Order
         * 
         */
        
        public int CompleteChangeCO(Context context, String args[]) throws Exception{
        	_log.trace("CompleteChangeCO start: {}",args[0]);
        	// exitCode stays 0 unless the catch block runs.
        	int exitCode = 0;
        	
        	// Checking, enrichment and promotion of all related changes happen in this one service
        	// call, starting from args[0] as the origin change.
        	try{
                // Get Id of input Change Object 
                String changeObjectId = args[0];
                
             // Perform the checking, enrichement and promotion
                ChangeDependenciesFactory.getChangeDependenciesServices()
                        .checkEnrichAndPromoteAllChangesAtCompletionFromOriginChange(context, changeObjectId);
                
        	}catch(Exception e){
        		// Any exception is logged and converted to 1 instead of propagating. No notice is
        		// sent, so the user sees no message text from this trigger.
        		_log.catching(e);
        		exitCode = 1;

        		
        	}
        	  
        	_log.trace("CompleteChangeCO end: {}",args[0]);
        	
        	return exitCode;
        }

        /**
         * Fail if the CO contains a governed change
         */
                public int checkNoGovernedChangeBeforeDeletionCO(Context context, String[] args) throws Exception
           {
               _log.trace("checkNoGovernedChangeBeforeDeletionCO start: {}", args[0]);

               // The method returns 0 unless the service reports a governed change.
               int exitCode = 0;
               BusinessObject boChangeOrder = new BusinessObject(args[0]);
               ChangeOrder co = new ChangeOrder(context, boChangeOrder);
               // A contained governed change yields 1 with no notice text. Otherwise the deletion
               // is allowed.
               if(ChangeOrderServices.checkContainGovernedChange(context, co)){
            	   exitCode = 1;
               }
                      
               
               _log.trace("checkGoverningChangeForDemoteApprovedCO end");
               return exitCode;

           }
        
         /**
          * Add the former owner as follower when the owner changes
          */
         public int ownershipChangeActionCO(Context context, String[] args) throws Exception {
                 _log.trace("entering ownershipChangeActionCO for id {}, former owner: {} and action {}", args[0], args[1], args[2]);
                 
                 // As in the Change Request version, only an "owner" change, compared
                 // case-insensitively, is handled.
                 if (args[2].equalsIgnoreCase("owner")) {
                     
                     // Skip flag for this trigger
                     if(context.getCustomData("DefaultCOCreationForCR")!=null && context.getCustomData("DefaultCOCreationForCR").equals("TRUE"))
                     {
                    	 // If the caller set custom data "DefaultCOCreationForCR" to exactly
                    	 // "TRUE", the whole ownership step is skipped.
                    	 return 0;
                     }
                     
                     BusinessObject coBus = new BusinessObject(args[0]);
                     String policy = coBus.select(context, PLMJUnifiedChangeConstants.POLICY_SELECTABLE);
                     _log.trace("policy : {}", policy);
                     // This requires an exact match on "Fast track Change". Unlike the Change
                     // Request version, there is no validity check or security swap here, only the
                     // follower step.
                     if (null != policy && policy.equals("Fast track Change"))
                     {
                         ChangeOrder changeOrder = new ChangeOrder(context, args[0]);                       
                         
                         // Add the former owner as a follower, to see the CO.
                         if(!changeOrder.getFollowers(context).contains(args[1]))
                         {
                             // The follower is added only when the former owner is not already a
                             // follower, which avoids duplicates on a repeated change.
                             JPO.invoke(context, "UnifiedChangeCommonTriggers", null, "addFollower", new String[] { args[0], args[1] });
                             String modArgs = "mod bus $1 add ownership $2 $3 for $4 as $5,$6";
                             // This grants the former owner read and show through a
                             // "Follower_Access" ownership entry whose project is args[1] followed
                             // by "_PRJ".
                             MqlUtil.mqlCommand(context, modArgs, true, new String[]{args[0], "-", args[1] + "_PRJ", "Follower_Access", "read", "show"});
                         }
                         
                         _log.trace("ending ownershipChangeActionCO for id {}, former owner: {} and action {}", args[0], args[1], args[2]);
                     }
                 
                 }
                 return 0;
         }
         
         
 	/*
 	 * -------------------
 	 * Change Analysis
 	 * -------------------
 	 */
	
	/**
	 * Cancel a trigger if the Change Analysis is on hold
	 * 
	 */
	public int checkIfOnHoldCHA(Context context, String[] args) throws Exception {
            _log.trace("checkIfOnHoldCHA start: {}", args[0]);

            // args[0] is the Change Analysis id. The flow matches the CR and CO on-hold checks,
            // differing only in the resource key.
            ChangeAnalysis cha = new ChangeAnalysis(context, args[0]);
        
            if (!cha.isOnHold(context))
                return 0;

            String notice = EnoviaResourceBundle.getProperty(context, "emxEnterpriseChangeMgtStringResource",
                            context.getLocale(), "UnifiedChangeMgt.ChangeAnalysis.Notice.OnHold");
            MqlUtil.mqlCommand(context, "notice $1", notice);
            _log.trace("checkIfOnHoldCHA failed");
            return 1;
        }
        

        /**
         * The relationship swap is done entirely by invertChaCrRels from the Change Analysis id.
         * The method's only return is 0, so failures surface only as exceptions.
         */
        public int invertChaParentCrAndDipsatchCrsRelType(Context context, String[] args) throws Exception
        {
            _log.trace("invertChaParentCrAndDipsatchCrsRelType start: {}", args[0]);
            ChangeRequestServices.invertChaCrRels(context, args[0]);
            _log.trace("invertChaParentCrAndDipsatchCrsRelType end");
            return 0;
        }
        
   /****************************
    * *******************
    * Decision Triggers
    * *******************
    */     
        
        /**
     * Check if the Decision keeps its promotion to Release
     */
    public int checkDecisionAndChangePromotionToRelease(Context context, String []args) throws Exception
    {
        _log.trace("checkDecisionAndChangePromotionToRelease JPO start for {}", args[0]);
        ECMDecision decision = new ECMDecision(context, args[0]);
        ECMReport report = new ECMReport();
        
        // The decision object writes into the report any associated change that blocks release.
        decision.checkAssociatedChangesForDecisionRelease(context, report);
        
        if (report.errorIsEmpty())
            return 0;
        else {
            _log.trace("Errors found");
            String notice = report.getReportNotice();
            _log.trace("notice: {}", notice);

            // The notice carries the report text, and 1 rejects the promotion to Release.
            MqlUtil.mqlCommand(context, "notice $1", notice);
            return 1;
        }            
    }     
    
    
    /**
     * Propagate product version applicability to associated change objects - 
     * following modification of applicability of the product version on this decision. 
     */
    public int propagateDecisionApplicabilityOnChangeObjects(Context context, String[] args) throws Exception
    {
        _log.trace("propagateDecisionApplicabilityOnChangeObjects JPO start for {}", args[0]);
        ECMDecision decision = new ECMDecision(context, args[0]);
        // Applicability is pushed by the decision object. No report is read, so the trigger
        // reports problems only by throwing.
        decision.pushAssociatedApplicabilityOnDecisionrelease(context);
        _log.trace("propagateDecisionApplicabilityOnChangeObjects JPO end for {}", args[0]);
        return 0;
    }        
    
}
