/*
 * Enum with two constants, ACTIVE and INACTIVE, and no other members.
 */
package unnamed;

public enum ActivityState {
    ACTIVE,
    INACTIVE,
}
