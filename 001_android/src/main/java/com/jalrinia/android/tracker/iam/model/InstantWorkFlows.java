/*
 * Plain holder that pairs a list of in-app messages with a list of workflows. NUIAMDemoStarter
 * fills both lists and serializes the holder to JSON as a response body. Both setters keep the
 * given list reference as-is.
 */
package com.jalrinia.android.tracker.iam.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class InstantWorkFlows implements Serializable {
    private List<InAppMessage> messages;
    private List<Workflow> workFlows;

    public List<InAppMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<InAppMessage> messages) {
        this.messages = messages;
    }

    public List<Workflow> getWorkFlows() {
        return workFlows;
    }

    public void setWorkFlows(List<Workflow> workFlows) {
        this.workFlows = workFlows;
    }

}
