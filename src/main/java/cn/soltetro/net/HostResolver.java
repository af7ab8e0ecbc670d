package cn.soltetro.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Looks a host up once: getHost gives the host as given (for building urls), getAddress its
 * resolved address (for opening sockets). A "host:port" form resolves the host part.
 */
public class HostResolver {
	private final String host;
	private final InetAddress address;

	private HostResolver(String host, InetAddress address) {
		this.host = host;
		this.address = address;
	}

	public static HostResolver resolve(String host) throws UnknownHostException {
		String name = host == null ? "" : host.trim();
		String lookup = name;
		int colon = lookup.lastIndexOf(':');
		// Only a single colon counts as a port separator. Several colons, or one at index 0, are
		// looked up as given.
		if (colon > 0 && lookup.indexOf(':') == colon) {
			lookup = lookup.substring(0, colon);
		}
		// getHost keeps any port, e.g. "host:8080", while the lookup used "host".
		return new HostResolver(name, InetAddress.getByName(lookup));
	}

	public String getHost() {
		return host;
	}

	public InetAddress getAddress() {
		return address;
	}
}
