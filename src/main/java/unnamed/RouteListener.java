/*
 * A lifecycle that can be asked to refresh with a reason code.
 */
package unnamed;

public interface RouteListener extends Lifecycle {

    void requestRefresh(int reason);
}
