// Stand-in for the Simple Facebook library's com.sromku.simple.fb.Permission; only its nested
// Type, which the login listener receives, is used.
package com.sromku.simple.fb;

public class Permission {

    public enum Type {
        READ,
        PUBLISH
    }
}
