package com.dravonex;

/**
 * View IDs of type 08. Unlike the other types, these are numbered in the order the IDs first
 * appear in layouts, not by name; AlbumCancelButton is 0089 while toptrans is 0000.
 */
public final class R$id {
    /**
     * One ID can be shared by views in different layouts. findViewById returns only a view from
     * the hierarchy it is called on.
     */
    public static final int AlbumCancelButton=0x7f080089;
    public static final int AlbumNameInput=0x7f080062;
    public static final int AlbumOkButton=0x7f08008a;
    public static final int AlbumViewCenter=0x7f080011;
    public static final int AlbumViewImage=0x7f08000d;
    public static final int AlbumViewLeft=0x7f080010;
    public static final int AlbumViewRight=0x7f08000f;
    public static final int AlbumViewText=0x7f08000e;
    public static final int BkSyncCancelButton=0x7f08002b;
    public static final int BkSyncOkButton=0x7f08002c;
    public static final int Chronometer=0x7f0800a3;
    public static final int ConProvider=0x7f080024;
    public static final int ConRoaming=0x7f080025;
    public static final int ConStatus=0x7f080023;
    public static final int ConfigImageButton=0x7f080046;
    public static final int ControlImageLayout=0x7f080042;
    public static final int FacebookAlbumCancelButton=0x7f080030;
    public static final int FacebookAlbumOkButton=0x7f080031;
    public static final int FacebookAlbumsListView=0x7f08002f;
    public static final int FacebookUserCancelButton=0x7f08008d;
    public static final int GaleryImageReview=0x7f080032;
    public static final int ImagePart=0x7f08003c;
    public static final int LayoutPairView=0x7f080003;
    public static final int MenuAlbumsListView=0x7f0800a7;
    public static final int MonthLayoutPairView=0x7f080018;
    public static final int MsgInDLQ=0x7f08002a;
    public static final int MsgTSend=0x7f080029;
    public static final int PhoneImageGrid=0x7f08003b;
    public static final int PhotoView=0x7f08006b;
    public static final int PreviewView=0x7f080040;
    public static final int PreviewView_LeftBorder=0x7f08003f;
    public static final int PreviewView_RightBorder=0x7f080041;
    public static final int RecentLayoutPairView=0x7f080015;
    public static final int RoamingOK=0x7f080028;
    public static final int SaveImageButton=0x7f080033;
    public static final int Save_Photo=0x7f08006e;
    public static final int SelectAlbumsListView=0x7f0800a9;
    public static final int SetupAccount_Password_Input=0x7f080086;
    public static final int SetupAccount_SiteSpinner=0x7f080088;
    public static final int SetupAccount_UseExternalId=0x7f080087;
    public static final int SetupAlbum_FacebookButton=0x7f080063;
    public static final int SetupUser_FacebookButton=0x7f08008c;
    public static final int SetupUser_Password_Input=0x7f080095;
    public static final int SetupUser_Password_Label=0x7f080085;
    public static final int SetupUser_UseGoogleId=0x7f080096;
    public static final int TagEventInput=0x7f080092;
    public static final int TagNameInput=0x7f080091;
    public static final int TextPart=0x7f08003d;
    public static final int TextView01=0x7f080061;
    public static final int UseCellular=0x7f080027;
    public static final int UseWiFi=0x7f080026;
    public static final int UserCancelButton=0x7f080099;
    public static final int UserSignInButton=0x7f080098;
    public static final int UserSignUpButton=0x7f080097;
    public static final int abs=0x7f08006a;
    public static final int askCreateUser=0x7f08001d;
    public static final int askCreateUser_okButton=0x7f080022;
    public static final int askCreateUser_radioGroup=0x7f08001e;
    public static final int askCreateUser_radioGroup_createUser1=0x7f08001f;
    public static final int askCreateUser_radioGroup_createUser2=0x7f080020;
    public static final int askCreateUser_radioGroup_createUser3=0x7f080021;
    public static final int billingBar=0x7f08004c;
    public static final int billingBuy=0x7f080050;
    public static final int billingCancel=0x7f080051;
    public static final int billingExit=0x7f080052;
    public static final int billingRestore=0x7f08004f;
    public static final int billingStatusText=0x7f08004e;
    public static final int billingText=0x7f08004d;
    public static final int bkgnd=0x7f08000b;
    public static final int buttonFocus=0x7f0800af;
    public static final int cameraTagSummary=0x7f0800a8;
    public static final int caption=0x7f08004b;
    public static final int closeButton=0x7f080073;
    public static final int columnOne=0x7f0800b3;
    public static final int columnTwo=0x7f0800b4;
    public static final int controlArea=0x7f080008;
    public static final int controlButtonAntiShake=0x7f0800b2;
    public static final int controlButtonFull=0x7f0800ad;
    public static final int controlButtonShutter=0x7f0800ab;
    public static final int controlButtonShutterDisabled=0x7f0800ac;
    /**
     * The spelling "Wranch" is part of the identifier and must match the layout exactly.
     */
    public static final int controlButtonWranch=0x7f0800ae;
    public static final int controlImagePreviewArea=0x7f080044;
    public static final int decrement=0x7f080066;
    public static final int gridPhotos=0x7f08001c;
    public static final int helpImageView=0x7f080035;
    public static final int helpScreenView=0x7f0800b1;
    /**
     * icon exists both as a view ID (0x7f080037) and as a drawable (0x7f02003a). The two constants
     * are different and are not interchangeable.
     */
    public static final int icon=0x7f080037;
    public static final int iconLeft=0x7f08004a;
    public static final int iconRight=0x7f080049;
    public static final int iconShortcutOptions1=0x7f08009b;
    public static final int iconShortcutOptions2=0x7f08009d;
    public static final int iconShortcutOptions3=0x7f08009f;
    public static final int iconShortcutOptions4=0x7f0800a1;
    public static final int icon_imageFacebook=0x7f08006c;
    public static final int icon_imageTag=0x7f08006d;
    public static final int icon_imageText=0x7f080039;
    public static final int increment=0x7f080064;
    public static final int infoFacebookUser=0x7f080057;
    public static final int infoListView=0x7f080072;
    public static final int infoLocation=0x7f080059;
    public static final int infoPecanUser=0x7f080058;
    public static final int list_header_title=0x7f08005a;
    public static final int locationViewDistance=0x7f08005c;
    public static final int locationViewText=0x7f08005b;
    public static final int manageAlbumButton=0x7f0800a4;
    public static final int manageTagButton=0x7f0800a5;
    public static final int monthPhotosGrid=0x7f08005e;
    public static final int monthText=0x7f080016;
    public static final int monthTitle=0x7f08005d;
    public static final int name=0x7f080060;
    public static final int nameview=0x7f08005f;
    public static final int newAlbumImageView=0x7f08000c;
    public static final int number_value=0x7f080067;
    public static final int optionArea=0x7f080068;
    public static final int optionButtonTemplate=0x7f08003e;
    public static final int optionsArea=0x7f080007;
    public static final int optionsImagePreviewArea=0x7f080047;
    public static final int photoTagSummary=0x7f080071;
    public static final int photosGridView=0x7f080019;
    public static final int photosList=0x7f080012;
    public static final int photosListView=0x7f08001a;
    public static final int recentText=0x7f080013;
    public static final int rightSideGrip=0x7f08002e;
    public static final int rightTopCornerGrip=0x7f08002d;
    public static final int rootLayout=0x7f080069;
    public static final int scrollAlbums=0x7f08000a;
    public static final int scrollControlImagePreview=0x7f080043;
    public static final int scrollControlView=0x7f080006;
    public static final int scrollImagePreview=0x7f080045;
    public static final int scrollMonth=0x7f080017;
    public static final int scrollMoreView=0x7f080070;
    public static final int scrollOptionsView=0x7f080005;
    public static final int scrollPhotos=0x7f080002;
    public static final int scrollPhotosMain=0x7f080001;
    public static final int scrollRecent=0x7f080014;
    public static final int scrollSlider=0x7f080036;
    public static final int scrollTagsView=0x7f08006f;
    public static final int selectButtonTemplate=0x7f080074;
    public static final int selectedStatusList=0x7f0800aa;
    public static final int setuFacebookAlbum_Cancel=0x7f080090;
    public static final int setuFacebookAlbum_OK=0x7f08008f;
    public static final int setupAccount_userName_Input=0x7f080084;
    public static final int setupAccount_userName_label=0x7f080083;
    public static final int setupFacebookAlbum_label=0x7f08008e;
    public static final int setupFacebook_label=0x7f08008b;
    public static final int setupUser_userName_Input=0x7f080094;
    public static final int setupUser_userName_label=0x7f080093;
    public static final int showPreviewButton=0x7f0800b0;
    public static final int tableRow1=0x7f08009a;
    public static final int tagViewAlbomPhotos=0x7f080004;
    public static final int testBillingFailed=0x7f080054;
    public static final int testBillingRestore=0x7f080056;
    public static final int testBillingSuccsess=0x7f080053;
    public static final int testBillingUnav=0x7f080055;
    public static final int text=0x7f080038;
    public static final int textShortcutOptions1=0x7f08009c;
    public static final int textShortcutOptions2=0x7f08009e;
    public static final int textShortcutOptions3=0x7f0800a0;
    public static final int textShortcutOptions4=0x7f0800a2;
    public static final int textTitle=0x7f08001b;
    public static final int text_imageText=0x7f08003a;
    public static final int thumbImage=0x7f080048;
    public static final int timepicker_input=0x7f080065;
    public static final int topAlbums=0x7f080009;
    /**
     * toptrans is also a layout name. The view ID 0x7f080000 and the layout ID 0x7f030035 refer to
     * different resources.
     */
    public static final int toptrans=0x7f080000;
    public static final int viewGradient=0x7f080034;
    public static final int viewPicturesLeft=0x7f0800a6;
    public static final int whatButtonLayout=0x7f080077;
    public static final int whatSelect=0x7f080076;
    public static final int whatText=0x7f080075;
    public static final int whereButtonLayout=0x7f08007c;
    public static final int whereCancelButton=0x7f080079;
    public static final int whereLocation=0x7f08007d;
    public static final int whereOKButton=0x7f080078;
    public static final int whereSelect=0x7f08007b;
    public static final int whereText=0x7f08007a;
    public static final int whoButtonLayout=0x7f080080;
    public static final int whoCancelButton=0x7f080082;
    public static final int whoOKButton=0x7f080081;
    public static final int whoSelect=0x7f08007f;
    public static final int whoText=0x7f08007e;
}
