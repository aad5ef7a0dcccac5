package com.quamelin.quamelin;

public final class R {
  private R() {}

  public static final class color {
    public static int black=0x7f060021;

    public static int black_50=0x7f060022;

    public static int dark_purple=0x7f06003c;

    public static int gradient_end=0x7f060072;

    public static int gradient_start=0x7f060073;

    public static int light_black=0x7f060076;

    public static int light_gray=0x7f060077;

    public static int light_pink=0x7f060078;

    public static int placeholder_text=0x7f0603b4;

    public static int primary=0x7f0603b5;

    public static int primary_50=0x7f0603b6;

    public static int purple_gradient_dark=0x7f0603bf;

    public static int purple_gradient_light=0x7f0603c0;

    public static int purple_light_dark=0x7f0603c1;

    public static int red_gradient_dark=0x7f0603c2;

    public static int red_gradient_light=0x7f0603c3;

    public static int red_tt=0x7f0603c4;

    public static int switch_track_color=0x7f0603d1;

    public static int tab_bar_text_color=0x7f0603d2;

    public static int tab_title_normal=0x7f0603d3;

    public static int tab_title_selected=0x7f0603d4;

    public static int white=0x7f0603d9;

    public static int white_30=0x7f0603da;

    public static int white_50=0x7f0603db;

    private color() {}
  }

  public static final class drawable {
    public static int button_gradient_ripple=0x7f080082;

    public static int card_item_ripple=0x7f080083;

    public static int circle_launch_button=0x7f080084;

    public static int device_switch=0x7f08009d;

    public static int ic_launcher_background=0x7f0800fd;

    public static int ic_launcher_foreground=0x7f0800fe;

    public static int pink_cursor=0x7f080151;

    public static int purple_gradient_270=0x7f080152;

    public static int red_gradient_315=0x7f080153;

    public static int rounded_dark_gray_background_10=0x7f080154;

    public static int rounded_gradient_background_10=0x7f080155;

    public static int rounded_gradient_background_20=0x7f080156;

    public static int splash_icon=0x7f080157;

    public static int switch_thumb_inset=0x7f080158;

    public static int switch_track_inset=0x7f080159;

    private drawable() {}
  }

  public static final class id {
    public static int about_us_layout=0x7f0a000e;

    public static int account_edit_text=0x7f0a0032;

    public static int add_lubricant_view=0x7f0a03a1;

    public static int add_new_device_layout=0x7f0a004a;

    public static int add_new_device_view=0x7f0a004b;

    public static int alias_text_view=0x7f0a0050;

    public static int app_bar_layout=0x7f0a005a;

    public static int avatar_image=0x7f0a0065;

    public static int avatar_image_view=0x7f0a0066;

    public static int avatar_layout=0x7f0a0067;

    public static int base_action_button=0x7f0a006a;

    public static int bt_name_text_view=0x7f0a0078;

    public static int calibrate_sensor_view=0x7f0a03a2;

    public static int center_play_icon=0x7f0a0082;

    public static int comment_count_text=0x7f0a0091;

    public static int comment_icon=0x7f0a0092;

    public static int confirm_password_edit_text=0x7f0a0098;

    public static int connection_status_text_view=0x7f0a0099;

    public static int content_layout=0x7f0a009f;

    public static int delete_image_view=0x7f0a00b0;

    public static int delete_layout=0x7f0a00b1;

    public static int detail_and_tags_text=0x7f0a00b9;

    public static int device_layout=0x7f0a00ba;

    public static int device_switch_check_box=0x7f0a00bb;

    public static int download_button=0x7f0a00c4;

    public static int download_progress_bar=0x7f0a00c5;

    public static int edit_alias_image_view=0x7f0a00d4;

    public static int email_edit_text=0x7f0a00d8;

    public static int email_text_view=0x7f0a00d9;

    public static int follow_btn_wrapper=0x7f0a012b;

    public static int follow_plus_icon=0x7f0a012c;

    public static int gear0=0x7f0a0131;

    public static int gear1=0x7f0a0132;

