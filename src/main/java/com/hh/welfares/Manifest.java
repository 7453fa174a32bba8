/*
 * Holds the push service permission name declared for this package.
 */
package com.hh.welfares;

public final class Manifest {
    public static final class permission {
        public static final String welfares = "getui.permission.GetuiService.com.hh.welfares";
    }
}
