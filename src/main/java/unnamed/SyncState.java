/*
 * Models a sync state as an abstract base with an InProgress variant, which holds the latest event
 * and a direction and compares by value. The base and companion constructors take a marker
 * argument and ignore it.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class SyncState {

    public static final class InProgress extends SyncState {
        public final int direction;

        public final SyncEvent latestEvent;

        public InProgress(SyncEvent latestEvent, int direction) {
            super((DefaultConstructorMarker) null);
            // getClass throws NullPointerException on null, so an InProgress can never hold a null
            // event.
            latestEvent.getClass();
            this.latestEvent = latestEvent;
            this.direction = direction;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            // An exact class match is required, so no other state type is ever equal to an
            // InProgress.
            if (obj == null || InProgress.class != obj.getClass()) {
                return false;
            }
            InProgress inProgress = (InProgress) obj;
            return this.direction == inProgress.direction && Intrinsics.areEqual(this.latestEvent, inProgress.latestEvent);
        }

        @Override
        public final int hashCode() {
            // Direction is weighted by 31; for example, an event hash of 10 and direction 2 give
            // 10 + 62 = 72.
            return this.latestEvent.hashCode() + (this.direction * 31);
        }

        @Override
        public final String toString() {
            return "InProgress(latestEvent=" + this.latestEvent + ", direction=" + this.direction + ")";
        }
    }

    public SyncState(DefaultConstructorMarker marker) {
    }

    static {
        // The companion instance is built once when the class loads and kept nowhere.
        Companion companion = new Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
