/*
 * Runs the agent's broker tasks against a local ZdaServer that setUp starts and tearDown stops.
 * The tests cover credential validation, device info sent only when it changes, configuration
 * applied once with commands delivered, a transaction resent after a failed send, identity
 * updates, and refusal when the server does not know the session. The events() helper turns each
 * broadcast the application has sent into "TYPE:INFO", so tests can check the exact order of agent
 * events.
 */
package com.garsazo.zda.agent.broker;

import static examples.ZdaAgentExample.API_KEY;
import static examples.ZdaAgentExample.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.garsazo.common.util.AgentEvent;
import com.garsazo.platform.util.DebugMode;
import com.garsazo.zda.agent.Agent;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.ml.data.request.DeviceInfoRequest;
import com.garsazo.zda.server.ZdaServer;

import examples.ZdaAgentExample;
import examples.ZdaAgentExample.Answers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrokerTasksTest {
	private ZdaServer server;

	@Before
	public void setUp() throws Exception {
		server = ZdaAgentExample.startAgent();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			events.add(intent.getStringExtra(AgentEvent.EXTRA_TYPE) + ":" + intent.getStringExtra(AgentEvent.EXTRA_INFO));
		}
		return events;
	}

	@Test
	public void credentialsAreValidatedByTheServer() {
		// A valid key and password give a token, which becomes the agent's authentication result
		// and broadcasts one AUTHENTICATION_CHANGED event.
		Answers answers = ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);
		assertNotNull(answers.token);
		assertEquals(answers.token, Agent.getInstance().getAuthenticationState().getAuthenticationResult());
		assertEquals(List.of("AUTHENTICATION_CHANGED:false"), events());
		// the session is in the validation's answer and in each later request, and in no log line
		ZdaAgentExample.identities(0, null, null);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(answers.token));
		}

		// A wrong password gives error 1; a null API key gives error 9.
		assertEquals(1, ZdaAgentExample.validateCredentials(API_KEY, "wrong").error);
		assertEquals(9, ZdaAgentExample.validateCredentials(null, PASSWORD).error);
	}

	@Test
	public void deviceInfoIsSentOnlyWhenChangedOrDeleted() {
		ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);
		// The server stores the last device info it got for each device id, so holding on to it
		// lets the test check later sends.
		new DeviceInfoTask(false).execute();
		DeviceInfoRequest sent = server.getDeviceInfo(DebugMode.getDeviceId());
		assertEquals("robolectric", sent.model.get(null));

		new DeviceInfoTask(false).execute();
		// The info has not changed, so nothing is sent and the server still holds the same object.
		assertSame(sent, server.getDeviceInfo(DebugMode.getDeviceId()));

		// After the stored copy is deleted, the next task sends again and replaces the server's
		// copy.
		DeviceInfoTask.deleteStoredInfo();
		new DeviceInfoTask(false).execute();
		assertNotSame(sent, server.getDeviceInfo(DebugMode.getDeviceId()));
	}

	@Test
	public void configurationIsAppliedOnceAndCommandsDelivered() {
		// Setting 1022 starts at 1 before any configuration arrives.
		assertEquals(1, Agent.getInstance().settings().getSetting(1022));
		ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);

		// The first configuration sets 1022 to 0, gives setting 0 the value 20 and brings the
		// "refresh-location" command. It broadcasts the push-setting and config-updated events
		// after the authentication event.
		Answers answers = ZdaAgentExample.getConfiguration(false);
		assertEquals(List.of("refresh-location"), answers.commands);
		assertEquals(0, Agent.getInstance().settings().getSetting(1022));
		assertEquals(20, Agent.getInstance().settings().getSettingOrDefault(0));
		assertEquals(List.of("AUTHENTICATION_CHANGED:false", "PUSH_SETTING_CHANGED:true", "CONFIG_UPDATED:0,5,0,0,0,0"), events());

		// The version is now held, so the next request gets nothing new and confirms the receipt.
		server.putConfig(1, 1, "1022=1");
		// The version is unchanged, so the change made on the server does not apply. The server
		// counts exactly one receipt.
		ZdaAgentExample.getConfiguration(false);
		assertEquals(0, Agent.getInstance().settings().getSetting(1022));
		assertEquals(1, server.getReceipts());

		// Passing true makes the agent apply the new value, so 1022 reads 1 again.
		ZdaAgentExample.getConfiguration(true);
		assertEquals(1, Agent.getInstance().settings().getSetting(1022));
	}

	@Test
	public void undeliveredTransactionIsSentAgain() throws Exception {
		ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);
		// With the server down, the configuration request cannot be delivered and stays as one
		// pending transaction.
		server.stop();
		Answers answers = ZdaAgentExample.getConfiguration(false);
		assertEquals(1, Agent.getInstance().getSender().getPendingCount());

		// After the server restarts, sending the pending transaction fills in the commands on the
		// answers object from the earlier call.
		ZdaAgentExample.pointAgentAt(server.start());
		Agent.getInstance().getSender().sendPending(null);
		assertEquals(0, Agent.getInstance().getSender().getPendingCount());
		assertEquals(List.of("refresh-location"), answers.commands);
	}

	@Test
	public void identitiesAreUpdatedAndRead() {
		ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);
		ZdaAgentExample.identities(1, "phone", "+15550100");
		ZdaAgentExample.identities(1, "email", "a@example.com");
		// After two identities are added, the call with 2 and "phone" answers with a single
		// identity.
		assertEquals(1, ZdaAgentExample.identities(2, "phone", null).identities.length);

		// Only the email identity is left.
		Identity[] held = ZdaAgentExample.identities(0, null, null).identities;
		assertEquals("email", held[0].type);
		assertEquals("a@example.com", held[0].value);
		// Sending 1 with a type but a null value gives error 9.
		assertEquals(9, ZdaAgentExample.identities(1, "phone", null).error);
	}

	@Test
	public void requestWithoutValidSessionIsRefused() throws Exception {
		ZdaAgentExample.validateCredentials(API_KEY, PASSWORD);
		server.stop();
		// A fresh server knows the account but not the session from the earlier validation.
		server = new ZdaServer();
		server.addAccount(API_KEY, PASSWORD, "account-1");
		ZdaAgentExample.pointAgentAt(server.start());

		Answers answers = ZdaAgentExample.identities(0, null, null);
		// The request is refused with error 1 and carries no identities.
		assertNull(answers.identities);
		assertEquals(1, answers.error);
	}
}
