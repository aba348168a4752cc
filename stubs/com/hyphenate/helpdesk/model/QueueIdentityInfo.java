/*
 * Stand-in for the Hyphenate help desk SDK's QueueIdentityInfo (served by no registry): the queue
 * of agents that the visitor asks for.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class QueueIdentityInfo extends Content {

    QueueIdentityInfo(JSONObject fields) {
        super(fields);
    }

    @Override
    public String getName() {
        return "queue";
    }

    public QueueIdentityInfo queueName(String queueName) {
        put("queueName", queueName);
        return this;
    }
}
