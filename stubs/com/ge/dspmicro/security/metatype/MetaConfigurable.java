// Stand-in for the device platform's metatype helper (not served by any registry): hands on to bnd's Configurable.
package com.ge.dspmicro.security.metatype;

import aQute.bnd.annotation.metatype.Configurable;

import java.util.Dictionary;

public class MetaConfigurable {
    public static <T> T createConfigurable(Class<T> type, Dictionary<?, ?> properties, boolean unused) {
        return Configurable.createConfigurable(type, properties);
    }
}
