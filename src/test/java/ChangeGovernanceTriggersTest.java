/*
 * Runs the change-governance trigger programs end to end. Each test loads a tab-separated database
 * into a Context, fires trigger methods by name through JPO.invoke, and then checks the returned
 * code, the notices and notifications collected on the context, and the values written back. The
 * tests expect 0 where the operation may go on and 1, usually with a notice, where it is refused,
 * so a sum of several calls counts how many refused. The policy state lists are put ahead of every
 * load, so each test's data sees the same state order for both policies.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import matrix.db.Context;
import matrix.db.JPO;

import org.junit.jupiter.api.Test;

/** Each job fired through JPO.invoke, as RunTrigger does, on data loaded by RunTrigger's loader. */
class ChangeGovernanceTriggersTest
{
    /**
     * Each line adds one more "state" value to a policy, in order, and the tests rely on that
     * order. For example, an order created by createChangeOrderAtApproval starts in Prepare, the
     * first state listed for Fast track Change, and Complete counts as beyond Approved.
     */
    private static final String POLICIES = """
            Request For Change\tstate\tCreate
            Request For Change\tstate\tIn Work
            Request For Change\tstate\tIn Approval
            Request For Change\tstate\tApproved
            Request For Change\tstate\tComplete
            Fast track Change\tstate\tPrepare
            Fast track Change\tstate\tIn Work
            Fast track Change\tstate\tIn Approval
            Fast track Change\tstate\tApproved
            Fast track Change\tstate\tComplete
            """;

    /**
     * This is replaced on each load, so data, notices and notifications never carry over from one
     * load to the next, even within one test.
     */
    private Context context;

    private void load(String data)
    {
        // RunTrigger.load builds a new Context, so a test that loads twice starts again from the
        // policies plus the new data.
        context = RunTrigger.load(POLICIES + data);
    }

    /**
     * Returns the trigger's int result as the host would get it; an exception thrown by the
     * trigger reaches the test unchanged.
     */
    private int fire(String method, String... args) throws Exception
    {
        return JPO.invoke(context, "ChangeGovernanceTriggers", null, method, args);
    }

    /**
     * Fires a method of ChangeGovernanceDefferedTriggers, the program the notification tests call.
     */
    private int fireDeferred(String method, String... args) throws Exception
    {
        return JPO.invoke(context, "ChangeGovernanceDefferedTriggers", null, method, args);
    }

    /**
     * Gives the first value under the key; the tests compare with "" where a key was never
     * written.
     */
    private String value(String name, String key)
    {
        return context.get(name, key);
    }

    /**
     * Of the three objects that pass, two have no On Hold attribute at all and one has it set to
     * FALSE, so only TRUE blocks. Each blocked call adds one notice, in call order.
     */
    @Test
    void onHoldGuardBlocksOnlyWhatIsOnHold() throws Exception
    {
        load("""
                CR-1\tattribute[On Hold]\tTRUE
                CR-2\tcurrent\tIn Work
                CO-1\tattribute[On Hold]\tTRUE
                CO-2\tcurrent\tIn Work
                CHA-1\tattribute[On Hold]\tTRUE
                CHA-2\tattribute[On Hold]\tFALSE
                """);
        assertEquals(0, fire("checkIfOnHoldCR", "CR-2") + fire("checkIfOnHoldCO", "CO-2") + fire("checkIfOnHoldCHA", "CHA-2"));
        assertEquals(List.of(), context.getNotices());
        assertEquals(3, fire("checkIfOnHoldCR", "CR-1") + fire("checkIfOnHoldCO", "CO-1") + fire("checkIfOnHoldCHA", "CHA-1"));
        assertEquals(List.of("The Change Request is on hold.", "The Change Order is on hold.", "The Change Analysis is on hold."),
                context.getNotices());
    }

    /**
     * Both setters are expected to write today's ISO date, yyyy-MM-dd as LocalDate.toString gives
     * it, for requests and orders alike.
     */
    @Test
    void startAndCompletionDatesAreToday() throws Exception
    {
        load("CR-1\tcurrent\tIn Work\nCO-1\tcurrent\tIn Work\n");
        fire("setStartDateCR", "CR-1");
        fire("setCompletionDateCR", "CR-1");
        fire("setStartDateCO", "CO-1");
        fire("setCompletionDateCO", "CO-1");
        String today = LocalDate.now().toString();
        for (String id : List.of("CR-1", "CO-1"))
            assertEquals(List.of(today, today), List.of(value(id, "attribute[Actual Start Date]"), value(id, "attribute[Actual Completion Date]")));
    }

