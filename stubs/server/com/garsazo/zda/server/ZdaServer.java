// Stand-in for the ZDA server that the agent's BrokerTask posts ML messages to. It decodes each
// request with the project's codec and answers from its own data: accounts (credentials, sessions,
// identities), the device descriptions it was sent, configurations and queued commands.
package com.garsazo.zda.server;

import com.garsazo.zda.agent.broker.BrokerTask;
import com.garsazo.zda.ml.MLCodec;
import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.request.ConfigVersion;
import com.garsazo.zda.ml.data.request.ConfigVersionList;
import com.garsazo.zda.ml.data.request.CredentialValidationRequest;
import com.garsazo.zda.ml.data.request.DeviceInfoRequest;
import com.garsazo.zda.ml.data.request.DeviceRequest;
import com.garsazo.zda.ml.data.request.IdentityRequest;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.CommandsResponse;
import com.garsazo.zda.ml.data.response.ConfigEntry;
import com.garsazo.zda.ml.data.response.ConfigListResponse;
import com.garsazo.zda.ml.data.response.CredentialResponse;
import com.garsazo.zda.ml.data.response.IdentityListResponse;
import com.garsazo.zda.ml.data.response.IdentityResponse;
import com.garsazo.zda.ml.data.response.MLResponse;
import com.garsazo.zda.ml.types.QueuedCommand;
import com.garsazo.zda.ml.types.QueuedCommandList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ZdaServer {
	private static class Account {
		String id, password;
		Map<String, String> identities = new LinkedHashMap<>();
		List<String> commands = new ArrayList<>();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, DeviceInfoRequest> devices = new HashMap<>();
	/** config id -> {version, "key=value,..."} */
	private final Map<Integer, Object[]> configs = new TreeMap<>();
	private int receipts = 0;
	private HttpServer http;

	public synchronized void addAccount(String apiKey, String password, String accountId) {
		Account account = new Account();
		account.id = accountId;
		account.password = password;
		accounts.put(apiKey, account);
	}

	public synchronized void putConfig(int id, int version, String settings) {
		configs.put(id, new Object[] {version, settings});
	}

	public synchronized void queueCommand(String apiKey, String command) {
		accounts.get(apiKey).commands.add(command);
	}

	public synchronized DeviceInfoRequest getDeviceInfo(String deviceId) {
		return devices.get(deviceId);
	}

	/** How many configuration receipts the devices sent. */
	public synchronized int getReceipts() {
		return receipts;
	}

	/** Listens on a free port of the loopback address and returns the URL to post to. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/zda", this::handle);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/zda";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			MLMessage in = MLCodec.decode(exchange.getRequestBody().readAllBytes());
			int type = Integer.parseInt(exchange.getRequestHeaders().getFirst(BrokerTask.TYPE_HEADER));
			MLMessage out = new MLMessage();
			answer(type, (MLRequest) in.getChild(in.request), (MLResponse) out.response.create());
			reply = MLCodec.encode(out);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private synchronized void answer(int type, MLRequest request, MLResponse response) {
		response.transaction.set(type);
		response.status.set(0);
		if (type == 3) {
			CredentialValidationRequest credentials = (CredentialValidationRequest) request.credentialValidation.find();
			Account account = accounts.get(credentials.apiKey.get(null));
			CredentialResponse result = (CredentialResponse) response.credentials.create();
			boolean valid = account != null && account.password.equals(credentials.password.get(null));
			result.authenticated.set(valid ? 1 : 0);
			if (valid) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, account);
				result.sessionId.set(session);
				result.accountId.set(account.id);
				result.credentialType.set(1);
			}
			return;
		}
		Account account = sessions.get(request.sessionId.get(null));
		if (account == null) {
			response.status.set(1);
			response.cause.set("Not authenticated");
		} else if (type == 2) {
			DeviceInfoRequest info = (DeviceInfoRequest) request.deviceInfo.find();
			devices.put(info.deviceId.get(null), info);
		} else if (type == 0) {
			answerConfiguration(account, request, response);
		} else if (type == 10) {
			IdentityRequest identity = (IdentityRequest) request.identityRequest.find();
			int action = identity.action.get(0);
			if (action == 1) {
				account.identities.put(identity.type.get(null), identity.value.get(null));
			} else if (action == 2) {
				account.identities.remove(identity.type.get(null));
			}
			IdentityListResponse list = (IdentityListResponse) response.identities.create();
			for (Map.Entry<String, String> held : account.identities.entrySet()) {
				IdentityResponse entry = (IdentityResponse) list.createElement();
				entry.type.set(held.getKey());
				entry.value.set(held.getValue());
				entry.status.set(1);
				entry.description.set(held.getKey() + " of account " + account.id);
				list.add(entry);
			}
		} else {
			response.status.set(2);
			response.cause.set("Unknown transaction " + type);
		}
	}

	/** Sends the configurations the device holds no version, or an older version, of. */
	private void answerConfiguration(Account account, MLRequest request, MLResponse response) {
		Map<Integer, Integer> held = new HashMap<>();
		DeviceRequest device = (DeviceRequest) request.device.find();
		ConfigVersionList versions = (device == null) ? null : (ConfigVersionList) device.configs.find();
		if (versions != null) {
			versions.startIteration();
			for (ConfigVersion v; (v = (ConfigVersion) versions.next()) != null; ) {
				held.put(v.id.get(0), v.version.get(0));
			}
		}
		ConfigListResponse list = (ConfigListResponse) response.configs.create();
		for (Map.Entry<Integer, Object[]> config : configs.entrySet()) {
			int version = (Integer) config.getValue()[0];
			if (held.getOrDefault(config.getKey(), -1) < version) {
				ConfigEntry entry = (ConfigEntry) list.createElement();
				entry.id.set(config.getKey());
				entry.version.set(version);
				entry.settings.set((String) config.getValue()[1]);
				list.add(entry);
			}
		}
		if (request.configReceipt.find() != null) {
			receipts++;
		}
		if (request.queuedCommands.find() != null) {
			QueuedCommandList commands = (QueuedCommandList) ((CommandsResponse) response.commands.create()).command.create();
			for (String command : account.commands) {
				QueuedCommand entry = (QueuedCommand) commands.createElement();
				entry.value = command;
				commands.add(entry);
			}
			account.commands.clear();
		}
	}
}
