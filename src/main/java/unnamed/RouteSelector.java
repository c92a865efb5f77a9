/*
 * Chooses the proxies to try for an address. An explicit proxy is used as the only choice;
 * otherwise the address's proxy selector is asked, and direct connection is the fallback. The list
 * is fixed in the constructor, and nextProxyIndex walks it from 0.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RouteSelector
{
  public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
  public final Address address;
  public final RouteDatabase routeDatabase;
  public List proxies;
  public int nextProxyIndex;
  public List inetSocketAddresses;
  public final ArrayList failedRoutes;
  
  /**
   * Stays true after all proxies are used while failed routes remain to retry.
   */
  public final boolean hasNext() { return nextProxyIndex < proxies.size() || (!failedRoutes.isEmpty()); }
  
  public RouteSelector(Address address, RouteDatabase routeDatabase, Call call, EventListener eventListener) {
    this.address = address;
    this.routeDatabase = routeDatabase;
        // Both lists start empty; proxies is replaced before the constructor finishes.
        this.proxies = EmptyList.INSTANCE;
        this.inetSocketAddresses = EmptyList.INSTANCE;
        failedRoutes = new ArrayList();
    HttpUrl url = address.url;
    Proxy proxy = address.proxy;
    // Use the explicit proxy if there is one, otherwise ask the proxy selector,
    // falling back to a direct connection.
    List list;
    if (proxy != null)
    {
      list = CollectionsKt.listOf(proxy);
    }
    else
    {
      URI uri = url.uri();
      // A URI without a host skips the selector and uses only a direct connection.
      if (uri.getHost() == null)
      {
        list = Util.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
      }
      else
      {
        List<Proxy> proxiesOrNull = address.proxySelector.select(uri);
        // A null or empty selector result becomes [NO_PROXY], so the proxy list is never empty.
        list = proxiesOrNull != null && !proxiesOrNull.isEmpty()
            ? Util.toImmutableList(proxiesOrNull)
            : Util.immutableListOf(new Proxy[]{Proxy.NO_PROXY});
      }
    }
    proxies = list;
    nextProxyIndex = 0;
  }
  
  /**
   * A batch of routes consumed in order; nextRouteIndex marks the next route to hand out.
   */
  public static final class RouteSelection {
    public final List routes;
    public int nextRouteIndex;
    
    public final boolean hasNext() { return nextRouteIndex < routes.size(); }
    
    public RouteSelection(List<Route> routes)
    {
      this.routes = routes;
    }

  }
  
  public static final class Companion
  {
    public Companion(DefaultConstructorMarker marker) {}
  }
}
