package com.garsazo.zda.agent;

import com.garsazo.common.util.AgentEvent;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppContext;
import com.garsazo.zda.agent.broker.BrokerTask;
import com.garsazo.zda.ml.data.MLMessage;
import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;

import java.util.Map;
import java.util.Vector;

/**
 * The ZDA agent: one per process, holding the credentials, the configuration received from the
 * server, the settings applied from it and the server transactions waiting to be sent again.
 */
public class Agent
{
	private static Agent instance = null;

	private final AgentSettings			settings		= new AgentSettings();
	private final Configuration			configuration	= new Configuration();
	private final AuthenticationState	authentication	= new AuthenticationState();
	private final ClientInfo			clientInfo		= new ClientInfo();
	private final CommandManager		commandManager	= new CommandManager();
	private final DataSync				dataSync		= new DataSync();
	private final Notifier				notifier		= new Notifier();
	private final Sender				sender			= new Sender();
	private boolean						running			= false;

	public static synchronized Agent getInstance()
	{
		if (instance == null)
			instance = new Agent();
		return instance;
	}

	public void start()
	{
		running = true;
		DebugLog.info("Agent: started");
	}

	public boolean isRunning()
	{
		return running;
	}

	public AgentSettings settings()
	{
		return settings;
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}

	public AuthenticationState getAuthenticationState()
	{
		return authentication;
	}

	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}

	public CommandManager getCommandManager()
	{
		return commandManager;
	}

	public DataSync getDataSync()
	{
		return dataSync;
	}

	public Notifier getNotifier()
	{
		return notifier;
	}

	public Sender getSender()
	{
		return sender;
	}

	/**
	 * The settings of the configuration take effect here: until then the agent keeps those applied
	 * before.
	 */
	public void applyConfiguration()
	{
		settings.apply(configuration.getSettings());
	}

	public void onBatteryChanged()
	{
		DebugLog.debug("Agent: battery changed, " + sender.getPendingCount() + " transactions pending");
	}

	/** The application the agent runs in. */
	public static class ClientInfo
	{
		public String getId()
		{
			return AppContext.getContext().getPackageName();
		}
	}

	/**
	 * Keeps what the server's configuration responses ask of later requests: a response that
	 * carries a config receipt is confirmed by the next request.
	 */
	public static class CommandManager
	{
		private boolean receiptPending = false;

		public synchronized void storeResponse(MLMessage message)
		{
			MLResponse response = (MLResponse) message.getChild(message.response);
			if (response != null && response.getChild(response.configReceipt) != null)
				receiptPending = true;
		}

		public synchronized void addToRequest(MLRequest request, boolean forced)
		{
			if (receiptPending)
			{
				request.configReceipt.create();
				receiptPending = false;
			}
		}

		public synchronized void applySettings(Map<Integer, Integer> settings)
		{
			DebugLog.info("CommandManager: settings " + settings);
		}
	}

	/**
	 * Data synchronisation, which the server starts by sending a sync token. From then on each
	 * configuration request carries the last token received.
	 */
	public static class DataSync
	{
		private String token = null;

		public synchronized boolean isEnabled()
		{
			return token != null;
		}

		public synchronized String getToken()
		{
			return token;
		}

		public synchronized void setToken(String token)
		{
			this.token = token;
		}
	}

	/** Tells the hosting app about changes, as AgentEvent broadcasts. */
	public static class Notifier
	{
		public void notifyAuthenticationChanged(boolean info)
		{
			new AgentEvent(AgentEvent.Type.AUTHENTICATION_CHANGED).broadcast(String.valueOf(info));
		}

		public void notifyPushSettingChanged(boolean enabled)
		{
			new AgentEvent(AgentEvent.Type.PUSH_SETTING_CHANGED).broadcast(String.valueOf(enabled));
		}
	}

	/**
	 * The server transactions that could not be delivered, to be sent again later.
	 */
	public static class Sender
	{
		private final Vector<BrokerTask> pending = new Vector<BrokerTask>();

		public void add(BrokerTask task)
		{
			pending.addElement(task);
		}

		public int getPendingCount()
		{
			return pending.size();
		}

		/**
		 * Runs each pending transaction once; one that fails again is queued again. Then runs
		 * whenDone, if given.
		 */
		public void sendPending(Runnable whenDone)
		{
			Vector<BrokerTask> tasks = new Vector<BrokerTask>(pending);
			pending.removeAll(tasks);
			for (BrokerTask task : tasks)
				task.execute();
			if (whenDone != null)
				whenDone.run();
		}
	}
}