    /**
     * CR-1 is Detailed with neither an affected item nor an analysis, so it returns 1 with a
     * single notice that holds both messages, split by a newline. CR-2 is Detailed and has both,
     * so it passes. CR-3 is Simple and passes with nothing connected.
     */
    @Test
    void affectedItemsAndAnalysesAreCheckedUnlessSimple() throws Exception
    {
        load("""
                CR-1\tattribute[Analysis Type]\tDetailed
                CR-2\tattribute[Analysis Type]\tDetailed
                CR-2\tfrom[Affected Item]\tPART-1
                CR-2\tfrom[Change Analysis]\tCHA-1
                CR-3\tattribute[Analysis Type]\tSimple
                """);
        assertEquals(0, fire("checkAffectedItemsAndChangeAnalysisesCR", "CR-2"));
        assertEquals(0, fire("checkAffectedItemsAndChangeAnalysisesCR", "CR-3"));
        assertEquals(1, fire("checkAffectedItemsAndChangeAnalysisesCR", "CR-1"));
        assertEquals(List.of("The Change Request CR-1 has no affected item\nThe Change Request CR-1 has no Change Analysis"),
                context.getNotices());
    }

    /**
     * CR-1 sets no Analysis Type and is treated as Simple, so its CHA-1 is frozen to TRUE. CR-2 is
     * Detailed, so CHA-2's attribute stays unwritten and reads "". Unfreezing writes FALSE rather
     * than clearing the value.
     */
    @Test
    void analysesAreFrozenAndUnfrozenOnlyForSimpleAnalysis() throws Exception
    {
        load("""
                CR-1\tfrom[Change Analysis]\tCHA-1
                CR-2\tattribute[Analysis Type]\tDetailed
                CR-2\tfrom[Change Analysis]\tCHA-2
                """);
        assertEquals(0, fire("freezeChangeAnalysisCR", "CR-1") + fire("freezeChangeAnalysisCR", "CR-2"));
        assertEquals(List.of("TRUE", ""), List.of(value("CHA-1", "attribute[Frozen In CR]"), value("CHA-2", "attribute[Frozen In CR]")));
        fire("unfreezeChangeAnalysisCR", "CR-1");
        assertEquals("FALSE", value("CHA-1", "attribute[Frozen In CR]"));
    }

    /**
     * Only the passing case, a request In Work, is covered.
     */
    @Test
    void routeTemplateCheckPasses() throws Exception
    {
        load("CR-1\tcurrent\tIn Work\n");
        assertEquals(0, fire("checkForRouteTemplateCR", "CR-1"));
    }

    /**
     * The test expects route names to be numbered in creation order across requests and orders:
     * Route-1 for CR-1, then Route-2 for CO-1, starting In Process. Stopping moves each route to
     * Stopped.
     */
    @Test
    void approvalRoutesAreCreatedAndStopped() throws Exception
    {
        load("CR-1\tcurrent\tIn Work\nCO-1\tcurrent\tIn Work\nCO-2\tcurrent\tIn Work\n");
        fire("createApprovalRouteCR", "CR-1");
        fire("createApprovalRouteCO", "CO-1");
        assertEquals(List.of("Route-1", "Route-2", "In Process"), List.of(value("CR-1", "from[Object Route]"), value("CO-1", "from[Object Route]"), value("Route-2", "current")));
        fire("stopApprovalRouteCR", "CR-1");
        fire("stopApprovalRouteCO", "CO-1");
        assertEquals(List.of("Stopped", "Stopped"), List.of(value("Route-1", "current"), value("Route-2", "current")));

        // With this rpe value set, creating an order's approval route is expected to connect
        // nothing, so CO-2 has no Object Route values at all.
        context.add("rpe", "SKIP_APPROVAL_RTP_CO_CONNECTION_CHECK", "true");
        fire("createApprovalRouteCO", "CO-2");
        assertEquals(List.of(), context.values("CO-2", "from[Object Route]"));
    }

