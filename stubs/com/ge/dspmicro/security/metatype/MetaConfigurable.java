// Stand-in for the platform's metatype helper (served by no registry): hands on to bnd.
package com.ge.dspmicro.security.metatype;

import aQute.bnd.annotation.metatype.Configurable;

import java.util.Dictionary;

public class MetaConfigurable {
    public static <T> T createConfigurable(Class<T> type, Dictionary<?, ?> properties, boolean unused) {
        return Configurable.createConfigurable(type, properties);
    }
}
