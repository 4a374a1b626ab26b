package ru.dorrara.icons.enums;

/**
 * The Font Awesome glyphs the forms show, each as a character of the system font that looks
 * like it.
 */
public enum FontAwesome implements TTFChar {
    fa_address_card("\u25A4"),
    fa_archive("\u25A3"),
    fa_arrow_left("\u2190"),
    fa_arrow_right("\u2192"),
    fa_ban("\u2298"),
    fa_bed("\u25AD"),
    fa_bomb("\u2739"),
    fa_briefcase("\u25B0"),
    fa_check_circle("\u2714"),
    fa_clock_o("\u25F7"),
    fa_close("\u2715"),
    fa_cog("\u2699"),
    fa_cogs("\u2699"),
    fa_commenting_o("\u275E"),
    fa_copy("\u29C9"),
    fa_cubes("\u25A6"),
    fa_envelope_o("\u2709"),
    fa_exchange("\u21C4"),
    fa_eye("\u25C9"),
    fa_file_o("\u25AF"),
    fa_folder_open_o("\u2290"),
    fa_hourglass_half("\u29D7"),
    fa_indent("\u21E5"),
    fa_info_circle("\u24D8"),
    fa_key("\u26B7"),
    fa_language("\u24B6"),
    fa_list_alt("\u2630"),
    fa_list_ol("\u2261"),
    fa_map_signs("\u2691"),
    fa_minus("\u2212"),
    fa_money("\u20BD"),
    fa_paper_plane_o("\u27A2"),
    fa_paperclip("\u2307"),
    fa_paste("\u2398"),
    fa_pencil("\u270E"),
    fa_pie_chart("\u25D4"),
    fa_plus("\u271A"),
    fa_print("\u2399"),
    fa_question_circle_o("\u2370"),
    fa_recycle("\u267B"),
    fa_refresh("\u21BB"),
    fa_remove("\u2715"),
    fa_repeat("\u21BB"),
    fa_rocket("\u27B6"),
    fa_save("\u2193"),
    fa_search("\u2315"),
    fa_share_square_o("\u2197"),
    fa_shopping_basket("\u2294"),
    fa_shopping_cart("\u228C"),
    fa_sign_in("\u21F2"),
    fa_sign_out("\u21F1"),
    fa_sliders("\u2263"),
    fa_star("\u2605"),
    fa_star_half_full("\u272F"),
    fa_star_o("\u2606"),
    fa_step_backward("\u23EE"),
    fa_step_forward("\u23ED"),
    fa_trash("\u2327"),
    fa_user_secret("\u263B"),
    fa_warning("\u26A0");

    private final String text;

    FontAwesome(String text) {
        this.text = text;
    }

    @Override public String getText() {
        return text;
    }
}
