package nl.selvoto.gbb.ui.activity;

/**
 * The available login methods.
 */
enum LoginMethod
{
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
     */
    login,
    facebook,
    twitter,
    goAbout,
}
