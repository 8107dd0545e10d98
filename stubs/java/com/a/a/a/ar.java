// Stand-in for an obfuscated internal of the Umeng analytics SDK (com.a.a.a.ar), whose flag
// ProApplication sets; the SDK cannot run here, so nothing reads it.
package com.a.a.a;

public class ar {
    public static boolean a = false;
}
