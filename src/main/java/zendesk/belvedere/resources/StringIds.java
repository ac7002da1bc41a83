/*
 * Holds one public int constant per named string, for code that needs a string's numeric id rather
 * than its text. The class is final and has only static fields, so callers read the fields by
 * class name. Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant and copies its value into every class that reads it.
 */
package zendesk.belvedere.resources;

/** Generated string resource ids. */
public final class StringIds {

    public static final int character_counter_pattern = 2131820782;

    /**
     * Fields are sorted by neither name nor value: this value is larger than the next field's.
     * Find an entry by its name, not by its position.
     */
    public static final int status_bar_notification_info_overflow = 2131821627;

    public static final int path_password_eye = 2131821296;

    public static final int path_password_eye_mask_strike_through = 2131821297;

    public static final int path_password_strike_through = 2131821299;

    /**
     * Declared after path_password_strike_through, yet its value lies between
     * path_password_eye_mask_strike_through and path_password_strike_through.
     */
    public static final int path_password_eye_mask_visible = 2131821298;

    public static final int password_toggle_content_description = 2131821295;

    public static final int search_menu_title = 2131821578;

    public static final int belvedere_dialog_gallery = 2131820646;

    public static final int bottom_sheet_behavior = 2131820670;

    public static final int appbar_scrolling_view_behavior = 2131820626;

    /**
     * The camera value is one below the gallery value, though the gallery field is declared first.
     */
    public static final int belvedere_dialog_camera = 2131820645;

    public static final int belvedere_sdk_fpa_suffix_v2 = 2131820659;

    public static final int belvedere_stream_item_camera_tile_desc = 2131820660;

    /**
     * The abc_ fields are mixed in among the belvedere_ fields, so only the name prefix groups
     * related entries.
     */
    public static final int abc_searchview_description_submit = 2131820566;

    public static final int abc_shareactionprovider_share_with_application = 2131820569;

    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_toolbar_collapse_description = 2131820570;

    public static final int abc_activitychooserview_choose_application = 2131820549;

    public static final int abc_searchview_description_clear = 2131820563;

    public static final int abc_shareactionprovider_share_with = 2131820568;

    public static final int abc_capital_on = 2131820551;

    public static final int abc_searchview_description_search = 2131820565;

    public static final int abc_searchview_description_voice = 2131820567;

    public static final int abc_searchview_description_query = 2131820564;

    public static final int abc_search_hint = 2131820562;

    public static final int abc_activity_chooser_view_see_all = 2131820548;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_action_bar_home_description = 2131820544;

    public static final int abc_action_bar_up_description = 2131820545;

    public static final int belvedere_fam_desc_collapse_fam = 2131820648;

    public static final int belvedere_fam_desc_expand_fam = 2131820649;

    public static final int belvedere_fam_desc_open_gallery = 2131820650;

    public static final int belvedere_fam_desc_open_google_photos = 2131820651;

    public static final int belvedere_image_stream_file_too_large = 2131820652;

    public static final int belvedere_image_stream_title = 2131820653;

    public static final int belvedere_image_stream_unknown_app = 2131820654;

    public static final int belvedere_permissions_denied = 2131820655;

    public static final int belvedere_stream_item_select_file_desc = 2131820661;

    public static final int belvedere_stream_item_select_image_desc = 2131820662;

    public static final int belvedere_stream_item_unselect_file_desc = 2131820663;

    public static final int belvedere_stream_item_unselect_image_desc = 2131820664;

    /**
     * A changed value takes effect only in code compiled again against this class, because other
     * classes hold copies of the old literal.
     */
    public static final int belvedere_toolbar_desc_collapse = 2131820665;

}