    /**
     * Route-1 is In Process, so CR-1 and CO-1 each block with one notice naming the route and the
     * object. Route-2 is Complete, so CR-2 passes.
     */
    @Test
    void routeCompletedCheckBlocksUnfinishedRoutesUnlessSkipped() throws Exception
    {
        load("""
                CR-1\tfrom[Object Route]\tRoute-1
                CR-2\tfrom[Object Route]\tRoute-2
                CO-1\tfrom[Object Route]\tRoute-1
                Route-1\tcurrent\tIn Process
                Route-2\tcurrent\tComplete
                """);
        assertEquals(0, fire("checkForRouteCompletedCR", "CR-2"));
        assertEquals(2, fire("checkForRouteCompletedCR", "CR-1") + fire("checkForRouteCompletedCO", "CO-1"));
        assertEquals(List.of("Route Route-1 of CR-1 is not complete", "Route Route-1 of CO-1 is not complete"), context.getNotices());

        // With both the Skip Route Check custom data and the rpe flag set, the unfinished Route-1
        // no longer blocks either check. The test does not separate which flag serves which type.
        context.setCustomData("Skip Route Check", "TRUE");
        context.add("rpe", "SKIP_APPROVAL_RTP_CO_CONNECTION_CHECK", "TRUE");
        assertEquals(0, fire("checkForRouteCompletedCR", "CR-1") + fire("checkForRouteCompletedCO", "CO-1"));
    }

    /**
     * CHA-1 moves from In Work to Complete, while CHA-2, already Cancelled, stays Cancelled.
     */
    @Test
    void analysesNotCancelledAreCompleted() throws Exception
    {
        load("""
                CR-1\tfrom[Change Analysis]\tCHA-1
                CR-1\tfrom[Change Analysis]\tCHA-2
                CHA-1\tcurrent\tIn Work
                CHA-2\tcurrent\tCancelled
                """);
        assertEquals(0, fire("completeChangeAnalysisesCR", "CR-1"));
        assertEquals(List.of("Complete", "Cancelled"), List.of(value("CHA-1", "current"), value("CHA-2", "current")));
    }

    /**
     * CR-2's only order is Cancelled, so it passes. CR-1 also has CO-1 In Work, which gives
     * exactly one notice naming CO-1 and not the cancelled CO-2.
     */
    @Test
    void implementingChangesMustBeCompleteOrCancelled() throws Exception
    {
        load("""
                CR-1\tfrom[Implementing Change]\tCO-1
                CR-1\tfrom[Implementing Change]\tCO-2
                CR-2\tfrom[Implementing Change]\tCO-2
                CO-1\tcurrent\tIn Work
                CO-2\tcurrent\tCancelled
                """);
        assertEquals(0, fire("checkImplementingChangesCR", "CR-2"));
        assertEquals(1, fire("checkImplementingChangesCR", "CR-1"));
        assertEquals(List.of("The implementing change CO-1 is not Complete or Cancelled"), context.getNotices());
    }

    /**
     * alice is the only object typed Person. CR-1 starts owned by alice with bob in sov, and CO-1
     * has a policy but no owner. The tests pass bob as the former owner.
     */
    private static final String OWNED = """
            alice\ttype\tPerson
            CR-1\tpolicy\tRequest For Change
            CR-1\towner\talice
            CR-1\tsov\tbob
            CO-1\tpolicy\tFast track Change
            """;

    /**
     * Firing with bob and the action owner makes bob a follower and records one read,show access
     * line for bob_PRJ on both objects. On CR-1, sov also swaps bob for the current owner alice,
     * and the PEOPLE stamp gets a value.
     */
    @Test
    void ownershipChangeMakesTheFormerOwnerAFollower() throws Exception
    {
        load(OWNED);
        assertEquals(0, fire("ownershipChangeActionCR", "CR-1", "bob", "owner") + fire("ownershipChangeActionCO", "CO-1", "bob", "owner"));
        for (String id : List.of("CR-1", "CO-1"))
            assertEquals(List.of("bob", "- bob_PRJ for Follower_Access as read,show"), List.of(value(id, "follower"), value(id, "ownership")));
        assertEquals(List.of("alice"), context.values("CR-1", "sov"));
        assertTrue(!value("CR-1", "stamp[PEOPLE]").isEmpty());
    }

