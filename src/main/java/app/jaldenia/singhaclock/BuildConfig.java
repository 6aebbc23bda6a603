package app.jaldenia.singhaclock;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
