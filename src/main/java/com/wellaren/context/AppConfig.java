/*
 * Loads the app settings from a properties stream into final fields, plus a mutable Theme holding
 * two colour strings. The constructor always closes the stream, and it fails fast when the forum
 * module id is missing or not a number.
 */
package com.wellaren.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from res/raw/settings.properties.
 */
public final class AppConfig {
    public final Theme theme = new Theme();
    public final long forumModuleId;
    public final String forumServer;
    public final String loginServer;

    public AppConfig(InputStream in) throws IOException {
        Properties settings = new Properties();
        try {
            settings.load(in);
        } finally {
            // In finally so the stream is closed even when load throws.
            in.close();
        }
        theme.PrimaryBgColor = settings.getProperty("theme.PrimaryBgColor");
        theme.ActionBarBgColor = settings.getProperty("theme.ActionBarBgColor");
        // Long.parseLong throws NumberFormatException for a missing key (null) or a non-numeric
        // value such as "abc", so the whole config fails.
        forumModuleId = Long.parseLong(settings.getProperty("forum.moduleId"));
        // Missing server keys stay null here and only show up later when the URL is built.
        forumServer = settings.getProperty("forum.server");
        loginServer = settings.getProperty("login.server");
    }

    /**
     * "DARK" picks the dark layouts, any other value the light ones.
     */
    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