    /**
     * Every call here must leave ownership empty. CR-1 is fired with the action policy, CR-2 has
     * another policy, CR-4 already follows bob and keeps a single bob, and CO-1 runs with
     * DefaultCOCreationForCR set. CR-1's sov still holds bob afterwards.
     */
    @Test
    void ownershipChangeSkipsOtherActionsPoliciesFollowersAndInvalidOwners() throws Exception
    {
        load(OWNED + "CR-2\tpolicy\tOther\nCR-3\tpolicy\tRequest For Change\nCR-3\towner\tRoute-1\nCR-4\tpolicy\tRequest For Change\nCR-4\towner\talice\nCR-4\tfollower\tbob\n");
        fire("ownershipChangeActionCR", "CR-1", "bob", "policy");
        fire("ownershipChangeActionCR", "CR-2", "bob", "owner");
        fire("ownershipChangeActionCR", "CR-4", "bob", "owner");
        context.setCustomData("DefaultCOCreationForCR", "TRUE");
        fire("ownershipChangeActionCO", "CO-1", "bob", "owner");
        for (String id : List.of("CR-1", "CR-2", "CR-4", "CO-1"))
            assertEquals("", value(id, "ownership"));
        assertEquals(List.of("bob"), context.values("CR-4", "follower"));
        assertEquals(List.of("bob"), context.values("CR-1", "sov"));
        // CR-3's owner, Route-1, has no Person type, so the trigger throws instead of returning a
        // code, with a message naming the owner and the object.
        Exception e = assertThrows(Exception.class, () -> fire("ownershipChangeActionCR", "CR-3", "bob", "owner"));
        assertEquals("The owner Route-1 of CR-3 is not a Person", e.getMessage());
    }

    /**
     * The new order is CO-1 because the data holds no other CO. It takes Fast track Change, that
     * policy's first listed state Prepare and the request owner alice, and it is linked from CR-1
     * by Implementing Change.
     */
    @Test
    void defaultChangeOrderIsCreatedAtApproval() throws Exception
    {
        load("CR-1\towner\talice\n");
        assertEquals(0, fire("createChangeOrderAtApproval", "CR-1"));
        assertEquals(List.of("CO-1", "Fast track Change", "Prepare", "alice"),
                List.of(value("CR-1", "from[Implementing Change]"), value("CO-1", "policy"), value("CO-1", "current"), value("CO-1", "owner")));
    }

    @Test
    void decompositionMovesParentAndSubRequests() throws Exception
    {
        // CR-1 governs CR-2 and CR-3; CR-3's state is left out so that each load can set it.
        String crs = """
                CR-1\tpolicy\tRequest For Change
                CR-1\tcurrent\tIn Work
                CR-1\tfrom[Governed Change]\tCR-2
                CR-1\tfrom[Governed Change]\tCR-3
                CR-2\tpolicy\tRequest For Change
                CR-2\tcurrent\tIn Approval
                CR-3\tpolicy\tRequest For Change
                """;
        load(crs + "CR-3\tcurrent\tIn Work\n");
        // The arguments are the object, the state it leaves and the state it enters. Going from In
        // Work to In Approval needs each sub request at In Approval or beyond, so CR-3 In Work
        // gives one blocking notice, while the reverse move passes.
        assertEquals(1, fire("checkDecompositionStatus", "CR-1", "In Work", "In Approval"));
        assertEquals(List.of("The sub Change Request CR-3 is not yet In Approval"), context.getNotices());
        assertEquals(0, fire("checkDecompositionStatus", "CR-1", "In Approval", "In Work"));
        // Promoting from sub request CR-2 leaves parent CR-1 In Work, because its other sub
        // request CR-3 is still In Work.
        fire("promoteParentCrToInApproval", "CR-2");
        assertEquals("In Work", value("CR-1", "current"));

        // CR-3 is now Approved, which is beyond In Approval, so the check passes and the parent
        // moves to In Approval. promoteSubCrsToApproved then lifts CR-2 from In Approval and
        // leaves CR-3 at Approved.
        load(crs + "CR-3\tcurrent\tApproved\n");
        assertEquals(0, fire("checkDecompositionStatus", "CR-1", "In Work", "In Approval"));
        fire("promoteParentCrToInApproval", "CR-2");
        assertEquals("In Approval", value("CR-1", "current"));
        fire("promoteSubCrsToApproved", "CR-1");
        assertEquals(List.of("Approved", "Approved"), List.of(value("CR-2", "current"), value("CR-3", "current")));
    }

