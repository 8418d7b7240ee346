/*
 * Exposes integer view-tag resource IDs, which the static block sets when the class first loads.
 */
package androidx.fragment;

public final class R$id {
  public static int fragment_container_view_tag;
  public static int special_effects_controller_view_tag;
  public static int visible_removing_fragment_view_tag;
  
  /**
   * Private, so no instance is ever made.
   */
  private R$id() {}
  
  static {
    special_effects_controller_view_tag = 2131231260;
    visible_removing_fragment_view_tag = 2131231415;
    fragment_container_view_tag = 2131230964;
  }
}
