package com.aldemex;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class R {
  public static final class attr {
  }
  public static final class drawable {
    public static final int btn_style_alert_dialog_background=0x7f020000;
    public static final int btn_style_alert_dialog_button=0x7f020001;
    public static final int btn_style_alert_dialog_button_normal=0x7f020002;
    public static final int btn_style_alert_dialog_button_pressed=0x7f020003;
    public static final int btn_style_alert_dialog_cancel=0x7f020004;
    public static final int btn_style_alert_dialog_cancel_normal=0x7f020005;
    public static final int ic_action_search=0x7f020006;
    public static final int ic_launcher=0x7f020007;
    public static final int notification=0x7f020008;
    public static final int splash=0x7f020009;
  }
  public static final class id {
    public static final int btn_cancel=0x7f080007;
    public static final int btn_delete_photo=0x7f080006;
    public static final int btn_pick_photo=0x7f080004;
    public static final int btn_take_photo=0x7f080005;
    public static final int downloader_progressbar=0x7f08000b;
    public static final int downloader_title=0x7f08000a;
    public static final int image=0x7f080008;
    public static final int linearLayout1=0x7f080009;
    public static final int mainWebview=0x7f080002;
    public static final int main_layout=0x7f080001;
    public static final int menu_layout=0x7f08000c;
    public static final int menu_settings=0x7f08000f;
    public static final int menu_viewstub=0x7f080000;
    public static final int pop_layout=0x7f080003;
    public static final int slideWebview=0x7f08000d;
    public static final int update_progress=0x7f08000e;
  }
  public static final class layout {
    public static final int activity_maf=0x7f030000;
    public static final int activity_main=0x7f030001;
    public static final int alert_dialog=0x7f030002;
    /**
     * 自定义状态栏通知
     */
    public static final int custom_notification_layout=0x7f030003;
    public static final int menu_layout=0x7f030004;
    public static final int softupdate_progress=0x7f030005;
  }
  public static final class menu {
    public static final int activity_main=0x7f070000;
  }
  public static final class string {
    public static final int app_name=0x7f05000c;
    public static final int downloader_backgroundownload=0x7f050004;
    public static final int downloader_canceldownload=0x7f050003;
    public static final int downloader_exception=0x7f050008;
    public static final int downloader_installtip=0x7f050002;
    public static final int downloader_malformedURL=0x7f050007;
    public static final int downloader_message=0x7f050000;
    public static final int downloader_success=0x7f050001;
    public static final int downloader_timeout=0x7f050006;
    public static final int downloader_progress_title=0x7f050005;
    public static final int hello_world=0x7f05000d;
    public static final int menu_settings=0x7f05000e;
    public static final int push_alias_hint=0x7f05000b;
    public static final int push_tag_null_hint=0x7f050009;
    public static final int push_tag_hint=0x7f05000a;
    public static final int soft_update_cancel=0x7f050015;
    public static final int soft_update_info=0x7f050011;
    public static final int soft_update_later=0x7f050013;
    public static final int soft_update_no=0x7f05000f;
    public static final int soft_update_title=0x7f050010;
    public static final int soft_update_updatebtn=0x7f050012;
    public static final int soft_updating=0x7f050014;
    /**
     * 短信发送
     */
    public static final int sms_success=0x7f050016;
    public static final int sms_error_radio_off=0x7f050017;
    public static final int sms_deliver_success=0x7f050018;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f060001;
    /**
     * Application theme.
     */
    public static final int AppTheme=0x7f060000;
  }
  public static final class xml {
    public static final int config=0x7f040000;
  }
}