    /**
     * CR-1 governs CR-2 and CR-2 has a refined analysis, so each blocks with its own message; CR-3
     * has neither and passes.
     */
    @Test
    void requestWithSubRequestsOrAnalysesIsNotDeleted() throws Exception
    {
        load("""
                CR-1\tfrom[Governed Change]\tCR-2
                CR-2\tfrom[Refined Change Analysis]\tCHA-1
                CR-3\tcurrent\tIn Work
                """);
        assertEquals(0, fire("checkIfConnectedSubCrOrCha", "CR-3"));
        assertEquals(2, fire("checkIfConnectedSubCrOrCha", "CR-1") + fire("checkIfConnectedSubCrOrCha", "CR-2"));
        assertEquals(List.of("The Change Request CR-1 governs other Change Requests and cannot be deleted.",
                "The Change Request CR-2 owns Change Analyses and cannot be deleted."), context.getNotices());
    }

    @Test
    void orderDecompositionChecksTheGovernedAndGoverningChanges() throws Exception
    {
        // CO-1 governs CO-2, which is In Work; CO-1's state is left to each load.
        String cos = """
                CO-1\tpolicy\tFast track Change
                CO-1\tfrom[Governed Change]\tCO-2
                CO-2\tpolicy\tFast track Change
                CO-2\tcurrent\tIn Work
                """;
        load(cos + "CO-1\tcurrent\tPrepare\n");
        // With CO-1 in Prepare, CO-1 blocks because CO-2 is not yet Approved, and CO-2 blocks
        // because its governing CO-1 is before In Work. The demote check passes, since Prepare is
        // not beyond In Work.
        assertEquals(2, fire("CheckGovernedChangesBeforeApprovalCO", "CO-1") + fire("checkGoverningChangeAtLeastInWork", "CO-2"));
        assertEquals(List.of("The governed change CO-2 is not Approved", "The governing change CO-1 is not yet In Work"), context.getNotices());
        assertEquals(0, fire("checkGoverningChangeForDemoteApprovedCO", "CO-2"));

        // With CO-1 Approved, the at-least-In-Work check passes but the demote check blocks,
        // because Approved is beyond In Work. Once CO-2 itself is Approved, CO-1's governed check
        // passes.
        load(cos + "CO-1\tcurrent\tApproved\n");
        assertEquals(0, fire("checkGoverningChangeAtLeastInWork", "CO-2"));
        assertEquals(1, fire("checkGoverningChangeForDemoteApprovedCO", "CO-2"));
        assertEquals(List.of("The governing change CO-1 is beyond In Work"), context.getNotices());
        context.set("CO-2", "current", "Approved");
        assertEquals(0, fire("CheckGovernedChangesBeforeApprovalCO", "CO-1"));
    }

    /**
     * CO-2 is governed by CO-1, and CO-1 depends on CO-3, which is still In Work, so neither order
     * moves on the first calls, though each owner still gets a notification naming Approved. Once
     * CO-3 is Complete, CO-1, the head, goes on from Approved to Complete.
     */
    @Test
    void onlyTheHeadOfADecompositionWithCompleteDependenciesIsAutoPromoted() throws Exception
    {
        load("""
                CO-1\tpolicy\tFast track Change
                CO-1\tcurrent\tApproved
                CO-1\towner\talice
                CO-1\tfrom[Governed Change]\tCO-2
                CO-1\tfrom[Change Dependency]\tCO-3
                CO-2\tpolicy\tFast track Change
                CO-2\tcurrent\tApproved
                CO-2\towner\tbob
                CO-3\tcurrent\tIn Work
                """);
        fire("AutoPromoteIfHeadOfDecompositionCO", "CO-2");
        fire("AutoPromoteIfHeadOfDecompositionCO", "CO-1");
        assertEquals(List.of("bob: Change Order CO-2 promoted to Approved", "alice: Change Order CO-1 promoted to Approved"),
                context.getNotifications());
        assertEquals(List.of("Approved", "Approved"), List.of(value("CO-1", "current"), value("CO-2", "current")));
        context.set("CO-3", "current", "Complete");
        assertEquals(0, fire("AutoPromoteIfHeadOfDecompositionCO", "CO-1"));
        assertEquals("Complete", value("CO-1", "current"));
    }