    public static int gear2=0x7f0a0133;

    public static int gear3=0x7f0a0134;

    public static int gear_segment=0x7f0a0135;

    public static int gif_image_view=0x7f0a0138;

    public static int icon_image_view=0x7f0a014d;

    public static int invitation_code_edit_text=0x7f0a0159;

    public static int item_streamer_video_cover=0x7f0a015d;

    public static int item_streamer_video_like_icon=0x7f0a015e;

    public static int item_streamer_video_likes=0x7f0a015f;

    public static int launch_button=0x7f0a0164;

    public static int left_info_container=0x7f0a0168;

    public static int like_burst=0x7f0a016b;

    public static int like_count_text=0x7f0a016c;

    public static int like_icon=0x7f0a016d;

    public static int line=0x7f0a016e;

    public static int logo_image_view=0x7f0a0174;

    public static int main_layout=0x7f0a0176;

    public static int my_devices_recycler_view=0x7f0a01b1;

    public static int nickname_edit_text=0x7f0a01c1;

    public static int nickname_text_view=0x7f0a01c2;

    public static int password_edit_text=0x7f0a01e9;

    public static int personal_info_layout=0x7f0a01f0;

    public static int play_image_view=0x7f0a01f2;

    public static int player_container=0x7f0a01f3;

    public static int player_view=0x7f0a01f4;

    public static int preview_view=0x7f0a01f9;

    public static int privacy_policy_layout=0x7f0a01fa;

    public static int privacy_scene_layout=0x7f0a01fb;

    public static int progress_container=0x7f0a01fd;

    public static int reset_password_button=0x7f0a0203;

    public static int reset_password_layout=0x7f0a0204;

    public static int right_action_container=0x7f0a0209;

    public static int save_layout=0x7f0a020e;

    public static int scene0=0x7f0a0213;

    public static int scene1=0x7f0a0214;

    public static int scene2=0x7f0a0215;

    public static int scenes_segment=0x7f0a0216;

    public static int scroll_view=0x7f0a021c;

    public static int seek_bar=0x7f0a0228;

    public static int send_verification_code_button=0x7f0a022c;

    public static int send_verification_code_image_view=0x7f0a022d;

    public static int sign_in_button=0x7f0a0234;

    public static int sign_out_layout=0x7f0a0235;

    public static int sign_up_button=0x7f0a0236;

    public static int sound_switch=0x7f0a023f;

    public static int sounds_recycler_view=0x7f0a0240;

    public static int status_text_view=0x7f0a0256;

    public static int stop_remote_play_layout=0x7f0a0258;

    public static int streamer_avatar=0x7f0a0259;

    public static int streamer_avatar_bg=0x7f0a025a;

    public static int streamer_btn_follow=0x7f0a025b;

    public static int streamer_evaluation_count=0x7f0a025c;

    public static int streamer_evaluation_count_label=0x7f0a025d;

    public static int streamer_follower_count=0x7f0a025e;

    public static int streamer_following_label=0x7f0a025f;

    public static int streamer_likes_label=0x7f0a0260;

    public static int streamer_likes_received=0x7f0a0261;

    public static int streamer_name=0x7f0a0262;

    public static int streamer_name_text=0x7f0a0263;

    public static int streamer_profile_rest=0x7f0a0264;

    public static int streamer_scroll=0x7f0a0265;

    public static int streamer_signature=0x7f0a0266;

    public static int streamer_web_url=0x7f0a0267;

    public static int streamer_works_grid=0x7f0a0268;

    public static int streamer_works_title=0x7f0a0269;

    public static int suction_switch=0x7f0a026d;

    public static int tab_Layout=0x7f0a0271;

    public static int tab_bar_layout=0x7f0a0272;

    public static int time_text_view=0x7f0a0294;

    public static int title_text=0x7f0a0298;

    public static int title_text_view=0x7f0a0299;

    public static int to_delete_my_account=0x7f0a029a;

    public static int to_my_devices_view=0x7f0a029b;

    public static int to_reset_password_button=0x7f0a029c;

