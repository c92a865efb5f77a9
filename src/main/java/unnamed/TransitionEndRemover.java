/*
 * Listener that, when a transition is removed, takes it out of the list stored for its own
 * transition's scene root in the shared map, then unregisters itself from it.
 */
package unnamed;

import java.util.ArrayList;

public final class TransitionEndRemover extends TransitionListenerAdapter {
    public final ArrayMap runningTransitions;

    public final Transition transition;

    public TransitionEndRemover(Transition transition, ArrayMap runningTransitions) {
        this.transition = transition;
        this.runningTransitions = runningTransitions;
    }

    @Override
    public final void onTransitionRemoved(TransitionBase transition) {
        ((ArrayList) this.runningTransitions.get(this.transition.sceneRoot)).remove(transition);
        transition.removeListener(this);
    }
}
