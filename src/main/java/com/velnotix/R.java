package com.velnotix;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
  /**
   * The color resources.
   */
  public static final class color {
    public static final int default_galrebex_color = 2131099802; // color/default_galrebex_color

    public static final int trans_black = 2131100151;         // color/trans_black

    private color() {}
  }

  /**
   * The drawable resources.
   */
  public static final class drawable {
    public static final int btn_selector_dialog = 2131230952;   // drawable/btn_selector_dialog

    public static final int ic_launcher = 2131231230;           // drawable/ic_launcher

    public static final int img_btn_dlg_ok = 2131231371;       // drawable/img_btn_dlg_ok

    public static final int warning_32x32 = 2131231641;        // drawable/warning_32x32

    private drawable() {}
  }

  /**
   * The id resources.
   */
  public static final class id {
    public static final int btnCancel = 2131296470;          // id/btnCancel

    public static final int btnOk_alert = 2131296525;         // id/btnOk_alert

    public static final int llDialogMain_alert = 2131296985; // id/llDialogMain_alert

    public static final int ll_main_alert = 2131297082;      // id/ll_main_alert

    public static final int ll_message_alert = 2131297089;   // id/ll_message_alert

    public static final int tvMessage_Allert = 2131297840;   // id/tvMessage_Allert

    public static final int tvTitle_alert = 2131297903;      // id/tvTitle_alert

    private id() {}
  }

  /**
   * The layout resources.
   */
  public static final class layout {
    public static final int dialog_alert_change = 2131492990;  // layout/dialog_alert_change

    public static final int dialog_alert_change_with_view = 2131492991; // layout/dialog_alert_change_with_view

    private layout() {}
  }

  /**
   * The string resources.
   */
  public static final class string {
    public static final int changelog_close = 2131755416;      // string/changelog_close

    public static final int str_accept_vote = 2131755732;      // string/str_accept_vote

    public static final int str_never_vote = 2131755890;       // string/str_never_vote

    public static final int str_nexttime_vote = 2131756001;    // string/str_nexttime_vote

    public static final int title_changelog = 2131756126;      // string/title_changelog

    private string() {}
  }

  /**
   * The style resources.
   */
  public static final class style {
    public static final int AppBaseTheme = 2131820561;   // style/AppBaseTheme

    public static final int AppTheme = 2131820562;       // style/AppTheme

    private style() {}
  }

  /**
   * The xml resources.
   */
  public static final class xml {
    public static final int changelog = 2131951616;  // xml/changelog

    private xml() {}
  }

  private R() {}
}
