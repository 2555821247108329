/*
 * Builds a canned in-app-message demo for one layout type and feeds it through the registered
 * components. startDemo clears stored in-apps, hands IamService a response built from numbered
 * workflows plus messages read from an asset JSON file, then tracks one event per workflow. Both
 * helpers pick the same count and the same name prefix per layout, so each generated event name
 * equals the ACTION condition value of exactly one generated workflow. Components and the Android
 * context come from the ComponentRegistry singleton, which must already hold an InAppMsgManager,
 * an IamService and a config with a context.
 */
package com.jalrinia.android.tracker.core;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.jalrinia.android.exception.TrackerException;
import com.jalrinia.android.util.JsonUtils;
import com.jalrinia.android.util.StreamUtils;
import com.jalrinia.android.tracker.core.rest.model.InAppMsgResponse;
import com.jalrinia.android.tracker.iam.model.InAppMessage;
import com.jalrinia.android.tracker.iam.model.InAppMsgLayoutType;
import com.jalrinia.android.tracker.iam.model.InstantWorkFlows;
import com.jalrinia.android.tracker.iam.model.Workflow;
import com.jalrinia.android.tracker.iam.model.WorkflowCondition;
import com.jalrinia.android.tracker.iam.model.WorkflowRule;
import com.jalrinia.android.tracker.model.NUEvent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class NUIAMDemoStarter {

    //----------------------------------------------------------------------------------------------
    // Static
    //----------------------------------------------------------------------------------------------

    protected static Logger LOGGER = LoggerFactory.getLogger(NUIAMDemoStarter.class);

    //----------------------------------------------------------------------------------------------
    // API
    //----------------------------------------------------------------------------------------------

    public void startDemo(InAppMsgLayoutType inAppMsgLayoutType) {
        // Components are looked up from the shared registry on every call rather than cached in
        // this object.
        ComponentRegistry componentRegistry = ComponentRegistry.getInstance();
        InAppMsgManager inAppMsgManager = componentRegistry.get(InAppMsgManager.class);

        // Reset in app messages from device
        inAppMsgManager.resetInApps();

        // Start demo
        IamService iamService = componentRegistry.get(IamService.class);
        // The response is built and handed over before any event is tracked, and if building it
        // fails a TrackerException is thrown before trackEvents runs. Each tracked name, such as
        // "skinny_iams_11", equals one workflow's ACTION condition value.
        iamService.handleResponse(generateInAppMsgDemoResponse(inAppMsgLayoutType));
        iamService.trackEvents(generateDemoEvents(inAppMsgLayoutType));
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------

    private InAppMsgResponse generateInAppMsgDemoResponse(InAppMsgLayoutType inAppMsgLayoutType) {
        // Any failure below, whether reading the asset, parsing JSON or parsing an id, is caught
        // at the end and rethrown as a TrackerException.
        try {
            List<Workflow> workflowList;
            int listSize;
            String iamJsonFilePrefix;
            String workflowIdPrefix;
            // Any layout other than SKINNY or MODAL gets the full-screen settings. A null layout
            // type makes the switch throw a NullPointerException, which is then wrapped as a
            // TrackerException.
            switch (inAppMsgLayoutType) {
                case SKINNY:
                    listSize = 12;
                    iamJsonFilePrefix = "skinny_iams";
                    workflowIdPrefix = "1";
                    break;
                case MODAL:
                    listSize = 9;
                    iamJsonFilePrefix = "modal_iams";
                    workflowIdPrefix = "2";
                    break;
                default:
                    listSize = 7;
                    iamJsonFilePrefix = "full_iams";
                    workflowIdPrefix = "3";
                    break;
            }
            workflowList = new ArrayList<>(listSize);
            // Ids are built by joining the prefix and the index as text, not by adding them. For
            // SKINNY with i = 12 that gives "112", so id and iamId are both 112 and the condition
            // value is "skinny_iams_112". Prefixes and counts here must stay in step with
            // generateDemoEvents.
            for (int i=1; i<=listSize; i++) {
                List<WorkflowCondition> conditionsList = new ArrayList<>();
                Workflow workflow = new Workflow();
                WorkflowCondition condition = new WorkflowCondition(WorkflowRule.ACTION, iamJsonFilePrefix + "_" + workflowIdPrefix + i);
                conditionsList.add(condition);
                workflow.setConditions(conditionsList);
                workflow.setId(Integer.valueOf(workflowIdPrefix + i));
                workflow.setIamId(Integer.valueOf(workflowIdPrefix + i));
                workflowList.add(workflow);
            }

            // The context used to open assets comes from the registry's config, so the registry
            // must already be configured.
            ComponentRegistry componentRegistry = ComponentRegistry.getInstance();
            NUIAMConfiguration nuiamConfiguration = componentRegistry.config;
            Context ctx = nuiamConfiguration.context;
            // The asset name is the prefix plus ".json", for example "modal_iams.json". The
            // message list comes only from this file, and nothing checks its size against
            // listSize.
            InputStream inputStream = ctx.getAssets().open(iamJsonFilePrefix + ".json");
            String json = StreamUtils.readStream(inputStream);
            InstantWorkFlows instantWorkFlows = new InstantWorkFlows();
            instantWorkFlows.setMessages((List<InAppMessage>) JsonUtils.fromJson(json, new TypeToken<List<InAppMessage>>(){}.getType()));
            instantWorkFlows.setWorkFlows(workflowList);

            InAppMsgResponse response = new InAppMsgResponse();
            // The body holds the holder serialized back to JSON text, not the object itself.
            response.body = JsonUtils.toJson(instantWorkFlows);
            return response;
        } catch (Exception e) {
            // The original message and cause are kept so the underlying failure stays visible.
            throw new TrackerException(e.getMessage(), e);
        }
    }

    private List<NUEvent> generateDemoEvents(InAppMsgLayoutType inAppMsgLayoutType) {
        List<NUEvent> nuEventList;
        int listSize;
        String eventNamePrefix;
        // Each prefix is the same text that generateInAppMsgDemoResponse builds from
        // iamJsonFilePrefix, "_" and workflowIdPrefix, for example "skinny_iams_" plus "1". The
        // counts 12, 9 and 7 must match that method too, or events and workflows stop pairing up.
        switch (inAppMsgLayoutType) {
            case SKINNY:
                listSize = 12;
                eventNamePrefix = new StringBuilder().append("skinny_iams_").append("1").toString();
                break;
            case MODAL:
                listSize = 9;
                eventNamePrefix = new StringBuilder().append("modal_iams_").append("2").toString();
                break;
            default:
                listSize = 7;
                eventNamePrefix = new StringBuilder().append("full_iams_").append("3").toString();
                break;
        }
        nuEventList = new ArrayList<>(listSize);
        LOGGER.debug("*************TRACKING DEMO ACTION**************\n");
        for (int i=1; i<=listSize; i++) {
            // For the default layout the names run from "full_iams_31" to "full_iams_37". The
            // second argument is passed as null.
            NUEvent nuEvent = new NUEvent(eventNamePrefix + i, null);
            // Each event's request-parameter form is logged at debug level only.
            LOGGER.debug("NUEvent " + i + " - " + nuEvent.getHttpRequestParameterRepresentation() + "\n");
            nuEventList.add(nuEvent);
        }
        LOGGER.debug("************************************************\n");
        return nuEventList;

    }
}
