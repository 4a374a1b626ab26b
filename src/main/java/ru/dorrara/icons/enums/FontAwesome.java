/*
 * Maps each named Font Awesome glyph to the one-character string that IconFactory shows in the
 * Font Awesome font; IconFactory tests a glyph for being of this enum to choose that font over the
 * label's own.
 */
package ru.dorrara.icons.enums;

/**
 * The Font Awesome glyphs the forms show, each as its character in Font Awesome 4.7's font.
 */
public enum FontAwesome implements TTFChar {
    fa_address_card("\uf2bb"),
    fa_archive("\uf187"),
    fa_arrow_left("\uf060"),
    fa_arrow_right("\uf061"),
    fa_ban("\uf05e"),
    fa_bed("\uf236"),
    fa_bomb("\uf1e2"),
    fa_briefcase("\uf0b1"),
    fa_check_circle("\uf058"),
    fa_clock_o("\uf017"),
    fa_close("\uf00d"),
    fa_cog("\uf013"),
    fa_cogs("\uf085"),
    fa_commenting_o("\uf27b"),
    fa_copy("\uf0c5"),
    fa_cubes("\uf1b3"),
    fa_envelope_o("\uf003"),
    fa_exchange("\uf0ec"),
    fa_eye("\uf06e"),
    fa_file_o("\uf016"),
    fa_folder_open_o("\uf115"),
    fa_hourglass_half("\uf252"),
    fa_indent("\uf03c"),
    fa_info_circle("\uf05a"),
    fa_key("\uf084"),
    fa_language("\uf1ab"),
    fa_list_alt("\uf022"),
    fa_list_ol("\uf0cb"),
    fa_lock("\uf023"),
    fa_map_signs("\uf277"),
    fa_minus("\uf068"),
    fa_money("\uf0d6"),
    fa_paper_plane_o("\uf1d9"),
    fa_paperclip("\uf0c6"),
    fa_paste("\uf0ea"),
    fa_pencil("\uf040"),
    fa_pie_chart("\uf200"),
    fa_plus("\uf067"),
    fa_print("\uf02f"),
    fa_question_circle_o("\uf29c"),
    fa_recycle("\uf1b8"),
    fa_refresh("\uf021"),
    /**
     * Shares its character with fa_close, so both constants draw the same glyph, yet they stay two
     * distinct constants that compare unequal.
     */
    fa_remove("\uf00d"),
    fa_repeat("\uf01e"),
    fa_rocket("\uf135"),
    fa_save("\uf0c7"),
    fa_search("\uf002"),
    fa_share_square_o("\uf045"),
    fa_shopping_basket("\uf291"),
    fa_shopping_cart("\uf07a"),
    fa_sign_in("\uf090"),
    fa_sign_out("\uf08b"),
    fa_sliders("\uf1de"),
    fa_star("\uf005"),
    fa_star_half_full("\uf123"),
    fa_star_o("\uf006"),
    fa_step_backward("\uf048"),
    fa_step_forward("\uf051"),
    fa_trash("\uf1f8"),
    fa_unlock("\uf09c"),
    fa_user_secret("\uf21b"),
    fa_warning("\uf071");

    /**
     * The single character the label is given as its text; getText returns it as it is, with no
     * font attached.
     */
    private final String text;

    FontAwesome(String text) {
        this.text = text;
    }

    @Override public String getText() {
        return text;
    }
}
