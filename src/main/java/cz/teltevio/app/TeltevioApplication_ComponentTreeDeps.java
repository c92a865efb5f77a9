/*
 * Empty marker class with no fields or methods.
 */
package cz.teltevio.app;

public final class TeltevioApplication_ComponentTreeDeps {
}
