// Server stand-in: stands in for the betting backend's MQTT broker. It runs the served Moquette
// broker on this machine; the app subscribes to it, and the stand-in publishes market changes
// (topics/markets/{id}) and bet outcomes (bets/{eTag}) through it.
package stub.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

class Broker {

    private final Server server = new Server();

    /** Starts on the loopback address; port 0 takes a free port. Only the given user may connect. */
    Broker(int port, String user, String password) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                (clientId, name, secret) -> user.equals(name) && secret != null
                        && Arrays.equals(password.getBytes(StandardCharsets.UTF_8), secret), null);
    }

    int port() {
        return server.getPort();
    }

    void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "stub-server");
    }

    void stop() {
        server.stopServer();
    }
}
