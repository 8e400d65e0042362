package com.zoho.survey;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import server.SurveyServer;

/**
 * A test class whose tests each run against their own server replacement: the previous test's app is
 * forgotten and the server started over {@link #seed()} before the class's own set-up, and stopped after its
 * tear-down.
 */
public abstract class ServerTestCase {
    protected SurveyServer server;

    /** The seed the server starts over; a class changes it for the case its tests need. */
    protected JSONObject seed() throws Exception {
        return SurveyServer.readSeed();
    }

    @Before
    public void startServer() throws Exception {
        TestSupport.forgetPreviousApp();
        server = TestSupport.startServer(seed());
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