    public static int to_sign_in_button=0x7f0a029d;

    public static int to_sign_up_button=0x7f0a029e;

    public static int to_sounds_view=0x7f0a029f;

    public static int toolbar=0x7f0a02a1;

    public static int toolbar_icon=0x7f0a02a2;

    public static int toolbar_title_text_view=0x7f0a02a3;

    public static int top_space=0x7f0a02a9;

    public static int user_agreement_layout=0x7f0a02bb;

    public static int verification_code_edit_text=0x7f0a02bc;

    public static int version_text_view=0x7f0a02bd;

    public static int videos_recycler_view=0x7f0a02c1;

    public static int view_pager=0x7f0a02c3;

    public static int web_view=0x7f0a02cc;

    public static int wetness_switch=0x7f0a02ce;

    private id() {}
  }

  public static final class layout {
    public static int activity_about_us=0x7f0d001c;

    public static int activity_delete_my_account=0x7f0d001d;

    public static int activity_filtered_videos=0x7f0d001e;

    public static int activity_main_tab_bar=0x7f0d001f;

    public static int activity_me_reset_password=0x7f0d0020;

    public static int activity_my_devices=0x7f0d0021;

    public static int activity_personal_info=0x7f0d0022;

    public static int activity_remote_play=0x7f0d0023;

    public static int activity_reset_password=0x7f0d0024;

    public static int activity_scan_code=0x7f0d0025;

    public static int activity_sign_in=0x7f0d0026;

    public static int activity_sign_up=0x7f0d0027;

    public static int activity_sounds=0x7f0d0028;

    public static int activity_splash=0x7f0d0029;

    public static int activity_streamer=0x7f0d002a;

    public static int activity_streamer_videos=0x7f0d002b;

    public static int activity_web_view=0x7f0d002c;

    public static int fragment_home=0x7f0d0047;

    public static int fragment_me=0x7f0d0048;

    public static int fragment_videos=0x7f0d0049;

    public static int item_device_gear=0x7f0d004c;

    public static int item_footer_my_devices=0x7f0d004d;

    public static int item_main_tab=0x7f0d004e;

    public static int item_my_devices=0x7f0d004f;

    public static int item_sound=0x7f0d0050;

    public static int item_sound_header=0x7f0d0051;

    public static int item_space_10=0x7f0d0052;

    public static int item_space_15=0x7f0d0053;

    public static int item_space_20=0x7f0d0054;

    public static int item_space_5=0x7f0d0055;

    public static int item_streamer_video=0x7f0d0056;

    public static int item_videos=0x7f0d0057;

    private layout() {}
  }

  public static final class menu {
    public static int gear_segment_menu=0x7f0f0000;

    public static int scenes_segment_menu=0x7f0f0001;

    private menu() {}
  }

  public static final class mipmap {
    public static int avatar_placeholder=0x7f100000;

    public static int calibration_1=0x7f100001;

    public static int calibration_2=0x7f100002;

    public static int calibration_3=0x7f100003;

    public static int calibration_4=0x7f100004;

    public static int calibration_5=0x7f100005;

    public static int calibration_6=0x7f100006;

    public static int ic_launcher=0x7f100007;

    public static int ic_launcher_round=0x7f100008;

    public static int icon_about_us=0x7f100009;

    public static int icon_account=0x7f10000a;

    public static int icon_add=0x7f10000b;

    public static int icon_chevron_left=0x7f10000c;

    public static int icon_chevron_right=0x7f10000d;

    public static int icon_comment=0x7f10000e;

    public static int icon_device_placeholder=0x7f10000f;

    public static int icon_device_switch_off=0x7f100010;

    public static int icon_device_switch_on=0x7f100011;

    public static int icon_dripana=0x7f100012;

    public static int icon_edit=0x7f100013;

    public static int icon_function=0x7f100014;

    public static int icon_gear_auto=0x7f100015;

    public static int icon_gear_gentle=0x7f100016;

    public static int icon_gear_normal=0x7f100017;

    public static int icon_gear_strong=0x7f100018;

