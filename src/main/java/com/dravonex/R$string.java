package com.dravonex;

/**
 * String IDs of type 09. Entry indices follow declaration order in the string resources, not name
 * order; taken_by_pecan is 0000 while AlbumCancelButtonText is 0032.
 */
public final class R$string {
    public static final int AlbumCancelButtonText=0x7f090032;
    public static final int AlbumLocation=0x7f090031;
    public static final int AlbumOkButtonText=0x7f090035;
    public static final int AskCreateUser_Title=0x7f09003a;
    public static final int CAMERA_ROLL=0x7f090046;
    public static final int DEFAULT_ALBUM=0x7f090043;
    public static final int DEFAULT_ALBUM_LOCATION=0x7f090044;
    public static final int DEFAULT_ALBUM_NAME=0x7f090045;
    public static final int InfoDate=0x7f090059;
    public static final int InfoFile=0x7f09005b;
    public static final int InfoPath=0x7f09005c;
    public static final int InfoTime=0x7f09005a;
    public static final int InsertAlbumName=0x7f090026;
    public static final int InsertEvent=0x7f090038;
    public static final int InsertTagName=0x7f090039;
    public static final int No=0x7f090015;
    public static final int NoZoomSupport=0x7f09004c;
    public static final int SIGN_UP_TO_PECAN=0x7f090047;
    public static final int SentPhotoToFacebook=0x7f09004b;
    public static final int SentPhotosToFacebook=0x7f09004d;
    public static final int SetupAccount_WipeData=0x7f09003e;
    public static final int SetupUser_Password_Label=0x7f09003c;
    public static final int SetupUser_UseGoogleId=0x7f09003d;
    public static final int SetupUser_UserName_Label=0x7f09003b;
    public static final int Syncronize=0x7f09002a;
    public static final int TagLocation=0x7f090037;
    public static final int UserCancelButtonText=0x7f090033;
    public static final int UserSignInButtonText=0x7f090036;
    public static final int UserSignUpButtonText=0x7f090034;
    public static final int add_pecan_watermark=0x7f090064;
    public static final int add_pecan_watermark_free_version_only_=0x7f090065;
    public static final int add_pecan_watermark_summary_free=0x7f090066;
    public static final int add_pecan_watermark_summary_full=0x7f090067;
    public static final int all_photos=0x7f09001a;
    public static final int all_pictures=0x7f090017;
    public static final int all_set_you_can_now_upload_photos_to_facebook=0x7f090063;
    public static final int app_name=0x7f090028;
    public static final int auto_exposure=0x7f090072;
    public static final int can_not_connect_to_billing_services_please_try_again_later=0x7f09005f;
    public static final int cancel=0x7f090075;
    public static final int click_here_to_setup_pecan_account=0x7f090012;
    public static final int closePecan=0x7f090050;
    public static final int connect_to_facebook=0x7f090074;
    public static final int contacts=0x7f09002f;
    public static final int createAlbum=0x7f09002b;
    public static final int createTag=0x7f09002d;
    public static final int create_a_new_facebook_album=0x7f090014;
    public static final int default_album=0x7f09000c;
    /**
     * The name suggests a format string expecting a number. Only the resource text decides what
     * arguments it actually takes.
     */
    public static final int delay_facebook_uploads_d_mins=0x7f09005d;
    public static final int deleteAlbum=0x7f090040;
    public static final int detailsAlbum=0x7f090041;
    public static final int disclaimerToPecanButtonAgree=0x7f090057;
    public static final int disclaimerToPecanButtonDisagree=0x7f090058;
    public static final int disclaimerToPecanText=0x7f090056;
    public static final int disclaimerToPecanTitle=0x7f090055;
    public static final int editAlbum=0x7f09003f;
    public static final int failed_to_retrieve_wifi_rate_=0x7f090005;
    public static final int failed_to_save_image=0x7f090003;
    /**
     * Punctuation in the resource name, such as dots and trailing question marks, has been turned
     * into underscores, which is why several names end in "_".
     */
    public static final int feedback_projectpecan_com=0x7f09006c;
    public static final int hello=0x7f090027;
    public static final int just_a_sec_getting_albums=0x7f09001b;
    public static final int just_a_sec_loading_photos=0x7f09001c;
    public static final int just_installed_pecan_a_smart_camera_app_for_my_android_phone_=0x7f090062;
    public static final int manageAlbums=0x7f09002e;
    public static final int needSetupFacebookUser=0x7f090051;
    public static final int noNetwork_GetAlbums=0x7f09004f;
    public static final int no_albums=0x7f090042;
    public static final int no_albums_found_to_move_this_photo_to=0x7f090011;
    public static final int ok=0x7f090076;
    public static final int ooops_this_album_is_already_exists_can_you_think_about_the_other_name_=0x7f09000f;
    public static final int oops_pecan_could_not_create_user_please_try_again_=0x7f090004;
    public static final int oops_you_forgot_to_enter_an_album_name_=0x7f090013;
    public static final int outOfMemory=0x7f09004e;
    public static final int pecan_is_on_notification=0x7f090071;
    public static final int photoViewPin=0x7f090021;
    public static final int photoViewRemove=0x7f090020;
    public static final int photoViewSave=0x7f090022;
    public static final int photo_info=0x7f090002;
    public static final int please_wait=0x7f090073;
    public static final int please_wait_till_your_user_will_be_confirmed=0x7f090009;
    public static final int please_wait_while_we_obtain_your_location=0x7f090001;
    public static final int plese_specify_your_location=0x7f09001d;
    public static final int purchase_request_processed=0x7f090061;
    public static final int rename_album=0x7f090010;
    public static final int request_user=0x7f090008;
    public static final int return_to_pecan_=0x7f09006e;
    public static final int select_album=0x7f090016;
    public static final int send_photo_to_your_buddy_man=0x7f09000b;
    public static final int set_facebook_upload_delay=0x7f09005e;
    public static final int settings=0x7f090030;
    public static final int setupAccount=0x7f09002c;
    public static final int setupAlbum_Title=0x7f090049;
    public static final int setupFacebookAlbum_Label=0x7f09004a;
    public static final int setupFacebook_Label=0x7f090048;
    public static final int tag_what=0x7f090023;
    public static final int tag_where=0x7f090024;
    public static final int tag_who=0x7f090025;
    public static final int taken_by_pecan=0x7f090000;
    public static final int the_pictures_will_be_permanently_deleted_are_you_sure_=0x7f09006f;
    public static final int the_tag_has_been_saved_=0x7f09001e;
    public static final int the_tag_has_been_saved_and_sent_to_facebook_=0x7f09001f;
    public static final int there_are_no_photos_in_this_album=0x7f09000a;
    public static final int this_album_is_empty=0x7f09000e;
    public static final int this_picture_will_be_permanently_deleted_are_you_sure_=0x7f090070;
    public static final int upgrade_to_the_full_version_of_pecan=0x7f090060;
    public static final int user_data_and_all_photos_will_be_permanently_deleted_are_you_sure_=0x7f090019;
    public static final int using_free_version_summary=0x7f090069;
    public static final int using_free_version_title=0x7f090068;
    public static final int using_full_version_summary=0x7f09006b;
    public static final int using_full_version_title=0x7f09006a;
    public static final int website_projectpecan_com=0x7f09006d;
    public static final int welcomeToPecanButton=0x7f090054;
    public static final int welcomeToPecanText=0x7f090053;
    public static final int welcomeToPecanTitle=0x7f090052;
    public static final int whatWhoEhere=0x7f090029;
    public static final int yes=0x7f090018;
    public static final int you_have_to_specify_password=0x7f090007;
    public static final int you_have_to_specify_user_name=0x7f090006;
    public static final int your_pecan_username_is=0x7f09000d;
}
