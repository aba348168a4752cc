/*
 * Stand-in for the Hyphenate help desk SDK's AgentIdentityInfo (served by no registry): the agent
 * whom the visitor asks for.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class AgentIdentityInfo extends Content {

    AgentIdentityInfo(JSONObject fields) {
        super(fields);
    }

    @Override
    public String getName() {
        return "agent";
    }

    public AgentIdentityInfo agentName(String agentName) {
        put("agentName", agentName);
        return this;
    }
}