    /**
     * CO-1's completion promotes CO-2, whose only dependency is CO-1, and then CO-3, which depends
     * on CO-2. CO-4 stays Approved because its other dependency, CO-5, has no data and so is not
     * Complete. An unknown origin, CO-9, returns 1.
     */
    @Test
    void completionCascadesAlongDependencies() throws Exception
    {
        load("""
                CO-1\tcurrent\tComplete
                CO-2\tpolicy\tFast track Change
                CO-2\tcurrent\tApproved
                CO-2\tfrom[Change Dependency]\tCO-1
                CO-3\tpolicy\tFast track Change
                CO-3\tcurrent\tApproved
                CO-3\tfrom[Change Dependency]\tCO-2
                CO-4\tcurrent\tApproved
                CO-4\tfrom[Change Dependency]\tCO-2
                CO-4\tfrom[Change Dependency]\tCO-5
                """);
        assertEquals(0, fire("CompleteChangeCO", "CO-1"));
        assertEquals(List.of("Complete", "Complete", "Approved"), List.of(value("CO-2", "current"), value("CO-3", "current"), value("CO-4", "current")));
        assertEquals(1, fire("CompleteChangeCO", "CO-9"));
    }

    /**
     * CO-1 still governs CO-2 and so blocks its own deletion; CO-2 governs nothing and passes.
     */
    @Test
    void orderGoverningAChangeIsNotDeleted() throws Exception
    {
        load("CO-1\tfrom[Governed Change]\tCO-2\nCO-2\tcurrent\tIn Work\n");
        assertEquals(1, fire("checkNoGovernedChangeBeforeDeletionCO", "CO-1"));
        assertEquals(0, fire("checkNoGovernedChangeBeforeDeletionCO", "CO-2"));
    }

    /**
     * After the call, CR-1 holds CHA-1 only by Dispatched Change Analysis and CR-2 only by Change
     * Analysis.
     */
    @Test
    void analysisOwnerAndDispatchRelationshipsAreInverted() throws Exception
    {
        load("CR-1\tfrom[Change Analysis]\tCHA-1\nCR-2\tfrom[Dispatched Change Analysis]\tCHA-1\nCHA-1\tcurrent\tIn Work\n");
        assertEquals(0, fire("invertChaParentCrAndDipsatchCrsRelType", "CHA-1"));
        assertEquals(List.of("", "CHA-1", "CHA-1", ""), List.of(value("CR-1", "from[Change Analysis]"), value("CR-1", "from[Dispatched Change Analysis]"),
                value("CR-2", "from[Change Analysis]"), value("CR-2", "from[Dispatched Change Analysis]")));
    }

    /**
     * CO-1, being Complete, counts as Approved or beyond, so only CR-1, In Approval, blocks the
     * release. Once CR-1 is Approved, nothing blocks.
     */
    @Test
    void decisionIsReleasedOnlyWithApprovedChanges() throws Exception
    {
        load("""
                DEC-1\tfrom[Associated Change]\tCO-1
                DEC-1\tfrom[Associated Change]\tCR-1
                CO-1\tpolicy\tFast track Change
                CO-1\tcurrent\tComplete
                CR-1\tpolicy\tRequest For Change
                CR-1\tcurrent\tIn Approval
                """);
        assertEquals(1, fire("checkDecisionAndChangePromotionToRelease", "DEC-1"));
        assertEquals(List.of("The associated change CR-1 is not Approved"), context.getNotices());
        context.set("CR-1", "current", "Approved");
        assertEquals(0, fire("checkDecisionAndChangePromotionToRelease", "DEC-1"));
    }

