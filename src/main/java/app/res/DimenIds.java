/*
 * Holds integer identifiers for dimension values, grouped by name prefix, for code that looks up a
 * dimension by id. Most fields are compile-time constants, while three are blank finals filled in
 * by the static block.
 */
package app.res;

/**
 * Each value is distinct, and within each prefix group the ids rise by one in declaration order.
 * For example, the seven compat entries run from 0x7f060052 to 0x7f060058.
 */
public final class DimenIds {
    public static final int compat_button_inset_horizontal_material = 0x7f060052;
    public static final int compat_button_inset_vertical_material = 0x7f060053;
    public static final int compat_button_padding_horizontal_material = 0x7f060054;
    public static final int compat_button_padding_vertical_material = 0x7f060055;
    public static final int compat_control_corner_material = 0x7f060056;
    public static final int compat_notification_large_icon_max_height = 0x7f060057;
    public static final int compat_notification_large_icon_max_width = 0x7f060058;
    /**
     * This field and the two below have no initializer, so they are not constant variables. They
     * cannot be switch case labels, and reading them from another class initializes this class
     * rather than copying the value in.
     */
    public static final int fastscroll_default_thickness;
    public static final int fastscroll_margin;
    public static final int fastscroll_minimum_range;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f060093;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f060094;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f060095;
    public static final int notification_action_icon_size = 0x7f0600c6;
    public static final int notification_action_text_size = 0x7f0600c7;
    public static final int notification_big_circle_margin = 0x7f0600c8;
    public static final int notification_content_margin_start = 0x7f0600c9;
    public static final int notification_large_icon_height = 0x7f0600ca;
    public static final int notification_large_icon_width = 0x7f0600cb;
    public static final int notification_main_column_padding_top = 0x7f0600cc;
    public static final int notification_media_narrow_margin = 0x7f0600cd;
    public static final int notification_right_icon_size = 0x7f0600ce;
    public static final int notification_right_side_padding_top = 0x7f0600cf;
    public static final int notification_small_icon_background_padding = 0x7f0600d0;
    public static final int notification_small_icon_size_as_large = 0x7f0600d1;
    public static final int notification_subtext_size = 0x7f0600d2;
    public static final int notification_top_pad = 0x7f0600d3;
    public static final int notification_top_pad_large_text = 0x7f0600d4;

    static {
        // Each blank final must be assigned exactly once here, and dropping a line fails
        // compilation.
        fastscroll_default_thickness = 0x7f060088;
        fastscroll_margin = 0x7f060089;
        fastscroll_minimum_range = 0x7f06008a;
    }
}
