package co.midalor.sdk.internal.net;

import co.midalor.sdk.internal.net.servers.rave.RaveServer;

import java.util.EnumMap;

/**
 * Looks up the server the API controllers send their requests to, by type.
 */
public class GGServiceManager {

    private final EnumMap<ServerType, RaveServer> mServers = new EnumMap<ServerType, RaveServer>(ServerType.class);

    public void registerServerByType(ServerType type, RaveServer server) {
        mServers.put(type, server);
    }

    public RaveServer getServer(ServerType type) {
        return mServers.get(type);
    }
}