    public static int icon_home_normal=0x7f100019;

    public static int icon_home_selected=0x7f10001a;

    public static int icon_invitation_code=0x7f10001b;

    public static int icon_like_normal=0x7f10001c;

    public static int icon_like_selected=0x7f10001d;

    public static int icon_list=0x7f10001e;

    public static int icon_me_normal=0x7f10001f;

    public static int icon_me_selected=0x7f100020;

    public static int icon_nickname=0x7f100021;

    public static int icon_password=0x7f100022;

    public static int icon_pause=0x7f100023;

    public static int icon_personal_info=0x7f100024;

    public static int icon_play=0x7f100025;

    public static int icon_play_huge=0x7f100026;

    public static int icon_privacy_policy=0x7f100027;

    public static int icon_reset_password=0x7f100028;

    public static int icon_scan_code=0x7f100029;

    public static int icon_scan_new_device=0x7f10002a;

    public static int icon_scene_privacy=0x7f10002b;

    public static int icon_scene_remote=0x7f10002c;

    public static int icon_scene_videos=0x7f10002d;

    public static int icon_send=0x7f10002e;

    public static int icon_sounds=0x7f10002f;

    public static int icon_suction=0x7f100030;

    public static int icon_switch=0x7f100031;

    public static int icon_trash=0x7f100032;

    public static int icon_user_agreement=0x7f100033;

    public static int icon_verification=0x7f100034;

    public static int icon_videos_normal=0x7f100035;

    public static int icon_videos_selected=0x7f100036;

    public static int icon_wetness=0x7f100037;

    public static int icon_quamelin=0x7f100038;

    public static int logo=0x7f100039;

    public static int remote_play=0x7f10003a;

    public static int scan_code_line=0x7f10003b;

    private mipmap() {}
  }

  public static final class string {
    public static int aboutUs_aboutUs=0x7f12001b;

    public static int aboutUs_privacyPolicy=0x7f12001c;

    public static int aboutUs_userAgreement=0x7f12001d;

    public static int app_name=0x7f12001f;

    public static int bluetooth_bluetoothIsOff=0x7f120022;

    public static int bluetooth_cancel=0x7f120023;

    public static int bluetooth_connectTheToy=0x7f120024;

    public static int bluetooth_connected=0x7f120025;

    public static int bluetooth_disconnected=0x7f120026;

    public static int bluetooth_goToSettings=0x7f120027;

    public static int bluetooth_noDevicesFound=0x7f120028;

    public static int bluetooth_scanningInProgress=0x7f120029;

    public static int bluetooth_settings=0x7f12002a;

    public static int bluetooth_startScanning=0x7f12002b;

    public static int common_add=0x7f12003e;

    public static int common_cancel=0x7f12003f;

    public static int common_confirm=0x7f120040;

    public static int common_confirmBeforeSave=0x7f120041;

    public static int common_delete=0x7f120042;

    public static int common_deletedSuccessfully=0x7f120043;

    public static int common_loading=0x7f120053;

    public static int common_ok=0x7f120054;

    public static int common_required=0x7f120056;

    public static int common_save=0x7f120057;

    public static int common_savedSuccessfully=0x7f120058;

    public static int common_sessionExpired=0x7f120059;

    public static int deleteMyAccount_confirmBeforeDelete=0x7f12005e;

    public static int deleteMyAccount_confirmDetailBeforeDelete=0x7f12005f;

    public static int deleteMyAccount_deleteMyAccount=0x7f120060;

    public static int deleteMyAccount_email=0x7f120061;

    public static int deleteMyAccount_emailRequired=0x7f120062;

    public static int deleteMyAccount_verificationCode=0x7f120063;

    public static int deleteMyAccount_verificationCodeRequired=0x7f120064;

    public static int endpoint_privacyPolicy=0x7f120067;

    public static int endpoint_userAgreement=0x7f120068;

    public static int gear_auto=0x7f1200a2;

    public static int gear_ending=0x7f1200a3;

    public static int gear_gentle=0x7f1200a4;

