/*
 * Adapts one of two static calls to a single-argument mapper, with kind choosing the call and name
 * passed as its first argument.
 */
package unnamed;

import cz.teltevio.app.connections.ConnectionManager;
import cz.teltevio.app.connections.ConnectionProfile;
import cz.teltevio.webservices.helios.data.HeliosDataRepository;

public final class ServiceCallAdapter implements ValueMapper {
	public final byte kind;
	public final String name;

	@Override
	public final Object invoke(Object arg) {
		// Kind 0 casts the argument to ConnectionProfile; any other kind casts it to String.
		switch (kind) {
			case 0:
				return ConnectionManager.matchesName(name, (ConnectionProfile) arg);
			default:
				return HeliosDataRepository.splitProfiles(name, (String) arg);
		}
	}

	public ServiceCallAdapter(String name, byte kind) {
		this.kind = kind;
		this.name = name;
	}
}
