/*
 * Two int constants, external_link at 2130968579 and market_link one above it.
 */
package app.resources;

public final class Bool {
    public static final int external_link = 2130968579;
    public static final int market_link = 2130968580;
}