    public static int gear_normal=0x7f1200a5;

    public static int gear_strong=0x7f1200a6;

    public static int home_addLubricant=0x7f1200a8;

    public static int home_addLubricantCompleted=0x7f1200a9;

    public static int home_addLubricantConfirm=0x7f1200aa;

    public static int home_addLubricantConfirmStop=0x7f1200ab;

    public static int home_addLubricantNeedStopDevice=0x7f1200ac;

    public static int home_addLubricantProgressBody=0x7f1200ad;

    public static int home_addLubricantStopAdding=0x7f1200ae;

    public static int home_addYourToys=0x7f1200af;

    public static int home_allMyToys=0x7f1200b0;

    public static int home_calibrateSensor=0x7f1200b1;

    public static int home_calibrationComplete=0x7f1200b2;

    public static int home_calibrationComputationFailed=0x7f1200b3;

    public static int home_calibrationNeedMoreSamples=0x7f1200b4;

    public static int home_confirmBeforeStartRemotePlay=0x7f1200b5;

    public static int home_confirmStill=0x7f1200b6;

    public static int home_home=0x7f1200b7;

    public static int home_launch=0x7f1200b8;

    public static int home_launchStart=0x7f1200b9;

    public static int home_launchStop=0x7f1200ba;

    public static int home_more=0x7f1200bb;

    public static int home_placementComplete=0x7f1200bc;

    public static int home_runMode=0x7f1200bd;

    public static int home_scanQrcode=0x7f1200be;

    public static int home_scenes=0x7f1200bf;

    public static int home_sensorCalibratingMessage=0x7f1200c0;

    public static int home_sensorCalibrationFinish=0x7f1200c1;

    public static int home_sensorCalibrationNext=0x7f1200c2;

    public static int home_sensorCalibrationPoseMessage=0x7f1200c3;

    public static int home_sounds=0x7f1200c4;

    public static int home_suction=0x7f1200c5;

    public static int home_switchToy=0x7f1200c6;

    public static int home_userDeviceAlias=0x7f1200c7;

    public static int home_wetness=0x7f1200c8;

    public static int image_view_desc=0x7f1200ca;

    public static int mainTabBar_home=0x7f120121;

    public static int mainTabBar_me=0x7f120122;

    public static int mainTabBar_videos=0x7f120123;

    public static int me_aboutUs=0x7f12013a;

    public static int me_confirmBeforeSignOut=0x7f12013b;

    public static int me_personalInfo=0x7f12013c;

    public static int me_resetPassword=0x7f12013d;

    public static int me_signOut=0x7f12013e;

    public static int myDevices_addNewToys=0x7f120181;

    public static int myDevices_addedSuccessfully=0x7f120182;

    public static int myDevices_confirmBeforeDelete=0x7f120183;

    public static int myDevices_confirmBeforeSwitch=0x7f120184;

    public static int myDevices_myToys=0x7f120185;

    public static int personalInfo_avatar=0x7f120191;

    public static int personalInfo_deleteMyAccount=0x7f120192;

    public static int personalInfo_email=0x7f120193;

    public static int personalInfo_nickname=0x7f120194;

    public static int personalInfo_nicknameRequired=0x7f120195;

    public static int personalInfo_personalInfo=0x7f120196;

    public static int remotePlay_confirmBeforeStopRemotePlay=0x7f120199;

    public static int remotePlay_connectError=0x7f12019a;

    public static int remotePlay_disconnected=0x7f12019b;

    public static int remotePlay_remotePlay=0x7f12019c;

    public static int remotePlay_stopRemotePlay=0x7f12019d;

    public static int resetPassword_confirmPassword=0x7f12019e;

    public static int resetPassword_confirmPasswordRequired=0x7f12019f;

    public static int resetPassword_email=0x7f1201a0;

    public static int resetPassword_emailRequired=0x7f1201a1;

    public static int resetPassword_password=0x7f1201a2;

    public static int resetPassword_passwordRequired=0x7f1201a3;

    public static int resetPassword_passwordsDoNotMatch=0x7f1201a4;

