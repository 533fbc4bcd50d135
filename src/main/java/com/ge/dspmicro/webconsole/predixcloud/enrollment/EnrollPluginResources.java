/*
 * Loads the plug-in's message patterns once, at class initialization, from the classpath
 * properties file named after the binary class name of EnrollPlugin.Config, and turns a read error
 * into IllegalStateException. Every caller shares the one instance from getInstance.
 */
package com.ge.dspmicro.webconsole.predixcloud.enrollment;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Formats the plug-in's messages from the bundle's localization
 * 
 */
public class EnrollPluginResources {
    private static final EnrollPluginResources _instance = new EnrollPluginResources();
    private final Properties messages = new Properties();

    private EnrollPluginResources() {
        try (InputStream in = getClass().getResourceAsStream("/" + EnrollPlugin.Config.class.getName() + ".properties")) {
            messages.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EnrollPluginResources getInstance() {
        return _instance;
    }

    public String getString(String key, Object... args) {
        // Arguments fill the numbered placeholders in the pattern, so a pattern holding {0} with
        // argument "id" gives the text with id in its place.
        return MessageFormat.format(messages.getProperty(key), args);
    }
}
