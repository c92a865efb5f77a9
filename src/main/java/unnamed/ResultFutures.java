/*
 * Creates ResultFuture instances, either pending or already set with a given result.
 */
package unnamed;

public abstract class ResultFutures {

    public static ResultFuture pending() {
        return new ResultFuture(null);
    }

    public static final <T extends Object> ResultFuture completedWith(T result) {
        ResultFuture future = new ResultFuture(null);

        future.set(result);
        return future;
    }
}