    public static int resetPassword_resetPassword=0x7f1201a5;

    public static int resetPassword_resetPasswordSuccessful=0x7f1201a6;

    public static int resetPassword_resetPasswordSuccessfulAndSignInAgain=0x7f1201a7;

    public static int resetPassword_sentSuccessfully=0x7f1201a8;

    public static int resetPassword_signIn=0x7f1201a9;

    public static int resetPassword_verificationCode=0x7f1201aa;

    public static int resetPassword_verificationCodeRequired=0x7f1201ab;

    public static int scene_privacy=0x7f1201ac;

    public static int scene_remote=0x7f1201ad;

    public static int scene_videos=0x7f1201ae;

    public static int signIn_account=0x7f1201b6;

    public static int signIn_accountRequired=0x7f1201b7;

    public static int signIn_password=0x7f1201b8;

    public static int signIn_passwordRequired=0x7f1201b9;

    public static int signIn_resetPassword=0x7f1201ba;

    public static int signIn_signIn=0x7f1201bb;

    public static int signIn_signUp=0x7f1201bc;

    public static int signUp_confirmPassword=0x7f1201bd;

    public static int signUp_confirmPasswordRequired=0x7f1201be;

    public static int signUp_email=0x7f1201bf;

    public static int signUp_emailRequired=0x7f1201c0;

    public static int signUp_invitationCode=0x7f1201c1;

    public static int signUp_nickname=0x7f1201c2;

    public static int signUp_nicknameRequired=0x7f1201c3;

    public static int signUp_password=0x7f1201c4;

    public static int signUp_passwordRequired=0x7f1201c5;

    public static int signUp_passwordsDoNotMatch=0x7f1201c6;

    public static int signUp_sentSuccessfully=0x7f1201c7;

    public static int signUp_signIn=0x7f1201c8;

    public static int signUp_signUp=0x7f1201c9;

    public static int signUp_signUpSuccessful=0x7f1201ca;

    public static int signUp_verificationCode=0x7f1201cb;

    public static int signUp_verificationCodeRequired=0x7f1201cc;

    public static int sound_char_1=0x7f1201ce;

    public static int sound_char_2=0x7f1201cf;

    public static int sound_char_3=0x7f1201d0;

    public static int sound_char_4=0x7f1201d1;

    public static int sounds_download=0x7f1201d2;

    public static int sounds_downloadFirst=0x7f1201d3;

    public static int sounds_downloaded=0x7f1201d4;

    public static int sounds_downloading=0x7f1201d5;

    public static int sounds_fileError=0x7f1201d6;

    public static int sounds_invalidZip=0x7f1201d7;

    public static int sounds_noSound=0x7f1201d8;

    public static int sounds_preview=0x7f1201d9;

    public static int sounds_save=0x7f1201da;

    public static int sounds_selectFirst=0x7f1201db;

    public static int sounds_sounds=0x7f1201dc;

    public static int sounds_update=0x7f1201dd;

    public static int streamer_back=0x7f1201e2;

    public static int streamer_evaluationCount=0x7f1201e3;

    public static int streamer_fanCount=0x7f1201e4;

    public static int streamer_follow=0x7f1201e5;

    public static int streamer_followed=0x7f1201e6;

    public static int streamer_followers=0x7f1201e7;

    public static int streamer_following=0x7f1201e8;

    public static int streamer_idFormat=0x7f1201e9;

    public static int streamer_likes=0x7f1201ea;

    public static int streamer_likesCount=0x7f1201eb;

    public static int streamer_likesReceived=0x7f1201ec;

    public static int streamer_sendMessage=0x7f1201ed;

    public static int streamer_showcase=0x7f1201ee;

    public static int streamer_works=0x7f1201ef;

    public static int streamer_worksCount=0x7f1201f0;

    private string() {}
  }

  public static final class style {
    public static int Theme_Ztoy=0x7f1302dc;

    public static int normalButton=0x7f1304f2;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f150000;

    public static int data_extraction_rules=0x7f150001;

    private xml() {}
  }
}
