/*
 * Holds int resource identifiers as public static final constants, grouped into icon and text
 * variants for dark and light themes with normal, background, focused and disabled states. All but
 * one are compile-time constants.
 */
package app.res.common;

public final class CommonResourceIds {
  /**
   * This is a blank final assigned in the static block, so it is not a compile-time constant.
   * Other classes read it at run time instead of inlining its value, and it cannot be used as a
   * switch case label.
   */
  public static final int common_full_open_on_phone;

  public static final int googleg_disabled_color_18 = 2131099713;
  public static final int googleg_standard_color_18 = 2131099714;

  // SignInButton
  public static final int common_google_signin_btn_icon_dark =
      2131099671;
  public static final int common_google_signin_btn_icon_light =
      2131099676;
  public static final int common_google_signin_btn_icon_dark_normal =
      2131099673;
  public static final int common_google_signin_btn_icon_light_normal =
      2131099678;
  public static final int common_google_signin_btn_icon_dark_normal_background =
      2131099674;
  public static final int common_google_signin_btn_icon_light_normal_background =
      2131099679;

  /**
   * A single disabled entry serves both dark and light icons, while the other states come in dark
   * and light pairs.
   */
  public static final int common_google_signin_btn_icon_disabled =
      2131099675;

  public static final int common_google_signin_btn_icon_dark_focused =
      2131099672;
  public static final int common_google_signin_btn_icon_light_focused =
      2131099677;

  public static final int common_google_signin_btn_text_dark =
      2131099680;
  public static final int common_google_signin_btn_text_light =
      2131099685;
  public static final int common_google_signin_btn_text_dark_normal =
      2131099682;
  public static final int common_google_signin_btn_text_light_normal =
      2131099687;
  public static final int common_google_signin_btn_text_dark_normal_background =
      2131099683;
  public static final int common_google_signin_btn_text_light_normal_background =
      2131099688;

  /**
   * As with the icons, there is one disabled text entry shared by the dark and light variants.
   */
  public static final int common_google_signin_btn_text_disabled =
      2131099684;

  public static final int common_google_signin_btn_text_dark_focused =
      2131099681;
  public static final int common_google_signin_btn_text_light_focused =
      2131099686;

  static {
    common_full_open_on_phone = 2131099670;
  }
}
