/*
 * Groups named integer identifiers as public static fields that other code reads directly, without
 * creating an instance.
 */
package com.dorrerix.sdk.common;

public final class R$xml {
    public static int base_file_paths = 0x7f130000;
    public static int standalone_badge = 0x7f130006;
    public static int standalone_badge_gravity_bottom_end = 0x7f130007;
    public static int standalone_badge_gravity_bottom_start = 0x7f130008;
    public static int standalone_badge_gravity_top_start = 0x7f130009;
    public static int standalone_badge_offset = 0x7f13000a;

    /**
     * A private constructor blocks instantiation from outside this class.
     */
    private R$xml() {
    }
}
