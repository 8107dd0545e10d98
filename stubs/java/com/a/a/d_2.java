// Stand-in for an obfuscated internal of the Umeng analytics SDK (com.a.a.d_2), called once from
// ProApplication; the SDK cannot run here, so it does nothing.
package com.a.a;

public class d_2 {

    public static class a_2 {
        public static void a() {
        }
    }
}