    /**
     * The decision's V2 overwrites the change's V1.
     */
    @Test
    void decisionApplicabilityIsPropagated() throws Exception
    {
        load("DEC-1\tattribute[Applicability]\tV2\nDEC-1\tfrom[Associated Change]\tCO-1\nCO-1\tattribute[Applicability]\tV1\n");
        assertEquals(0, fire("propagateDecisionApplicabilityOnChangeObjects", "DEC-1"));
        assertEquals("V2", value("CO-1", "attribute[Applicability]"));
    }

    /**
     * Each notification is the comma-joined recipients, a colon and the text. A move to a later
     * state reads promoted and reaches owner alice and follower bob. carol, owner of the frozen
     * CHA-1, gets both states. A move to an earlier state reads demoted. erin, owner of the
     * governed CO-2, hears that CO-1 is In Work. alice learns that CR-1's only analysis, being
     * frozen, completes the set.
     */
    @Test
    void maturityNotificationsGoToOwnersAndFollowers() throws Exception
    {
        load("""
                CR-1\tpolicy\tRequest For Change
                CR-1\towner\talice
                CR-1\tfollower\tbob
                CR-1\tfrom[Change Analysis]\tCHA-1
                CHA-1\towner\tcarol
                CHA-1\tattribute[Frozen In CR]\tTRUE
                CO-1\tpolicy\tFast track Change
                CO-1\towner\tdan
                CO-1\tfrom[Governed Change]\tCO-2
                CO-2\towner\terin
                """);
        assertEquals(0, fireDeferred("notifyUsersMaturityCR", "CR-1", "In Work", "In Approval")
                + fireDeferred("notifyUsersMaturityCO", "CO-1", "In Approval", "In Work")
                + fireDeferred("notifyGovernedChangesUserCOInWork", "CO-1")
                + fireDeferred("notifyGoverningChangeRequestChangeAnalysesFrozenOrCancelled", "CHA-1"));
        assertEquals(List.of("alice,bob: Change Request CR-1 promoted to In Approval",
                "carol: Change Request CR-1 of Change Analysis CHA-1 moved from In Work to In Approval",
                "dan: Change Order CO-1 demoted to In Work",
                "erin: The governing change CO-1 of CO-2 is In Work",
                "alice: All Change Analyses of Change Request CR-1 are frozen or cancelled"), context.getNotifications());
    }

    /**
     * A request moving back from In Approval to In Work reads demoted. An order entering Approved
     * sends nothing, while one entering In Approval does. The unknown ids CR-9 and CO-9 each
     * return 1 rather than throwing.
     */
    @Test
    void maturityNotificationsSkipApprovedOrdersAndFailOnUnknownObjects() throws Exception
    {
        load("""
                CR-1\tpolicy\tRequest For Change
                CR-1\towner\talice
                CO-1\tpolicy\tFast track Change
                CO-1\towner\tdan
                """);
        fireDeferred("notifyUsersMaturityCR", "CR-1", "In Approval", "In Work");
        fireDeferred("notifyUsersMaturityCO", "CO-1", "In Approval", "Approved");
        fireDeferred("notifyUsersMaturityCO", "CO-1", "In Work", "In Approval");
        assertEquals(List.of("alice: Change Request CR-1 demoted to In Work", "dan: Change Order CO-1 promoted to In Approval"),
                context.getNotifications());
        assertEquals(2, fireDeferred("notifyUsersMaturityCR", "CR-9", "In Work", "In Approval")
                + fireDeferred("notifyUsersMaturityCO", "CO-9", "In Work", "In Approval"));
    }

    /**
     * The check lives in ChangeGovernanceUserTriggers and refuses with a notice unless the
     * ChangeAnalysisDeletionFlag custom data is TRUE.
     */
    @Test
    void analysisIsDeletedOnlyWithTheDeletionFlag() throws Exception
    {
        load("CHA-1\tcurrent\tIn Work\n");
        assertEquals(1, JPO.invoke(context, "ChangeGovernanceUserTriggers", null, "checkImpactAnalysisDeletionPrivileges", new String[] { "CHA-1" }));
        assertEquals(List.of("CHA Deletion can only be done through API"), context.getNotices());
        context.setCustomData("ChangeAnalysisDeletionFlag", "TRUE");
        assertEquals(0, JPO.invoke(context, "ChangeGovernanceUserTriggers", null, "checkImpactAnalysisDeletionPrivileges", new String[] { "CHA-1" }));
    }
}
