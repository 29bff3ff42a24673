/*
 * Holds one permission name as a string constant, nested in a static class named permission.
 */
package cn.cymerex.qm;

public final class Manifest {
    public static final class permission {
        public static final String qm = "getui.permission.GetuiService.cn.cymerex.qm";
    }
}
