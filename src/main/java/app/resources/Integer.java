package app.resources;

public final class Integer {
    public static final int external_link = 2130968579;
    public static final int market_link = 2130968580;
}
