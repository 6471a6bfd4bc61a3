package com.quaviro.starpic.editpic.util;

/**
 * Key helpers for templates.
 */
public class TemplateUtils {

    /**
     * URI schemes of template sources. wrap puts the scheme prefix before a path, so
     * ASSETSABS.wrap("logo/a.png") is "assets://logo/a.png".
     */
    public enum Scheme {
        ASSETSABS("assets");

        private String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        public String wrap(String path) {
            return uriPrefix + path;
        }
    }
}
