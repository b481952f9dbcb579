/*
 * Counts children that finish terminating and marks the owner's termination future successful once
 * every child has reported termination.
 */
package unnamed;

public final class ChildTerminationListener implements CompletionListener {
    final MultiExecutorGroup owner;

    public ChildTerminationListener(MultiExecutorGroup group) {
        this.owner = group;
    }

    @Override
    public final void operationComplete(CompletionFuture future) {
        if (owner.terminatedChildren.incrementAndGet() == owner.children.length) {
            owner.terminationFuture.setSuccess(null);
        }
    }
}
