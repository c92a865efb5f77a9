/*
 * Enum of four resolver kinds, in order: WINS, BCAST, DNS, LMHOSTS.
 */
package unnamed;

public enum NameResolverType {
    RESOLVER_WINS,
    RESOLVER_BCAST,
    RESOLVER_DNS,
    RESOLVER_LMHOSTS,
}
