package it.h3g.myphone.start;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.Settings;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadow.api.Shadow;

/**
 * The phone's network service discovery (NSD), played for the app as Android's NsdManager does, on top of
 * Robolectric's: the service the app registers is shown with its port ("announces"); the phones on the network are
 * the ones the user names with {@code peer NAME HOST PORT} (another run of the start, whose "announces" line gives
 * NAME and PORT): the app's discovery listeners find them, and a resolve answers with their host and port.
 * The phone's own id (Settings.Secure.ANDROID_ID) is set from its storage folder, so two runs are two phones.
 */
@Implements(NsdManager.class)
public class Network extends ShadowNsdManager {

    private static final Map<String, NsdServiceInfo> peers = new LinkedHashMap<>();
    private static final List<String> news = Collections.synchronizedList(new ArrayList<String>());
    private static int port = -1;

    /** Gives the phone an id of its own, as every phone has. */
    static void identify(Application app, File storage) {
        String id = Long.toHexString(UUID.nameUUIDFromBytes(storage.getAbsolutePath().getBytes()).getMostSignificantBits());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        peers.clear();
        port = -1;
    }

    /** The port of the service this phone announces now (-1 when none). */
    public static int port() {
        return port;
    }

    /** What the network did since the last call, for the phone to show. */
    static List<String> news() {
        synchronized (news) {
            List<String> said = new ArrayList<>(news);
            news.clear();
            return said;
        }
    }

    /** {@code peer NAME HOST PORT}: another phone announces NAME at HOST:PORT; the app's discovery finds it. */
    static void peer(Application app, String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length < 4)
            throw new Phone.Mistake("peer NAME HOST PORT (NAME as the other phone announces it)");
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(line.trim().substring(w[0].length()).trim().replaceAll("\\s+\\S+\\s+\\S+$", ""));
        info.setServiceType("_http._tcp.");
        try {
            info.setHost(InetAddress.getByName(w[w.length - 2]));
            info.setPort(Integer.parseInt(w[w.length - 1]));
        } catch (UnknownHostException | NumberFormatException e) {
            throw new Phone.Mistake("'" + w[w.length - 2] + " " + w[w.length - 1] + "' is not a host and a port");
        }
        peers.put(info.getServiceName(), info);
        Network nsd = Shadow.extract(app.getSystemService(NsdManager.class));
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners("_http._tcp.");
        if (listeners == null)
            listeners = new ArrayList<>();
        for (NsdManager.DiscoveryListener l : listeners)
            l.onServiceFound(found(info));
        news.add("network: '" + info.getServiceName() + "' is at " + w[w.length - 2] + ":" + info.getPort()
                + (listeners.isEmpty() ? " (the app is not looking for phones now)" : ""));
    }

    /** A found service carries its name and type only; resolving gives host and port. */
    private static NsdServiceInfo found(NsdServiceInfo info) {
        NsdServiceInfo f = new NsdServiceInfo();
        f.setServiceName(info.getServiceName());
        f.setServiceType(info.getServiceType());
        return f;
    }

    @Implementation
    @Override
    protected void registerService(NsdServiceInfo info, int protocol, Executor executor, NsdManager.RegistrationListener listener) {
        super.registerService(info, protocol, executor, listener);
        port = info.getPort();
        news.add("network: this phone announces '" + info.getServiceName() + "' on port " + info.getPort());
    }

    @Implementation
    @Override
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        super.unregisterService(listener);
        port = -1;
        news.add("network: this phone stops announcing");
    }

    @Implementation
    @Override
    protected void discoverServices(String serviceType, int protocol, NsdManager.DiscoveryListener listener) {
        super.discoverServices(serviceType, protocol, listener);
        for (NsdServiceInfo info : peers.values())
            if (info.getServiceType().equals(serviceType))
                listener.onServiceFound(found(info));
    }

    @Implementation
    @Override
    protected void resolveService(NsdServiceInfo info, NsdManager.ResolveListener listener) {
        NsdServiceInfo peer = peers.get(info.getServiceName());
        if (peer == null)
            listener.onResolveFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
        else
            listener.onServiceResolved(new NsdServiceInfo(peer));
    }
}
